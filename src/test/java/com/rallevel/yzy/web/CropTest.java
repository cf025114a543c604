/*
 * Exercises the three routes cropImageView takes to send a picture back to the page as base64.
 * Type 2 with a non-zero cut size opens CutphotoActivity, type 2 with a zero or absent cut size
 * opens the camera app, and type 1 opens the album followed by ChooseImgCutActivity. Each test
 * feeds in a picture made by picture() and drives the screens through HostRunner steps. It then
 * decodes what reached the page with sentToPage and checks its size and colours. Cancelled picks
 * are checked to send nothing.
 */
package com.rallevel.yzy.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.web.activity.CutphotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.rallevel.yzy.web.Page.*;
import static org.junit.Assert.*;

/** cropImageView: CutphotoActivity (camera with a frame), the camera app, and ChooseImgCutActivity; the picture reaches the page as base64. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** A 400x300 picture, red on the left half and blue on the right. */
    private static File picture(String name, Bitmap.CompressFormat format) throws Exception {
        // Red fills x 0 to 199 over a blue base, so any crop that keeps the middle shows red on
        // the left and blue on the right.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, Color.RED);
        File file = new File(GlobeContext.getDirectoryPath(DirType.cache), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Waits for the picture to be sent, takes the text between the first and last double quote of
     * the callback line, drops escaped line breaks, and decodes the base64 into a Bitmap.
     */
    private static Bitmap sentToPage(HostRunner host, String fnName) throws Exception {
        host.step("wait 300");
        String js = startingWith(host, "js: javascript:" + fnName + "(\"");
        byte[] jpeg = Base64.decode(js.substring(js.indexOf('"') + 1, js.lastIndexOf('"')).replace("\\n", ""), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Samples 10 pixels in from each side on row y; the loose thresholds allow for colour drift
     * from compression.
     */
    private static void assertRedThenBlue(Bitmap crop, int y) {
        assertTrue(Color.red(crop.getPixel(10, y)) > 200 && Color.blue(crop.getPixel(10, y)) < 60);
        assertTrue(Color.blue(crop.getPixel(crop.getWidth() - 10, y)) > 200 && Color.red(crop.getPixel(crop.getWidth() - 10, y)) < 60);
    }

    @Test
    public void cutphotoTakesRetakesRotatesAndSendsTheFrameCrop() throws Exception {
        HostRunner host = Page.open();
        call(host, "cropImageView", "{\"type\":\"2\",\"cutSize\":{\"x\":\"4\",\"y\":\"3\"}}", "cbCut");
        has(host, "start activity: .web.activity.CutphotoActivity aspectX=4 aspectY=3 for result 24");
        CutphotoActivity cut = (CutphotoActivity) host.top();
        assertEquals("添加身份证", ((TextView) cut.findViewById(R.id.cutphoto_title)).getText().toString());
        host.step("click cutphoto_takephoto"); // no `camera` line yet: the camera gives an empty picture
        has(host, "toast: 拍照失败");
        assertEquals(View.VISIBLE, cut.findViewById(R.id.cutphoto_takephot_layoout).getVisibility()); // nothing to turn or send
        assertEquals(View.GONE, cut.findViewById(R.id.cutphoto_cutimg_layout).getVisibility());
        // From here on, the camera step yields this JPEG whenever a picture is taken.
        host.step("camera " + picture("taken.jpg", Bitmap.CompressFormat.JPEG));
        host.step("click cutphoto_takephoto");
        host.step("wait 100"); // CameraHelper saves the picture on its own thread
        assertEquals(View.GONE, cut.findViewById(R.id.cutphoto_takephot_layoout).getVisibility());
        // Back from the preview returns to the taking layout, so a retake is possible.
        host.step("click cutimg_backphoto");
        assertEquals(View.VISIBLE, cut.findViewById(R.id.cutphoto_takephot_layoout).getVisibility());
        host.step("click cutphoto_takephoto");
        host.step("wait 100");
        host.step("click cutimg_matrixphoto");
        Bitmap turned = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertEquals(400, turned.getWidth()); // CameraHelper turns the sensor's picture upright (300 wide), the user turns it back
        host.step("click cutimg_surephoto");
        // The frame crop leaves with RESULT_OK and the bitmap64Str extra.
        assertTrue(startingWith(host, "finished: CutphotoActivity result -1").contains("bitmap64Str="));
        Bitmap crop = sentToPage(host, "cbCut");
        assertEquals(256, crop.getWidth()); // 4/5 of the screen width, 4:3
        // 256 wide at 4:3 gives 256 * 3 / 4 = 192 high.
        assertEquals(192, crop.getHeight());
    }

    @Test
    public void cameraAppPictureGoesToThePageWhole() throws Exception {
        HostRunner host = Page.open();
        // A 0:0 cut size skips the frame and hands off to the camera app under request 2019,
        // writing to a cache file served through the app's FileProvider.
        call(host, "cropImageView", "{\"type\":\"2\",\"cutSize\":{\"x\":\"0\",\"y\":\"0\"}}", "cbCam");
        has(host, "start activity: android.media.action.IMAGE_CAPTURE output=content://com.rallevel.yzy.web.imp.WUFileProvider/external_files/cache/allens.png for result 2019");
        host.step("camera " + picture("seen.png", Bitmap.CompressFormat.JPEG));
        host.step("result 2019 -1"); // the camera app saves what it saw
        Bitmap sent = sentToPage(host, "cbCam");
        // The whole 400-pixel width arrives, so nothing was cut.
        assertEquals(400, sent.getWidth());
        assertRedThenBlue(sent, 150);

        call(host, "cropImageView", "{\"type\":\"2\"}", "cbCancel"); // no cut size: the camera app too
        assertEquals(2, host.out.stream().filter(l -> l.startsWith("start activity: android.media.action.IMAGE_CAPTURE")).count());
        host.step("result 2019 0"); // the user cancels: the earlier picture is not sent again
        host.step("wait 300");
        assertFalse(host.out.toString().contains("javascript:cbCancel"));
    }

    @Test
    public void albumPictureIsCroppedInTheFrameOrRefusedWhenUnreadable() throws Exception {
        HostRunner host = Page.open();
        String crop43 = "{\"type\":\"1\",\"cutSize\":{\"x\":\"4\",\"y\":\"3\"}}";
        call(host, "cropImageView", crop43, "cbAlbum");
        // Type 1 picks from the gallery under request 22; the returned URI goes to
        // ChooseImgCutActivity under request 25 with the same aspect.
        has(host, "start activity: android.intent.action.PICK content://media/external/images/media for result 22");
        String uri = "file://" + picture("picked.png", Bitmap.CompressFormat.PNG);
        host.step("result 22 -1 " + uri);
        has(host, "start activity: .web.activity.ChooseImgCutActivity aspectX=4 aspectY=3 uri=" + uri + " for result 25");
        host.step("click choose_img_sure");
        Bitmap crop = sentToPage(host, "cbAlbum");
        assertEquals(256, crop.getWidth());
        assertEquals(192, crop.getHeight());
        // Row 96 is half of the 192-pixel height, so the crop's middle row is checked.
        assertRedThenBlue(crop, 96);

        call(host, "cropImageView", crop43, "cbNone");
        // A URI pointing to no file ends in a read-failure toast.
        host.step("result 22 -1 file:///no/such.png");
        has(host, "toast: 图片读取失败");
        call(host, "cropImageView", crop43, "cbNone");
        // A cancelled pick finishes ChooseImgCutActivity with result 0, and neither cbNone call
        // reaches the page.
        host.step("result 22 0");
        host.step("wait 300");
        has(host, "finished: ChooseImgCutActivity result 0 ");
        assertFalse(host.out.toString().contains("javascript:cbNone"));
    }
}
