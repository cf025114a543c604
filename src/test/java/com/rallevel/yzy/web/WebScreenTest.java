/*
 * Checks WebViewActivity's own behaviour around the page rather than single bridge calls: title
 * handling, WebView settings, the loading dialog and no-network panel, back navigation,
 * orientation, downloads, screenshot detection, the file input and the script run when a page
 * finishes. Tests reach the WebView's clients through Robolectric shadows and call their callbacks
 * directly. They mix these with bridge calls and HostRunner steps, then check views on the top
 * activity or the lines in host.out.
 */
package com.rallevel.yzy.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;
import com.rallevel.yzy.ShadowPageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Map;

import static com.rallevel.yzy.web.Page.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity as startMyAppWeb opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    @Test
    public void titleComesFromThePageOrSetTitle() throws Exception {
        HostRunner host = Page.open();
        WebView web = Page.web(host);
        TextView title = host.top().findViewById(R.id.view_center);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // An empty title and a bare file name both leave the default header text; a real page
        // title replaces it.
        chrome.onReceivedTitle(web, "");
        assertEquals("信息详情", title.getText().toString());
        chrome.onReceivedTitle(web, "index.html");
        assertEquals("信息详情", title.getText().toString());
        chrome.onReceivedTitle(web, "房源");
        assertEquals("房源", title.getText().toString());
        call(host, "setTitle", "{\"title\":\"房源管理\"}", "");
        // An empty setTitle is ignored, so the title from the earlier call stays.
        call(host, "setTitle", "{\"title\":\"\"}", "");
        assertEquals("房源管理", title.getText().toString());
    }

    @Test
    public void pageIsClosedToInspectionAndToPlainHttpOnASecurePage() throws Exception {
        HostRunner host = Page.open();
        // WebView debugging, as ShadowPageWebView records it, stays off.
        assertFalse(ShadowPageWebView.debugging);
        // MIXED_CONTENT_NEVER_ALLOW blocks plain http resources on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, Page.web(host).getSettings().getMixedContentMode());
    }

    @Test
    public void loadingDialogWhileLoadingAndNoNetworkPanelOnFailure() throws Exception {
        HostRunner host = Page.open();
        WebView web = Page.web(host);
        View panel = host.top().findViewById(R.id.ll_no_wek);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The start of a load shows a loading dialog, and the finish of that load dismisses it.
        client.onPageStarted(web, Page.URL, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, Page.URL);
        assertFalse(loading.isShowing());
        // A failing sub-resource, not main frame according to request(), leaves the panel hidden;
        // only a main-frame failure shows it and hides the WebView.
        client.onReceivedError(web, request("/font.woff"), error(-1));
        assertEquals(View.GONE, panel.getVisibility());
        client.onReceivedError(web, request("/page.html"), error(-1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // A finish while the network is up hides the panel again.
        client.onPageFinished(web, Page.URL);
        assertEquals(View.GONE, panel.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a finished load shows the panel, and the network type reported
        // to the page becomes unknow.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageFinished(web, Page.URL);
        assertEquals(View.VISIBLE, panel.getVisibility());
        call(host, "getNetWorkType", "", "cbN");
        has(host, "js: javascript:cbN(\"unknow\")");
    }

    /**
     * Builds a request for a path on the example host; only paths ending in .html count as main
     * frame, which is how the test tells page errors from resource errors.
     */
    private static WebResourceRequest request(String path) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com" + path); }
            public boolean isForMainFrame() { return path.endsWith(".html"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_FAILED"; }
        };
    }

    @Test
    public void backGoesThroughHistoryThenThePageCallbackThenCloses() throws Exception {
        HostRunner host = Page.open();
        WebView web = Page.web(host);
        // Loading a second URL gives the WebView history, so the first back goes back in it
        // instead of closing.
        web.loadUrl("https://example.com/next.html"); // the page follows a link
        host.step("back");
        assertEquals(Page.URL, web.getUrl());
        // With defBack 1, both the system back and the header's left button call cbBack with an
        // empty string instead of closing, hence two calls and a screen still open.
        call(host, "defBack", "1", "cbBack");
        host.step("back");
        host.step("click view_left");
        assertEquals(2, host.out.stream().filter("js: javascript:cbBack('')"::equals).count());
        assertFalse(host.top().isFinishing());
        // defBack -1 restores the default, so the next back finishes the screen.
        call(host, "defBack", "-1", "");
        host.step("back");
        has(host, "finished: WebViewActivity");
    }

    @Test
    public void pageSetsLandscapeOrPortraitAndDownloadsOpenTheViewer() throws Exception {
        HostRunner host = Page.open();
        // setLandscape 1 sets landscape and full screen; its callback and the one for
        // allowRotationType both receive the string null.
        call(host, "setLandscape", "1", "cbL");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        has(host, "js: javascript:cbL(\"null\")");
        call(host, "allowRotationType", "0", "cbR");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
        has(host, "js: javascript:cbR(\"null\")");
        // The WebView's download listener hands the link to a VIEW intent after a short delay.
        shadowOf(Page.web(host)).getDownloadListener().onDownloadStart("https://example.com/f.zip", "", "", "application/zip", 10);
        host.step("wait 10");
        has(host, "start activity: android.intent.action.VIEW https://example.com/f.zip");
        // With activity checking on, a download that no app can open ends in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes what the page downloads
        host.step("download https://example.com/file.xyz");
        has(host, "toast: 无法打开该链接");
    }

    @Test
    public void newScreenshotInTheGalleryIsToldToThePage() throws Exception {
        HostRunner host = Page.open();
        // A gallery row outside the screenshots folder is inserted first and must not trigger the
        // callback.
        host.step("insert content://media/external/images/media {\"_data\":\"/sdcard/DCIM/IMG_1.jpg\"}");
        host.step("wait 1100"); // date_added counts seconds: the screenshot is the newer row
        host.step("insert content://media/external/images/media {\"_data\":\"/sdcard/Pictures/Screenshots/Screenshot_1.png\"}");
        host.step("wait 500");
        // Only the row under Screenshots calls screenshot, and only once.
        assertEquals(1, host.out.stream().filter("js: javascript:screenshot(\"null\")"::equals).count());
    }

    @Test
    public void fileInputOffersCameraOrAlbum() throws Exception {
        // The chooser needs mounted storage; the last case shows the toast once storage is
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostRunner host = Page.open();
        WebView web = Page.web(host);
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[相机, 相册]", Arrays.toString(shadowOf(dialog).getItems()));
        // Item 1, the album, opens a chooser for GET_CONTENT images under request 6; cancelling
        // answers the input with null.
        shadowOf(dialog).clickOnItem(1);
        host.step("wait 10");
        assertTrue(Page.startingWith(host, "start activity: android.intent.action.CHOOSER").endsWith("GET_CONTENT typ=image/* } for result 6"));
        host.step("result 6 0"); // (a picked file goes through the WebView's own parseResult, which Robolectric lacks)
        assertNull(chosen[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0, the camera, uses request 5, and a successful result answers with a content URI.
        host.step("result 5 -1");
        assertEquals("content", chosen[0][0].getScheme()); // the camera's picture, through the app's FileProvider
        // With the camera permission denied, cancelling the prompt that follows answers the input
        // with null.
        host.step("deny android.permission.CAMERA");
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.step("click tv_cancel"); // the camera is refused: the input is answered with nothing
        assertNull(chosen[0]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> chosen[0] = v, null);
        host.step("wait 10");
        has(host, "toast: 请插入手机存储卡再使用本功能");
    }

    @Test
    public void finishedPageGetsThePictureTapScriptCallingWebPhotoBrowser2() throws Exception {
        HostRunner host = Page.open();
        // When the page finishes, a script runs that collects the img elements and wires each to
        // webPhotoBrowser2 with the URL list and the tapped picture's src.
        host.step("page finish");
        assertTrue(startingWith(host, "js: javascript:(function(){var androidObjs = document.getElementsByTagName(\"img\");")
                .contains("window.android.webPhotoBrowser2(androidImgUrls.toString(), this.src);"));
    }
}
