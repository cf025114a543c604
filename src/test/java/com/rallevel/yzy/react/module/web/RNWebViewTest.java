/*
 * Drives the RNWebView through HostRunner step strings in three forms: view commands, simulated
 * page events ("page start", "page link", "page error", "page title") and page bridge calls named
 * android.*. It then checks the lines the host prints, such as loaded pages, reloads, injected
 * JavaScript, dialogs, toasts, started activities and view events. The host field is the state
 * shared by the helpers: load fills it, and page loads on demand when a test has not. View events
 * carry the view's tag, read from the found RNWebView's id or expected as 1.
 */
package com.rallevel.yzy.react.module.web;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RN view "RNWebView": its commands, its page, its page bridge "android" and the view events it sends to RN. */
@RunWith(RobolectricTestRunner.class)
public class RNWebViewTest {
    /**
     * The URL every load uses; the expected page, reload and back lines name it.
     */
    private static final String A = "https://example.com/a.html";
    /**
     * JUnit makes a new test instance per test method, so this starts null in each test.
     */
    private HostRunner host;

    private void load() throws Exception {
        host = new HostRunner().boot();
        host.step("view RNWebView load [{\"url\":\"" + A + "\"}]");
    }

    /** Runs the page's bridge calls ("android", JSInterface) on a loaded RNWebView; returns what they printed. */
    private List<String> page(String... calls) throws Exception {
        // Loads A first only when the test has not booted a host itself.
        if (host == null) load();
        // Output before this index is left out of the returned list.
        int size = host.out.size();
        for (String call : calls) host.step(call);
        // Lets work posted by the bridge calls run before the output is collected.
        host.step("wait 100");
        return host.out.subList(size, host.out.size());
    }

    private List<String> viewEvents() {
        // All view event lines so far, in the order they were sent.
        return host.out.stream().filter(l -> l.startsWith("view event")).collect(Collectors.toList());
    }

    private boolean errorPageShown() {
        // Finds the RNWebView in the top activity's window and reports whether its error overlay
        // is visible.
        return find(host.top().getWindow().getDecorView()).findViewById(R.id.webview_erorrpage_relay).getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search that returns the first RNWebView found, or null; a view that is not a
     * ViewGroup fails the loop test at once.
     */
    private static RNWebView find(View v) {
        if (v instanceof RNWebView) return (RNWebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RNWebView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void loadShowsThePageAndEventsCarryTheViewTag() throws Exception {
        load();
        assertTrue(host.out.contains("page: " + A));
        page("android.closeWebview [\"{}\",\"cb\"]", "android.openNewWebView [\"https://example.com/new\",\"cb\"]");
        int tag = find(host.top().getWindow().getDecorView()).getId();
        // closeWebview becomes onClose with an empty map, and openNewWebView becomes
        // onOpenNewWebView with the URL under data, both tagged with the view's id.
        assertEquals(Arrays.asList("view event " + tag + " onClose {}", "view event " + tag + " onOpenNewWebView {\"data\":\"https://example.com/new\"}"), viewEvents());
    }

    @Test
    public void loadDelayKeepsTheTagWithoutLoading() throws Exception {
        host = new HostRunner().boot();
        host.step("view RNWebView loadDelay [{\"url\":\"" + A + "\"}]");
        host.step("android.openRN [\"{\\\"page\\\":\\\"Home\\\"}\",\"cb\"]");
        host.step("wait 100");
        // The view is tagged 1 and its bridge already sends events although loadDelay loaded
        // nothing.
        assertEquals("view event 1 onOpenRN {\"data\":\"{\\\"page\\\":\\\"Home\\\"}\"}", viewEvents().get(0));
        assertFalse(host.out.stream().anyMatch(l -> l.startsWith("page:")));
    }

    @Test
    public void reLoadReloadsThePageOrLoadsTheGivenUrl() throws Exception {
        load();
        host.step("view RNWebView reLoad []");
        host.step("view RNWebView reLoad [\"https://example.com/c.html\"]");
        // Each reLoad prints two lines, so the second and fourth of the last four are their
        // results: a reload of A, then a load of the given URL.
        List<String> tail = host.out.subList(host.out.size() - 4, host.out.size());
        assertEquals("reload: " + A, tail.get(1));
        assertEquals("page: https://example.com/c.html", tail.get(3));
    }

    @Test
    public void callBackCallsThePageFunctionWithTheJson() throws Exception {
        load();
        host.step("view RNWebView callBack [\"onData\",{\"name\":\"x\"}]");
        host.step("wait 100");
        // The map goes to the page function as one JSON string argument, quoted and escaped.
        assertTrue(host.out.contains("js: javascript:onData(\"{\\\"name\\\":\\\"x\\\"}\")"));
    }

    @Test
    public void backPressGoesBackInThePageFirstThenClosesOrGoesBackInRN() throws Exception {
        load();
        host.step("page start");
        host.step("page link https://example.com/b.html");
        host.step("page start");
        // An error after moving to b shows the error overlay.
        host.step("page error");
        assertTrue(errorPageShown());
        // With history available, backPress true goes back to A inside the page, hides the overlay
        // and sends no event.
        host.step("view RNWebView backPress [true]");
        assertTrue(host.out.contains("back: " + A));
        assertFalse(errorPageShown());
        assertTrue(viewEvents().isEmpty());
        host.step("view RNWebView backPress [true]");
        host.step("view RNWebView backPress [false]");
        // With no history left, true sends onClose, false sends onBack, and a missing argument
        // sends onClose as true does.
        host.step("view RNWebView backPress []");
        assertEquals(Arrays.asList("view event 1 onClose {}", "view event 1 onBack {}", "view event 1 onClose {}"), viewEvents());
    }

    @Test
    public void sharePressWithoutShareTagIsRefused() throws Exception { // with it: ShareSheetsTest
        load();
        int size = host.out.size();
        host.step("view RNWebView sharePress [{\"url\":\"" + A + "\",\"shareTitle\":\"T\"}]");
        // After the command's first line, the only output is the refusal toast.
        assertEquals(Arrays.asList("toast: 不可分享"), host.out.subList(size + 1, host.out.size()));
    }

    @Test
    public void pageShowsTheLoadingDialogWhileLoading() throws Exception {
        load();
        host.step("page start");
        assertTrue(host.out.contains("dialog: Dialog [加载中...]"));
        host.step("page finish");
        // The loading dialog's close is the last line after the page finishes.
        assertEquals("dialog closed: Dialog", host.out.get(host.out.size() - 1));
    }

    @Test
    public void errorPageShowsOnMainFrameErrorOrErrorTitleAndGoesOnReloadOrLink() throws Exception {
        load();
        // An ordinary title leaves the overlay hidden.
        host.step("page title 首页");
        assertFalse(errorPageShown());
        host.step("page error");
        assertTrue(errorPageShown());
        // The overlay's reload button hides it and reloads A.
        host.step("click webview_erorrpage_reload");
        assertFalse(errorPageShown());
        assertEquals("reload: " + A, host.out.get(host.out.size() - 1));
        // This title alone is enough to show the overlay, with no load error.
        host.step("page title 网页无法打开");
        assertTrue(errorPageShown());
        // Following a link hides the overlay and loads the new page.
        host.step("page link https://example.com/b.html");
        assertFalse(errorPageShown());
        assertEquals("page: https://example.com/b.html", host.out.get(host.out.size() - 1));
    }

    @Test
    public void telLinksDialAfterThePermissionAndMailtoLinksOpenMail() throws Exception {
        load();
        host.step("page link tel:10086");
        host.step("page link mailto:help@example.com");
        // With permissions as granted by default, the tel link opens the dialer and the mailto
        // link opens a SENDTO intent.
        assertTrue(host.out.contains("start activity: android.intent.action.DIAL tel:10086"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("start activity: android.intent.action.SENDTO mailto:help@example.com")));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        int size = host.out.size();
        host.step("page link tel:10010");
        // Once CALL_PHONE is denied, a tel link first shows the permission explanation popup.
        assertTrue(host.out.get(size + 1).startsWith("popup: PermissionPopWindow [权限申请, 移动助手将在您联系客户时使用您的拨号权限"));
        host.step("click tv_cancel");
        // Cancelling the popup means no activity is started for that number.
        assertFalse(host.out.stream().anyMatch(l -> l.startsWith("start activity") && l.contains("tel:10010")));
    }

    @Test
    public void openLoaderShowsTheLoadingDialogAndCloseLoaderHidesItAfter300ms() throws Exception {
        assertTrue(page("android.openLoader [\"{}\",\"cb\"]").contains("dialog: Dialog [加载中...]"));
        // 100 ms after closeLoader the dialog is still open; the next call's 300 ms wait plus 100
        // ms lets it close.
        assertFalse(page("android.closeLoader [\"{}\",\"cb\"]").contains("dialog closed: Dialog"));
        assertTrue(page("wait 300").contains("dialog closed: Dialog"));
    }

    @Test
    public void sendMessageOpensTheSmsComposerUnlessTheNumberIsEmpty() throws Exception {
        // The number arrives as a JSON string; its quotes are dropped to build smsto:10086 with an
        // empty body.
        assertTrue(page("android.sendMessage [\"\\\"10086\\\"\",\"cb\"]").contains("start activity: android.intent.action.SENDTO smsto:10086 sms_body="));
        assertFalse(page("android.sendMessage [\"\\\"\\\"\",\"cb\"]").stream().anyMatch(l -> l.startsWith("start activity")));
    }

    @Test
    public void makeCallPhoneOpensTheDialerUnlessTheNumberIsEmpty() throws Exception {
        // Spaces around the number are trimmed before it is put into tel:.
        assertTrue(page("android.makeCallPhone [\" 10086 \",\"cb\"]").contains("start activity: android.intent.action.DIAL tel:10086"));
        assertFalse(page("android.makeCallPhone [\"\",\"cb\"]").stream().anyMatch(l -> l.startsWith("start activity")));
    }

    @Test
    public void clipboardCopiesTheTextWithoutQuotesOrToastsTheFailure() throws Exception {
        // The JSON quotes are removed before the text is copied, as the next check on the clip
        // shows.
        assertTrue(page("android.clipboard [\"\\\"https://example.com/c\\\"\",\"cb\"]").contains("toast: 链接复制到剪切板成功"));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/c", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // A null argument produces the failure toast rather than an exception.
        assertTrue(page("android.clipboard [null,\"cb\"]").contains("toast: 链接复制到剪切板失败，请稍后重试"));
    }

    @Test
    public void getVersionSendsTheVersionBeanToThePageFunction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The version code and name come from the package manager and reach the page function
        // named in the second argument as a JSON string.
        assertTrue(page("android.getVersion [\"\",\"onVersion\"]").contains("js: javascript:onVersion(\"{\\\"versionCode\\\":\\\""
                + info.versionCode + "\\\",\\\"versionName\\\":\\\"" + info.versionName + "\\\"}\")"));
    }

    @Test
    public void openWXMiniProgramSendsTheRequestToWeChatWhichIsNotInstalled() throws Exception {
        List<String> out = page("android.openWXMiniProgram [\"{\\\"userName\\\":\\\"gh_1\\\",\\\"path\\\":\\\"pages/index\\\"}\",\"cb\"]");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("error") || l.startsWith("start activity")));
        // No error line and no activity; the WeChat SDK logs a failed signature check because no
        // WeChat app is installed in the sandbox.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
    }

    @Test
    public void loadAndLoadDelaySetTheJwtCookieForThePageHost() throws Exception {
        load();
        host.step("view RNWebView loadDelay [{\"url\":\"https://example.org/b.html\"}]");
        assertEquals("JwtToken=", CookieManager.getInstance().getCookie(A));
        // Both loads set a JwtToken cookie for their own host; its value is empty in this run.
        assertEquals("JwtToken=", CookieManager.getInstance().getCookie("https://example.org/"));
    }

    @Test
    public void pageGetsTheStoredUserAsJson() throws Exception {
        load();
        // The user stored through the login module is what getUserInfo later hands to the page.
        host.step("WULoginModule.setUserInfo [{\"dataDicJson\":\"{\\\"userName\\\":\\\"张三\\\"}\"}]");
        host.step("android.getUserInfo [\"\",\"onUser\"]");
        host.step("wait 100");
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("js: javascript:onUser(\"{") && l.contains("\\\"userName\\\":\\\"张三\\\"")));
    }

    @Test
    public void reLoginSendsOnReLoginWithTheViewTag() throws Exception {
        load();
        host.step("android.reLogin [\"{}\",\"cb\"]");
        // reLogin sends onReLogin tagged 1 and no other view event.
        assertEquals(Arrays.asList("view event 1 onReLogin {}"), viewEvents());
    }

    @Test
    public void webPhotoBrowserOpensTheViewerAtTheIndexAndNothingWithoutPictures() throws Exception {
        load();
        host.step("android.webPhotoBrowser [\"{\\\"imgUrls\\\":[\\\"file:///no/a.png\\\",\\\"file:///no/b.png\\\"],\\\"index\\\":1}\",\"cb\"]");
        host.step("wait 100");
        // Index 1 of two pictures opens the viewer at the second, shown as 2/2.
        assertTrue(host.out.contains("dialog: ShowPicturesZoomDialog [2/2]"));
        host.step("back");
        host.step("android.webPhotoBrowser [\"{\\\"imgUrls\\\":[]}\",\"cb\"]");
        host.step("wait 100");
        // An empty imgUrls list opens no viewer, so the count stays at one.
        assertEquals(1, host.out.stream().filter(l -> l.startsWith("dialog: ShowPicturesZoomDialog")).count());
    }

    @Test
    public void pictureTappedAfterOpenZoomPicOpensTheViewerAtIt() throws Exception {
        load();
        host.step("android.openZoomPic [\"{}\",\"cb\"]");
        host.step("wait 100");
        // openZoomPic injects script that makes each tapped picture call webPhotoBrowserInsert
        // with all picture URLs and its own src.
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("js: ") && l.contains("window.android.webPhotoBrowserInsert(androidImgUrls.toString(), this.src);")));
        host.step("android.webPhotoBrowserInsert [\"file:///no/a.png,file:///no/b.png\",\"file:///no/b.png\"]");
        host.step("wait 100");
        // Simulating that call for b opens the viewer on b, the second of two.
        assertTrue(host.out.contains("dialog: ShowPicturesZoomDialog [2/2]"));
    }
}
