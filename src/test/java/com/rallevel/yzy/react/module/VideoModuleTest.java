/*
 * Tests for WUVideoModule: the toast, opening PlayActivity for a URL, the picture zoom dialog, and
 * the keep-screen-on window flag. The tests check the top activity and the latest dialog through
 * Robolectric shadows, and one test serves a real image from the host's server to check how pager
 * pages are reused.
 */
package com.rallevel.yzy.react.module;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.PlayActivity;
import com.rallevel.yzy.R;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    @Test
    public void toastShowsTheText() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.toast [\"视频已上传\"]");
        CommonModuleTest.has(host, "toast: 视频已上传");
    }

    @Test
    public void openVideoPlaysTheUrlAndNeedsOne() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.openVideo [{}]");
        // Without a url no activity is started.
        assertFalse(host.out.toString(), host.out.toString().contains("start activity"));
        host.step("WUVideoModule.openVideo [{\"url\":\"http://127.0.0.1:1/v.mp4\"}]");
        assertTrue(host.top() instanceof PlayActivity);
        ShadowVideoView video = shadowOf((VideoView) host.top().findViewById(R.id.play_video_view));
        assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
        // The video view got the URL and playback was started.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void openImageShowsTheZoomViewerAtThePosition() throws Exception {
        HostRunner host = new HostRunner().boot();
        // Position 1 is the second of three pictures, so the pager sits on index 1 and the dialog
        // counter reads 2/3.
        host.step("WUVideoModule.openImage [{\"data\":[\"http://127.0.0.1:1/a.png\",\"http://127.0.0.1:1/b.png\",\"http://127.0.0.1:1/c.png\"],\"position\":1}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShowPicturesZoomDialog && dialog.isShowing());
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.viewpager)).getCurrentItem());
        CommonModuleTest.has(host, "dialog: ShowPicturesZoomDialog [2/3]");
    }

    @Test
    public void aPageViewReusedForAnEmptyUrlDropsTheEarlierPagesPicture() throws Exception {
        HostRunner host = new HostRunner().boot();
        // The launcher icon is copied into the server's files so that the {server}a.png pages load
        // a real picture.
        Files.copy(new File("src/main/res/mipmap-mdpi/ic_launcher.png").toPath(), new File(host.server.files, "a.png").toPath());
        host.step("WUVideoModule.openImage [{\"data\":[\"{server}a.png\",\"{server}a.png\",\"{server}a.png\",\"{server}a.png\",\"\"],\"position\":0}]");
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        for (int page = 1; page <= 3; page++) pager.setCurrentItem(page, false); // quick swipes: pages 0 and 1 are destroyed
        // Gives the picture loads time to finish before the views are checked.
        host.step("wait 1000");
        View last = pager.getChildAt(0); // the empty URL's page, laid out rightmost
        for (int i = 1; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() > last.getLeft()) last = pager.getChildAt(i);
        // ViewPager places page n at n times its width, so a left edge of 4 × width is page 4, the
        // one with the empty URL.
        assertEquals(4 * pager.getWidth(), last.getLeft());
        // That view has no drawable, so a view reused from a destroyed page has not kept its
        // earlier a.png picture.
        assertNull(((ImageView) last).getDrawable());
    }

    @Test
    public void keepScreenLongLightSetsAndClearsTheFlag() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.keepScreenLongLight [true]");
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        host.step("WUVideoModule.keepScreenLongLight [false]");
        // Passing false clears the FLAG_KEEP_SCREEN_ON bit set by the previous call.
        assertEquals(0, host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
