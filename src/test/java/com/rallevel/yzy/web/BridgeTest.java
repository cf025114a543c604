/*
 * Drives the web screen's script bridge end to end under Robolectric. Each test boots a
 * HostRunner, either directly or through Page.open, and opens a page with startMyAppWeb. It then
 * calls bridge methods with JSON arguments through Page.call and checks the lines HostRunner
 * records in host.out: javascript callbacks, started activities, toasts, dialogs and finished
 * screens. Where a call's last argument names a callback, the recorded javascript line uses that
 * name. Some tests also look at Android state directly: content resolver rows for calendars,
 * contacts and the gallery, dialogs through ShadowDialog, and views on the top activity.
 */
package com.rallevel.yzy.web;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import static com.rallevel.yzy.web.Page.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The `android` bridge of the app's web screens, called as the page's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void pageReadsHostUserVersionAndNetwork() throws Exception {
        HostRunner host = new HostRunner().boot();
        // The server host is set with a trailing slash; the cbE check below shows the page
        // receives it without one.
        host.step("WUEnviConfigurationModule.setServerUrlHost [\"https://backend.service.example/\"]");
        // The user info is a JSON string nested inside JSON, so the page's copy keeps its inner
        // quotes escaped, which is why the cbU assertion looks for backslash-quoted keys.
        host.step("WULoginModule.setUserInfo [{\"dataDicJson\":\"{\\\"userName\\\":\\\"张三\\\",\\\"token\\\":\\\"t1\\\"}\"}]");
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"" + Page.URL + "\"}]");
        call(host, "getEnvHost", "", "cbE");
        call(host, "getUserInfo", "", "cbU");
        call(host, "getVersion", "", "cbV");
        // Called with only a callback name, getVersion answers with the version name as a
        // JSON-quoted string, while the two-argument form gives cbV an object carrying
        // versionName.
        call(host, "getVersion", "cbV2");
        call(host, "getNetWorkType", "", "cbN");
        has(host, "js: javascript:cbE(\"https://backend.service.example\")");
        assertTrue(startingWith(host, "js: javascript:cbU(").contains("\\\"userName\\\":\\\"张三\\\","));
        assertTrue(startingWith(host, "js: javascript:cbV(").contains("\\\"versionName\\\":\\\"2.1.9\\\""));
        has(host, "js: javascript:cbV2(\"\\\"2.1.9\\\"\")");
        has(host, "js: javascript:cbN(\"mobile\")");
    }

    @Test
    public void otherWebLoaderAndClose() throws Exception {
        HostRunner host = Page.open();
        // loadUrl opens a second screen, OtherWebActivity as the back step shows, and its header
        // shows the title the page passed.
        call(host, "loadUrl", "{\"title\":\"第二页\",\"url\":\"https://example.com/two.html\"}", "");
        has(host, "page: https://example.com/two.html");
        assertEquals("第二页", ((TextView) host.top().findViewById(R.id.view_center)).getText().toString());
        call(host, "getNetWorkType", "", "cb2"); // the second page has the bridge too
        has(host, "js: javascript:cb2(\"mobile\")");
        // With activity checking on, Robolectric makes startActivity fail when no activity
        // resolves the intent, so the download step reaches the screen's cannot-open toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes what the page downloads
        host.step("download https://example.com/file.xyz");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // it stays set for the tests after
        has(host, "toast: 无法打开该链接");
        host.step("back");
        has(host, "finished: OtherWebActivity");
        call(host, "openLoader", "", "");
        // The dialog is kept before closeLoader so the same instance can be checked as dismissed
        // afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        has(host, "dialog: Dialog [加载中...]");
        call(host, "closeLoader", "", "");
        assertFalse(loading.isShowing());
        call(host, "closeWebview", "", "");
        has(host, "finished: WebViewActivity");
    }

    @Test
    public void photoBrowsersOpenTheViewerAtThePicture() throws Exception {
        HostRunner host = Page.open();
        // Index 1 is the second of the two URLs, so the pager must start on page 1; the paths
        // point nowhere, so only the position is checked, not the images.
        call(host, "webPhotoBrowser", "{\"imgUrls\":[\"file:///no/a.png\",\"file:///no/b.png\"],\"index\":1}", 0);
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getCurrentItem());
        host.step("back");
        // webPhotoBrowser2 takes the list as one comma-joined string plus the current picture's
        // URL; b.png sits at position 1 of that list, giving the same pager position as the
        // indexed form.
        call(host, "webPhotoBrowser2", "file:///no/a.png,file:///no/b.png", "file:///no/b.png");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPicturesZoomDialog);
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void pdfOpensReadPdfActivityWithItsLinkKey() throws Exception {
        HostRunner host = Page.open();
        call(host, "webPdfBrowser", "{\"url\":\"https://example.com/doc.pdf\"}", 0);
        // The PDF link reaches ReadPdfActivity as the linkURL extra, and that screen loads the
        // bundled viewer page with the link appended after the question mark.
        has(host, "start activity: .web.activity.ReadPdfActivity linkURL=https://example.com/doc.pdf");
        has(host, "page: file:///android_asset/webpdf/index.html?https://example.com/doc.pdf");
    }

    @Test
    public void callSmsDownloadAndRepairOrderOpenTheirScreens() throws Exception {
        HostRunner host = Page.open();
        // makeCallPhone gets the bare number and sendMessage gets it JSON-quoted, yet both end up
        // as the same plain number in the tel and smsto URIs.
        call(host, "makeCallPhone", "13800138000", "");
        call(host, "sendMessage", "\"13800138000\"", "");
        call(host, "downFiles", "{\"url\":\"https://example.com/app.apk\"}", "");
        call(host, "onCreateRepairOrder", "{}", "");
        has(host, "start activity: android.intent.action.DIAL tel:13800138000");
        has(host, "start activity: android.intent.action.SENDTO smsto:13800138000 sms_body=");
        has(host, "start activity: android.intent.action.VIEW https://example.com/app.apk");
        has(host, "start activity: .RNCreateRepairOrderActivity");
    }

    @Test
    public void locationGoesToThePageOnceTheSdkIsAllowed() throws Exception {
        // The fix is set as the GPS provider's last known location, and the callback below must
        // carry exactly these coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        HostRunner host = new HostRunner().boot();
        // initializeOtherLibrary runs before the page opens, and the wait leaves it time to start
        // before getLocationInfo is called.
        host.step("WUCommonModule.initializeOtherLibrary []");
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"" + Page.URL + "\"}]");
        host.step("wait 300");
        call(host, "getLocationInfo", "", "cbLoc");
        // This callback gets a single-quoted argument, unlike the double-quoted ones elsewhere, so
        // the prefix ends in an apostrophe.
        String js = startingWith(host, "js: javascript:cbLoc('");
        assertTrue(js, js.contains("\"latitude\":31.5") && js.contains("\"longitude\":121.25"));
    }

    @Test
    public void contactPickedGoesToThePageOnlyWithAnElevenDigitNumber() throws Exception {
        HostRunner host = Page.open();
        // One contact row flagged as having a phone, plus one phone row linked to it by contact_id
        // 1, make up the contact that is picked.
        host.step("insert content://com.android.contacts/contacts {\"has_phone_number\":1}");
        host.step("insert content://com.android.contacts/data/phones {\"contact_id\":1,\"data1\":\"+86 138 0013 8000\",\"display_name\":\"张三\"}");
        call(host, "getContacts", "", "cbC");
        // 8889 is the request code of the contact picker; the result step must repeat it, with -1
        // as RESULT_OK and the contact URI as data.
        has(host, "start activity: android.intent.action.PICK for result 8889");
        host.step("result 8889 -1 content://com.android.contacts/contacts/1");
        String js = startingWith(host, "js: javascript:cbC('");
        // The stored number carries a country prefix and spaces, but the page receives only the
        // eleven digits 13800138000.
        assertTrue(js, js.contains("\"phone\":\"13800138000\"") && js.contains("\"name\":\"张三\""));
        ContentValues shortNumber = new ContentValues();
        shortNumber.put("data1", "12345");
        // Cutting the stored number to five digits makes the same contact fail the length rule: a
        // toast appears and cbC2 is never called.
        host.top().getContentResolver().update(Uri.parse("content://com.android.contacts/data/phones/1"), shortNumber, null, null);
        call(host, "getContacts", "", "cbC2");
        host.step("result 8889 -1 content://com.android.contacts/contacts/1");
        has(host, "toast: 联系人号码长度不正确！");
        assertFalse(host.out.toString().contains("javascript:cbC2"));
    }

    @Test
    public void scheduleIsAddedToALocalCalendarMadeOnce() throws Exception {
        HostRunner host = Page.open();
        // The first event gives its start as a formatted string and no end; the second gives both
        // start and end in epoch milliseconds.
        call(host, "saveScuduleToLocal", "{\"title\":\"看房\",\"startTime\":\"2025-05-01 10:00\"}", "");
        call(host, "saveScuduleToLocal", "{\"title\":\"签约\",\"startTime\":1746064800000,\"endTime\":1746068400000}", "");
        has(host, "toast: 日程已添加到日历");
        ContentResolver resolver = host.top().getContentResolver();
        try (Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
             Cursor events = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "dtstart", "dtend"}, null, null, "_id")) {
            // Two events but one calendar: the local calendar is created on the first save and
            // reused by the second.
            assertEquals(1, calendars.getCount());
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-05-01 10:00").getTime();
            assertTrue(events.moveToFirst());
            assertEquals("看房", events.getString(0));
            assertEquals(start, events.getLong(1));
            // Without an endTime the event lasts one hour, ending 3,600,000 ms after the parsed
            // start.
            assertEquals(start + 3600_000L, events.getLong(2));
            assertTrue(events.moveToNext());
            // The second event keeps the page's own end; 1746068400000 minus its start of
            // 1746064800000 is also exactly one hour.
            assertEquals(1746068400000L, events.getLong(2));
        }
    }

    @Test
    public void shareSheetFromThePageAndFailureAnswersFalse() throws Exception {
        HostRunner host = Page.open();
        View shareButton = host.top().findViewById(R.id.view_right);
        String params = "\"shareUrl\":\"https://example.com/s\",\"logoUrl\":\"https://example.com/l.png\",\"shareTitle\":\"标题\",\"shareMessage\":\"内容\"";
        // All four fields given opens the share sheet with five targets and makes the header's
        // share button visible.
        call(host, "shareManage", "{" + params + "}", "cbShare");
        has(host, "dialog: Dialog [朋友圈, 微信好友, 新浪微博, QQ, QQ空间]");
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // Picking llWechat with no such app installed fails after a short delay, and the page's
        // callback is told false as a JSON string.
        host.step("click llWechat");
        host.step("wait 100");
        has(host, "toast: 未安装微信或微信版本过低，无法分享");
        has(host, "js: javascript:cbShare(\"false\")");
        // With only shareUrl given, the missing fields produce a toast instead of a share.
        call(host, "shareManage", "{\"shareUrl\":\"u\"}", "cbShare");
        has(host, "toast: H5\u4f20\u9012\u53c2\u6570\u7f3a\u5c11\uff01");
        // display 0 hides the share button but keeps its space, INVISIBLE rather than GONE.
        call(host, "shareWebInfo", "{\"display\":\"0\"}", "");
        assertEquals(View.INVISIBLE, shareButton.getVisibility());
    }

    @Test
    public void scanResultReachesThePageAndCancelSendsNothing() throws Exception {
        HostRunner host = Page.open();
        call(host, "gotoQRCode", "{\"type\":\"barcode\"}", "cbQ");
        // The requested type reaches the scanner as the barcode extra under request code 26;
        // without a type the extra is absent, as the second call shows.
        has(host, "start activity: com.xys.libzxing.zxing.activity.CaptureActivity barcode=barcode for result 26");
        // An EAN-13 code is drawn 300x100 pixel by pixel and saved as PNG, so the scanner decodes
        // a real image and returns its digits.
        BitMatrix bars = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 300, 100);
        Bitmap code = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) for (int y = 0; y < bars.getHeight(); y++) code.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
        File picture = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.step("result 1 -1 file://" + picture); // the scanner is given a picture of the code
        has(host, "js: javascript:cbQ(\"6901234567892\")");
        call(host, "gotoQRCode", "{}", "cbQ2");
        has(host, "start activity: com.xys.libzxing.zxing.activity.CaptureActivity for result 26");
        // Cancelling finishes the scanner with result 0 and no data, and cbQ2 is never called.
        host.step("result 1 0");
        has(host, "finished: CaptureActivity result 0 ");
        assertFalse(host.out.toString().contains("javascript:cbQ2"));
    }

    @Test
    public void webImageIsSavedOnItsBackgroundColourOrSaidToFail() throws Exception {
        // A 4x4 picture whose two right columns are red and whose two left columns stay
        // transparent, so the saved copy shows the background colour at (0,0).
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int x = 2; x < 4; x++) for (int y = 0; y < 4; y++) picture.setPixel(x, y, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HostRunner host = Page.open();
        call(host, "saveWebImageData", "{\"dataUrl\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\",\"bgColor\":\"#00ff00\"}", "");
        // The success toast ends with the saved file's path; decoding that file shows bgColor
        // filled in behind the transparent pixels and the red kept.
        Bitmap saved = BitmapFactory.decodeFile(startingWith(host, "toast: 保存成功，路径为：").substring("toast: 保存成功，路径为：".length()));
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(3, 3));
        // Only finished gallery rows (is_pending 0) are queried, and the red is checked by channel
        // ranges rather than as an exact colour.
        try (Cursor row = host.top().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "is_pending = 0", null, null)) {
            assertTrue(row.moveToFirst()); // the gallery has it, with its picture
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex("_id")));
            try (InputStream in = host.top().getContentResolver().openInputStream(image)) {
                int red = BitmapFactory.decodeStream(in).getPixel(3, 3);
                assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
            }
        }
        // Clearing the output lets the later checks, including the absence of a success toast, see
        // only the next call's lines.
        host.out.clear();
        call(host, "saveWebImageData", "{\"dataUrl\":\"data:image/png;base64,bm90IGFuIGltYWdl\",\"bgColor\":\"#00ff00\"}", "");
        has(host, "toast: 保存失败"); // data that is no picture
        // The save folder is moved aside and a plain file takes its name, so creating the folder
        // fails and the save must report failure.
        new File(Environment.getExternalStorageDirectory(), "uniworld_jizhi").renameTo(new File(Environment.getExternalStorageDirectory(), "gone"));
        new File(Environment.getExternalStorageDirectory(), "uniworld_jizhi").createNewFile(); // its folder cannot be made
        host.out.clear();
        call(host, "saveWebImageData", "{\"dataUrl\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\",\"bgColor\":\"#00ff00\"}", "");
        has(host, "toast: 保存失败");
        assertFalse(host.out.toString().contains("保存成功"));
    }

    @Test
    public void takeLookPageOpensInsideWwwAndRecordClosesAfterASecond() throws Exception {
        HostRunner host = Page.open();
        // A path that climbs out with .. is refused with a toast.
        call(host, "openTakeLookRecord", "/../x.html", "");
        has(host, "toast: \u5e26\u770b\u8be6\u60c5\u8def\u5f84\u9519\u8bef\uff01");
        call(host, "openTakeLookRecord", "/takesee/dist/index.html?id=9", "");
        // An accepted path is resolved under the app's www folder and opened in
        // RecordWebViewActivity with its query kept.
        assertTrue(startingWith(host, "start activity: .record.RecordWebViewActivity").endsWith("/www/takesee/dist/index.html?id=9"));
        host.step("back");
        // goToTakeLookRecord sends an event carrying the id and the takesee page path, then closes
        // the web screen only after a delay: still open at once, finished after 1100 ms.
        call(host, "goToTakeLookRecord", "id9", "/p", "");
        String event = startingWith(host, "event goToTakeLookRecordPage");
        assertTrue(event, event.contains("id9") && event.contains("/takesee/dist/index.html"));
        assertFalse(host.top().isFinishing());
        host.step("wait 1100");
        has(host, "finished: WebViewActivity");
    }

    @Test
    public void openPlayerViewPlaysTheVideoUnlessTheDataIsNotJson() throws Exception {
        HostRunner host = Page.open();
        // Data that is not JSON starts nothing, so exactly one PlayActivity start is recorded,
        // with the vedioUrl value as its url extra.
        call(host, "openPlayerView", "not json", "");
        call(host, "openPlayerView", "{\"vedioUrl\":\"https://example.com/v.mp4\"}", "");
        assertEquals(1, host.out.stream().filter(l -> l.startsWith("start activity: .PlayActivity")).count());
        has(host, "start activity: .PlayActivity url=https://example.com/v.mp4");
    }
}
