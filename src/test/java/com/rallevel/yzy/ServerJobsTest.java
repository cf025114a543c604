/*
 * Robolectric tests that drive the app through HostRunner steps written like script-side module
 * calls. Each test then checks the printed output lines and the requests and files of the runner's
 * test server. boot points the app's server host at the {server} placeholder before each test.
 * waitFor alternates between scanning the output and a 100 ms wait step, because the jobs under
 * test finish asynchronously. One test calls BaseModel.subscribe directly instead of going through
 * the host.
 */
package com.rallevel.yzy;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.rallevel.yzy.base.BaseModel;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.net.NetworkHelper;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.Flowable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the replacement servers (stubs/server), run as the start runs them. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Stores user info whose token is u-1. The server-request assertions expect exactly this
     * token.
     */
    private static final String LOGIN = "WULoginModule.setUserInfo [{\"dataDicJson\":\"{\\\"token\\\":\\\"u-1\\\"}\"}]";

    private HostRunner boot() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUEnviConfigurationModule.setServerUrlHost [\"{server}\"]");
        return host;
    }

    /** Lets time pass until a line starting with prefix is printed. */
    private static String waitFor(HostRunner host, String prefix) throws Exception {
        // Up to 100 rounds of 100 ms wait steps, about ten seconds. The whole output is scanned
        // before each wait, so a line that is already printed returns at once.
        for (int i = 0; i < 100; i++) {
            for (String line : host.out) if (line.startsWith(prefix)) return line;
            host.step("wait 100");
        }
        throw new AssertionError("no " + prefix + " in " + host.out);
    }

    private static byte[] get(String url) throws Exception {
        // Fetches with plain JDK I/O, outside the app, to check what the server actually holds at
        // that address.
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void jwtTokenIsIssuedForTheLoggedInUser() throws Exception {
        HostRunner host = boot();
        host.step(LOGIN);
        host.step("WeShopModule.getJwtToken []");
        // substring(9) drops "resolve: ". The token must split into three dot-separated parts, and
        // its middle part, URL-safe Base64 decoded, must start with u-1 as the subject.
        String[] jwt = waitFor(host, "resolve: eyJ").substring(9).split("\\.");
        assertEquals(3, jwt.length);
        assertTrue(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8).startsWith("{\"sub\":\"u-1\",\"iat\":"));
        // Exactly one request, sent to the default path and carrying the stored token.
        assertEquals(Arrays.asList("POST /api/jwt/token token=u-1"), host.server.requests);
    }

    @Test
    public void laterRequestsGoToTheNewBaseUrlWithOrWithoutTheToken() throws Exception {
        HostRunner host = boot();
        host.step(LOGIN);
        // A base URL that has a path. All later requests must be built beneath it.
        host.step("WUEnviConfigurationModule.setServerUrlHost [\"{server}shop-b\"]");
        host.step("WeShopModule.getJwtToken []");
        waitFor(host, "resolve: eyJ");
        host.step("WULoginModule.clearUserInfo []");
        host.step("WeShopModule.getJwtToken []");
        // After clearUserInfo the second call still goes out, with no token, and comes back
        // rejected with this message.
        assertEquals("reject: EUNSPECIFIED 登录已失效，请重新登录", waitFor(host, "reject:"));
        assertEquals(Arrays.asList("POST /shop-b/api/jwt/token token=u-1", "POST /shop-b/api/jwt/token"), host.server.requests);
    }

    @Test
    public void subscribeSendsSuccessToOnResponseAndKnownErrorCodesWithTheirMessage() throws Exception {
        BaseModel model = new BaseModel(RuntimeEnvironment.getApplication()) {
        };
        List<String> seen = new ArrayList<>();
        // Seven codes but six expected results: only "0001" reaches onResponse; "0", "0002" to
        // "0005" reach onErrorResponse with their message; the assertion expects no entry at all
        // for "0009".
        for (String code : new String[]{"0001", "0", "0002", "0003", "0004", "0005", "0009"}) {
            DataBean<String> bean = new DataBean<>();
            bean.code = code;
            bean.message = "m" + code;
            model.subscribe(Flowable.just(bean), new Callback<DataBean<String>>() {
                @Override
                public void onResponse(DataBean<String> response) {
                    seen.add("ok " + response.code);
                }

                @Override
                public void onErrorResponse(Throwable error, String errorMsg) {
                    seen.add("error " + errorMsg);
                }
            });
        }
        // Delivery needs both real time and draining of the main looper. The loop does both, up to
        // 50 times at 20 ms, until six entries exist.
        for (int i = 0; i < 50 && seen.size() < 6; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sorting removes any dependence on the order in which the separate subscriptions
        // complete.
        seen.sort(null);
        assertEquals(Arrays.asList("error m0", "error m0002", "error m0003", "error m0004", "error m0005", "ok 0001"), seen);
    }

    @Test
    public void withTheNetworkDownRequestsFailAndADownloadInFlightRejects() throws Exception {
        HostRunner host = boot();
        // A new process starts with no network sensor registered; this sandbox may have run others.
        ReflectionHelpers.setField(NetworkHelper.sharedHelper(), "registered", false);
        // Runs after the flag is reset, so the network sensor is registered within this test.
        host.step("WUCommonModule.initializeOtherLibrary []");
        host.step(LOGIN);
        // A listening loopback socket that never accepts, so the download stays in flight until
        // the network goes off. Try-with-resources closes it only after the rejection has been
        // read.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host.step("WUFileManagerModule.downloadMyApp [[{\"url\":\"https://127.0.0.1:" + silent.getLocalPort()
                    + "/a.zip\",\"dirName\":\"a\",\"downloaded\":false}]]");
            host.step("network off");
            assertEquals("reject: 0004 网络无法使用，请稍后再试。", waitFor(host, "reject:"));
        }
        host.step("WeShopModule.getJwtToken []");
        // With the network off the token call fails before reaching the server, so the server
        // records no request from the whole test.
        assertTrue(host.out.contains("reject: EUNSPECIFIED 网络异常，请稍后重试"));
        assertTrue(host.server.requests.isEmpty());
    }

    @Test
    public void uploadOtherFileStoresBothFilesOnOssInOrder() throws Exception {
        HostRunner host = boot();
        File a = new File(host.server.files, "a.jpg");
        File b = new File(host.server.files, "b.png");
        Files.write(a.toPath(), "picture a".getBytes());
        Files.write(b.toPath(), "picture b".getBytes());
        host.step("WeShopModule.uploadOtherFile [{\"fileName\":\"weshop/\",\"uri\":\"file://" + a + ",file://" + b + "\","
                + "\"initParams\":\"{\\\"AccessKeyId\\\":\\\"STS.k\\\",\\\"AccessKeySecret\\\":\\\"s\\\",\\\"SecurityToken\\\":\\\"t\\\","
                + "\\\"Expiration\\\":\\\"2099-01-01T00:00:00Z\\\"}\",\"bucketName\":\"shop-bucket\",\"aliYunHost\":\"{host}\"}]");
        assertTrue(host.out.stream().anyMatch(line -> line.startsWith("dialog: Dialog [加载中...]")));
        // The first file must land under the given weshop/ prefix and the second under anchang/.
        // Each gets a 36-character hex-and-dash name with its own extension, in input order.
        Matcher urls = Pattern.compile("resolve: \\[\\{\"url\":\"(\\S+/weshop/[-0-9a-f]{36}\\.jpg)\"},\\{\"url\":\"(\\S+/anchang/[-0-9a-f]{36}\\.png)\"}]")
                .matcher(waitFor(host, "resolve: ["));
        assertTrue(urls.matches());
        assertArrayEquals("picture a".getBytes(), get(urls.group(1)));
        assertArrayEquals("picture b".getBytes(), get(urls.group(2)));
        // One more wait so the loading dialog can be dismissed before every dialog shown so far is
        // checked as closed.
        host.step("wait 100");
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void downloadMyAppUnpacksTheZipTheServerHasAndReportsTheOtherMissing() throws Exception {
        HostRunner host = boot();
        // Only one.zip exists on the server. two.zip is requested as well and has to fail without
        // stopping the first.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(host.server.files, "one.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>one</p>".getBytes());
        }
        host.step("WUFileManagerModule.downloadMyApp [[{\"id\":\"1\",\"url\":\"{server}one.zip\",\"dirName\":\"one\",\"downloaded\":false},"
                + "{\"id\":\"2\",\"url\":\"{server}two.zip\",\"dirName\":\"two\",\"downloaded\":false}]]");
        String result = waitFor(host, "resolve: [");
        // The first entry is marked downloaded and the second is left false, keeping the input
        // order.
        assertTrue(result, result.matches(".*\"dirName\":\"one\".*\"downloaded\":true.*\"dirName\":\"two\".*\"downloaded\":false.*"));
        File www = new File(GlobeContext.getDirectoryPath(DirType.www));
        assertEquals("<p>one</p>", new String(Files.readAllBytes(new File(www, "one/index.html").toPath())));
        assertFalse(new File(www, "two").exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress text counts both items, including the failed one, and the dialog is closed
        // once both are done.
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void readPdfDownloadLinkFetchesThePdfAndShowsItOrSaysItFailed() throws Exception {
        HostRunner host = boot();
        byte[] pdf = "%PDF-1.4 contract".getBytes();
        Files.write(new File(host.server.files, "contract.pdf").toPath(), pdf);
        host.step("open com.rallevel.yzy.web.activity.ReadPdfActivity {\"linkURL\":\"{server}contract.pdf\"}");
        // The file actually fetched is the one named in linkURL. Here it exists; in the second
        // round missing.pdf does not, so the download fails even though this URL looks alike.
        host.step("download {server}leaseContract/previewPDFLocal?id=7");
        File saved = new File(Environment.getExternalStorageDirectory(), "download/contract.pdf");
        // The saved file's absolute path is handed, after "?", to the bundled PDF viewer page.
        assertEquals("page: file:///android_asset/webpdf/index.html?" + saved, waitFor(host, "page: file:///android_asset/webpdf/index.html?/"));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        host.step("back");
        host.step("open com.rallevel.yzy.web.activity.ReadPdfActivity {\"linkURL\":\"{server}missing.pdf\"}");
        host.step("download {server}leaseContract/previewPDFLocal?id=8");
        waitFor(host, "toast: 下载失败");
        // A failed download still closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordingsAreUploadedAndAServerErrorLeavesTheirAddressEmpty() throws Exception {
        HostRunner host = boot();
        host.step(LOGIN);
        File rec = new File(host.server.files, "rec.aac");
        Files.write(rec.toPath(), "aac bytes".getBytes());
        File empty = new File(host.server.files, "empty.aac");
        empty.createNewFile();
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"{server}page.html\"}]");
        // One recording has content and the other is an empty file. "done" is the callback name
        // used in the reply script.
        host.step("android.uploadAudio [\"{\\\"data\\\":[{\\\"audioPath\\\":\\\"" + rec + "\\\"},{\\\"audioPath\\\":\\\"" + empty
                + "\\\"}]}\", \"done\"]");
        String js = waitFor(host, "js: javascript:done(");
        // The reply JSON is escaped inside a script string, hence the doubled backslashes. The
        // first address must be https under audio/, with a 36-character name and the .aac
        // extension.
        Matcher url = Pattern.compile("^js: javascript:done\\(\"\\[\\{\\\\\"aliyunAddress\\\\\":\\\\\"(https://[^\\\\]+/audio/[-0-9a-f]{36}\\.aac)").matcher(js);
        assertTrue(js, url.find());
        assertArrayEquals("aac bytes".getBytes(), get(url.group(1)));
        // The empty recording's entry keeps its path next to an empty address.
        assertTrue(js, js.contains("{\\\"aliyunAddress\\\":\\\"\\\",\\\"audioPath\\\":\\\"" + empty + "\\\""));
    }
}
