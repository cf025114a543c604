package com.rallevel.yzy.react.module.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page bridge "android" of the RNWebView view, called as the page's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    private HostRunner host;

    /** Runs the page's bridge calls on a loaded RNWebView; returns what they printed. */
    private List<String> page(String... calls) throws Exception {
        if (host == null) {
            host = new HostRunner().boot();
            host.step("view RNWebView load [{\"url\":\"https://example.com/a.html\"}]");
        }
        int size = host.out.size();
        for (String call : calls) host.step(call);
        host.step("wait 100");
        return host.out.subList(size, host.out.size());
    }

    @Test
    public void openLoaderShowsTheLoadingDialogAndCloseLoaderHidesItAfter300ms() throws Exception {
        assertTrue(page("android.openLoader [\"{}\",\"cb\"]").contains("dialog: Dialog [加载中...]"));
        assertFalse(page("android.closeLoader [\"{}\",\"cb\"]").contains("dialog closed: Dialog"));
        assertTrue(page("wait 300").contains("dialog closed: Dialog"));
    }

    @Test
    public void closeWebviewOpenNewWebViewAndOpenRNReachRNAsViewEvents() throws Exception {
        List<String> out = page("android.closeWebview [\"{}\",\"cb\"]",
                "android.openNewWebView [\"https://example.com/new\",\"cb\"]",
                "android.openRN [\"{\\\"page\\\":\\\"Home\\\"}\",\"cb\"]");
        assertTrue(out.containsAll(Arrays.asList("view event 1 onClose {}",
                "view event 1 onOpenNewWebView {\"data\":\"https://example.com/new\"}",
                "view event 1 onOpenRN {\"data\":\"{\\\"page\\\":\\\"Home\\\"}\"}")));
    }

    @Test
    public void sendMessageOpensTheSmsComposerUnlessTheNumberIsEmpty() throws Exception {
        assertTrue(page("android.sendMessage [\"\\\"10086\\\"\",\"cb\"]").contains("start activity: android.intent.action.SENDTO smsto:10086 sms_body="));
        assertFalse(page("android.sendMessage [\"\\\"\\\"\",\"cb\"]").stream().anyMatch(l -> l.startsWith("start activity")));
    }

    @Test
    public void makeCallPhoneOpensTheDialerUnlessTheNumberIsEmpty() throws Exception {
        assertTrue(page("android.makeCallPhone [\" 10086 \",\"cb\"]").contains("start activity: android.intent.action.DIAL tel:10086"));
        assertFalse(page("android.makeCallPhone [\"\",\"cb\"]").stream().anyMatch(l -> l.startsWith("start activity")));
    }

    @Test
    public void clipboardCopiesTheTextWithoutQuotesOrToastsTheFailure() throws Exception {
        assertTrue(page("android.clipboard [\"\\\"https://example.com/c\\\"\",\"cb\"]").contains("toast: 链接复制到剪切板成功"));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/c", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(page("android.clipboard [null,\"cb\"]").contains("toast: 链接复制到剪切板失败，请稍后重试"));
    }

    @Test
    public void getVersionSendsTheVersionBeanToThePageFunction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertTrue(page("android.getVersion [\"\",\"onVersion\"]").contains("js: javascript:onVersion(\"{\\\"versionCode\\\":\\\""
                + info.versionCode + "\\\",\\\"versionName\\\":\\\"" + info.versionName + "\\\"}\")"));
    }

    @Test
    public void openWXMiniProgramSendsTheRequestToWeChatWhichIsNotInstalled() throws Exception {
        List<String> out = page("android.openWXMiniProgram [\"{\\\"userName\\\":\\\"gh_1\\\",\\\"path\\\":\\\"pages/index\\\"}\",\"cb\"]");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("error") || l.startsWith("start activity")));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
    }
}
