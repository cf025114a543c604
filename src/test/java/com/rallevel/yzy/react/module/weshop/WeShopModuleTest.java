/*
 * Each test boots a HostRunner, drives WeShopModule with text steps (a method name plus a JSON
 * argument array, or a click, wait, install, insert, deny or result step) and compares the lines
 * the runner collects in host.out. The run helper clears that list before its steps and drops echo
 * and dialog-close lines, so expected lists hold only what the module emitted: resolves, rejects,
 * toasts, started activities and shown dialogs. Robolectric shadows give access to dialogs,
 * permissions and the application, and png supplies a real image file for the share and
 * picture-loading paths.
 */
package com.rallevel.yzy.react.module.weshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.mob.MobSDK;
import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeShopModule's jobs, called as JS calls them through the start runner. */
@RunWith(RobolectricTestRunner.class)
public class WeShopModuleTest {

    /**
     * Base of the media table that the image-share test inserts one row into; the row is then
     * addressed as MEDIA + "/1", and each share is expected to send the file named in that row's
     * _data column.
     */
    private static final String MEDIA = "content://media/external/images/media";

    /**
     * Clearing here keeps boot output out of tests that read host.out directly instead of going
     * through run.
     */
    private static HostRunner boot() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.out.clear();
        return host;
    }

    /** Runs the steps and returns what they printed, the step lines left out. */
    private static List<String> run(HostRunner host, String... steps) throws Exception {
        // The returned list is host.out itself, not a copy, so the next step or run changes it;
        // every caller asserts on it before stepping again or takes toString first.
        host.out.clear();
        for (String step : steps) host.step(step);
        // Dialog-close lines are also removed so that a loading dialog hiding during the steps
        // does not add a line to exact expected lists, such as the two-line list in
        // toastVersionAndFinish.
        host.out.removeIf(line -> line.startsWith("> ") || line.startsWith("dialog closed: "));
        return host.out;
    }

    /**
     * The icon path is relative, so the tests must run with the module directory as the working
     * directory.
     */
    private static File png() throws Exception {
        File file = File.createTempFile("poster", ".png");
        // REPLACE_EXISTING is required because createTempFile has already made the empty file, and
        // Files.copy would otherwise throw FileAlreadyExistsException.
        Files.copy(new File("src/main/res/mipmap-mdpi/ic_launcher.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void loadingHidesAfter300msAndAShowCancelsAPendingHide() throws Exception {
        HostRunner host = boot();
        host.step("WeShopModule.showLoading []");
        // The later assertions hold this one instance, so they rely on repeated showLoading calls
        // reusing the same dialog rather than creating a new one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        host.step("WeShopModule.hideLoading []");
        host.step("WeShopModule.showLoading []");
        host.step("wait 400");
        assertTrue(loading.isShowing());
        host.step("WeShopModule.hideLoading []");
        host.step("wait 200");
        assertTrue(loading.isShowing());
        host.step("wait 200");
        assertFalse(loading.isShowing());
    }

    @Test
    public void toastVersionAndFinish() throws Exception {
        HostRunner host = boot();
        assertEquals(List.of("toast: 你好", "resolve: {\"versionName\":\"2.1.9\",\"versionCode\":110}"),
                run(host, "WeShopModule.toast [\"你好\"]", "WeShopModule.getNativeVersion []"));
        Activity main = host.top();
        // Taking the activity before the step lets the test check that finish acted on the
        // activity that was on top.
        host.step("WeShopModule.finish []");
        assertTrue(main.isFinishing());
    }

    @Test
    public void fileSizeOfAFileAndZeroForAMissingOne() throws Exception {
        HostRunner host = boot();
        File file = File.createTempFile("size", ".txt");
        Files.write(file.toPath(), "abcd".getBytes());
        // The sibling name is derived from a fresh temp file, so it is known not to exist when the
        // step runs.
        File missing = new File(file.getParent(), file.getName() + ".new");
        assertEquals(List.of("resolve: {\"size\":\"4\"}", "resolve: {\"size\":\"0\"}"),
                run(host, "WeShopModule.getFileSize [\"file://" + file + "\"]", "WeShopModule.getFileSize [\"" + missing + "\"]"));
        assertFalse(missing.exists());
    }

    @Test
    public void callDialsOnlyWithThePermission() throws Exception {
        HostRunner host = boot();
        // With the permission granted, the number goes straight into an ACTION_CALL intent with a
        // tel: URI and no dialog appears.
        assertEquals(List.of("start activity: android.intent.action.CALL tel:10086"), run(host, "WeShopModule.call [\"10086\"]"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is denied, the first output line is an explanation dialog about the
        // dial permission; confirming it leads to a permission request.
        assertTrue(run(host, "WeShopModule.call [\"10086\"]").get(0).contains("拨号权限"));
        host.step("click tv_confirm");
        Activity activity = host.top();
        // The request code is read back from the shadow so that the denied result reaches the same
        // request, after which nothing is printed: no call and no toast.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(), run(host, "wait 100"));
    }

    @Test
    public void weChatJobsFollowTheOpenSdkWhichRefusesAClientWithoutWeChatsSignature() throws Exception {
        HostRunner host = boot();
        assertEquals(List.of("toast: 请安装微信"), run(host, "WeShopModule.openWeChatApp []"));
        // Installing the WeChat package alone is not enough; the install toast still appears, and
        // openWeChat prints nothing.
        assertEquals(List.of("toast: 请安装微信"), run(host, "install com.tencent.mm", "WeShopModule.openWeChatApp []"));
        assertEquals(List.of(), run(host, "WeShopModule.openWeChat [{\"shopId\":\"12\",\"userName\":\"gh_1\"}]"));
    }

    @Test
    public void miniProgramCardShowsLoadingWhileThePictureLoadsAndFailsWithAToast() throws Exception {
        HostRunner host = boot();
        // The JSON is left open at imageUrl so that each call can append its own picture path and
        // close the object.
        String card = "WeShopModule.shareWXMiniProgram [{\"title\":\"t\",\"description\":\"d\",\"url\":\"https://example.com\","
                + "\"path\":\"pages/index\",\"userName\":\"gh_1\",\"imageUrl\":\"";
        host.step(card + png() + "\"}]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loop polls up to 20 × 200 ms = 4 s of real time for the picture to load and the
        // loading dialog to hide.
        for (int i = 0; i < 20 && loading.isShowing(); i++) host.step("wait 200");
        assertFalse(loading.isShowing());
        // A picture path that does not exist ends in the share-failed toast within 1 s, with the
        // loading dialog hidden.
        List<String> out = run(host, card + "/no/such.png\"}]", "wait 1000");
        assertTrue(out.toString(), out.contains("toast: 分享失败"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void imageSharesSendTheFileOfTheMediaUri() throws Exception {
        HostRunner host = boot();
        // Policy consent is submitted to MobSDK before the shares, as the article test also does.
        MobSDK.submitPolicyGrantResult(true);
        String path = png().getPath();
        // Both messenger packages are installed, and the single inserted row carries the temp
        // PNG's path in _data, so MEDIA/1 resolves to that file.
        run(host, "install com.tencent.mm", "install com.tencent.wework", "insert " + MEDIA + " {\"_data\":\"" + path + "\"}");
        String send = "start activity: android.intent.action.SEND android.intent.extra.STREAM=file://" + path;
        assertEquals(List.of(send), run(host, "WeShopModule.shareImageToWeChat [\"" + MEDIA + "/1\"]"));
        assertEquals(List.of(send), run(host, "WeShopModule.shareImageToWeChatMoments [\"" + MEDIA + "/1\"]"));
        // The WeWork share is expected to put the app package, agentId, schema, app name, corpId
        // (as appId), the stream and the title testName into extras; the secret does not appear in
        // the printed intent.
        assertEquals(List.of("start activity: android.intent.action.SEND appPkg=com.rallevel.yzy agentId=7 schema=ww1 appName=移动助手 "
                        + "appId=corp android.intent.extra.STREAM=file://" + path + " android.intent.extra.TITLE=testName"),
                run(host, "WeShopModule.shareImageToWeWork [{\"imagePath\":\"" + path + "\",\"agentId\":\"7\",\"corpId\":\"corp\","
                        + "\"schema\":\"ww1\",\"secret\":\"s\"}]"));
    }

    @Test
    public void articleSharesLinkThePageWithTheAppIconWhenNoImage() throws Exception {
        HostRunner host = boot();
        MobSDK.submitPolicyGrantResult(true);
        host.step("install com.tencent.mm");
        // When no imageUrl is given, the app icon is written to shareLogo.png under filesDir and
        // streamed, which is why the file must be non-empty afterwards.
        File logo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shareLogo.png");
        String out = run(host, "WeShopModule.shareWithWechatSession [{\"shareTitle\":\"标题\",\"shareUrl\":\"https://e.com/a\"}]").toString();
        // The session text is a fixed prefix, a newline, then shareUrl, and the subject is
        // shareTitle.
        assertTrue(out, out.contains("SUBJECT=标题 android.intent.extra.TEXT=点击查看更多\nhttps://e.com/a android.intent.extra.STREAM=file://" + logo));
        assertTrue(logo.length() > 0);
        // Given content and imageUrl, the TEXT becomes content plus a newline plus the URL, and
        // the stream is the image URL passed through unchanged.
        out = run(host, "WeShopModule.shareWithWechatTimeline [{\"shareTitle\":\"标题\",\"content\":\"正文\",\"imageUrl\":\"https://e.com/i.png\","
                + "\"shareUrl\":\"https://e.com/a\"}]").toString();
        assertTrue(out, out.contains("TEXT=正文\nhttps://e.com/a android.intent.extra.STREAM=https://e.com/i.png"));
    }

    @Test
    public void weComLinkNeedsAnAgentId() throws Exception {
        HostRunner host = boot();
        host.step("install com.tencent.wework");
        String link = "WeShopModule.shareWithWeWorkSession [{\"shareTitle\":\"标题\",\"shareUrl\":\"https://e.com/a\"";
        // Without agentId the share stops at a toast asking for WeCom share settings to be added
        // in the back office.
        assertEquals(List.of("toast: 请在后台添加企业微信分享配置"), run(host, link + "}]"));
        String out = run(host, link + ",\"agentId\":\"7\",\"corpId\":\"corp\",\"schema\":\"ww1\",\"secret\":\"s\"}]").toString();
        assertTrue(out, out.contains("agentId=7 schema=ww1 appName=移动助手 android.intent.extra.SUBJECT=标题 appId=corp"));
    }

    @Test
    public void contactResolvesAsNameDashNumberWithoutSpacesPrefixOrDashes() throws Exception {
        HostRunner host = boot();
        // Inserts contact 1 (has a number), its phone row, and contact 2 (has no number); the
        // later picks refer to these by id.
        run(host, "insert content://com.android.contacts/contacts {\"has_phone_number\":1}",
                "insert content://com.android.contacts/data/phones {\"contact_id\":1,\"display_name\":\"张三\",\"data1\":\"+86 138-0013-8000\"}",
                "insert content://com.android.contacts/contacts {\"has_phone_number\":0}");
        assertEquals(List.of("start activity: android.intent.action.PICK for result 100"), run(host, "WeShopModule.getContactInfo []"));
        // Result code -1 is RESULT_OK. "+86 138-0013-8000" loses its spaces, its +86 prefix and
        // its dashes to become 13800138000, and is joined to the name with a dash.
        assertEquals(List.of("resolve: 张三-13800138000"), run(host, "result 100 -1 content://com.android.contacts/contacts/1"));
        // a cancelled pick, a contact without a number and a refused permission reject
        host.step("WeShopModule.getContactInfo []");
        // Result 0 with no data is a cancelled pick and rejects with the no-number message.
        assertEquals(List.of("reject: EUNSPECIFIED 未选择联系人号码"), run(host, "result 100 0"));
        host.step("WeShopModule.getContactInfo []");
        assertEquals(List.of("reject: EUNSPECIFIED 未选择联系人号码"), run(host, "result 100 -1 content://com.android.contacts/contacts/2"));
        // The permission is denied, the explanation dialog is confirmed, and the denied answer
        // then rejects with the contacts-permission message.
        run(host, "deny android.permission.READ_CONTACTS", "WeShopModule.getContactInfo []", "click tv_confirm");
        assertEquals(List.of("reject: EUNSPECIFIED 获取联系人权限失败"), run(host, "answer deny"));
    }

    @Test
    public void uploadOfAFileThatCannotBeReadRejects() throws Exception {
        HostRunner host = boot();
        // The STS credentials are a JSON string inside the JSON argument, hence the double
        // escaping; the 2 s wait lets the asynchronous upload of the unreadable file fail and
        // reject.
        List<String> out = run(host, "WeShopModule.uploadOtherFile [{\"fileName\":\"weshop/\",\"uri\":\"file:///no/such.jpg\","
                + "\"initParams\":\"{\\\"AccessKeyId\\\":\\\"STS.k\\\",\\\"AccessKeySecret\\\":\\\"s\\\",\\\"SecurityToken\\\":\\\"t\\\","
                + "\\\"Expiration\\\":\\\"2099-01-01T00:00:00Z\\\"}\",\"bucketName\":\"shop-bucket\",\"aliYunHost\":\"{host}\"}]", "wait 2000");
        assertTrue(out.toString(), out.contains("reject: EUNSPECIFIED 上传失败"));
    }

    @Test
    public void pickerShowsTheTypesFieldsAndResolvesThePickedTime() throws Exception {
        HostRunner host = boot();
        long date = 1700000000000L;
        // Expected fields come from the local Calendar so that the test holds in any time zone;
        // MONTH is zero-based, hence the +1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        String ymdhm = c.get(Calendar.YEAR) + ", " + (c.get(Calendar.MONTH) + 1) + ", " + c.get(Calendar.DAY_OF_MONTH) + ", "
                + c.get(Calendar.HOUR_OF_DAY) + ", " + c.get(Calendar.MINUTE);
        // Type 4 shows the cancel, title and confirm texts, followed by year, month, day, hour and
        // minute columns.
        assertEquals(List.of("dialog: Dialog [取消, 选时间, 确定, " + ymdhm + "]"),
                run(host, "WeShopModule.pickDateTime [{\"title\":\"选时间\",\"date\":\"" + date + "\",\"type\":4}]"));
        // The untouched picker resolves the exact millis it was given, including the 20 seconds
        // past the minute in 1700000000000.
        assertEquals(List.of("resolve: {\"time\":\"" + date + "\"}"), run(host, "click time_picker_submit"));
        // type 10: hour and minute only; a date before minDate is brought into the range
        String hm = c.get(Calendar.HOUR_OF_DAY) + ", " + c.get(Calendar.MINUTE);
        // Type 10 shows only hour and minute. A date of "1" lies before minDate, so the picker
        // starts at minDate, with maxDate one day (86400000 ms) later, and submit resolves
        // minDate.
        assertEquals(List.of("dialog: Dialog [取消, 选时间, 确定, " + hm + "]"),
                run(host, "WeShopModule.pickDateTime [{\"title\":\"选时间\",\"date\":\"1\",\"minDate\":\"" + date + "\","
                        + "\"maxDate\":\"" + (date + 86400000L) + "\",\"type\":10}]"));
        assertEquals(List.of("resolve: {\"time\":\"" + date + "\"}"), run(host, "click time_picker_submit"));
        // With an empty date and no type, cancelling prints nothing: no resolve and no reject.
        run(host, "WeShopModule.pickDateTime [{\"title\":\"选时间\",\"date\":\"\"}]");
        assertEquals(List.of(), run(host, "click time_picker_cancel"));
    }
}
