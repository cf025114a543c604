/*
 * Tests the app's two share sheets by driving it through HostRunner text steps and comparing the
 * lines it prints. Each test boots the app with a ShareSDK privacy-consent answer and a set of
 * installed client packages. It opens a sheet through a native-module call, an RN view command or
 * a page-bridge call, clicks a row by its view id, and checks the started intent, JS events,
 * toasts, and that the sheet closed. The last test calls ShareDialog's error callback directly
 * with four causes and checks which toast each one produces.
 */
package com.rallevel.yzy.widget;

import android.app.Dialog;

import com.mob.MobSDK;
import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The WeShop share sheet (WeShopModule, RNWebView) and the H5 share sheet (ShareDialog + ShareAction). */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetsTest {

    /**
     * The JSON map is deliberately left unclosed: a test appends IDS, WECOM or neither and then
     * ends it with "}]", so ARTICLE + "}]" is an article with no ids and no WeCom fields.
     */
    private static final String ARTICLE = "view RNWebView sharePress [{\"url\":\"https://e.com/a\",\"shareTag\":true,"
            + "\"shareTitle\":\"文章\",\"shareUrl\":\"https://e.com/a\"";
    /**
     * These two ids are what the article event reports to JS; with them absent, no event line is
     * printed.
     */
    private static final String IDS = ",\"shareArticleId\":\"A1\",\"cmsContentId\":\"C9\"";
    /**
     * These reappear in the started WeCom intent as agentId=7, schema=ww1 and appId=corp.
     */
    private static final String WECOM = ",\"agentId\":\"7\",\"corpId\":\"corp\",\"schema\":\"ww1\"";
    /**
     * First argument is the share bean as an escaped JSON string; the second is the name
     * "onShare".
     */
    private static final String H5_SHARE = "android.shareManage [\"{\\\"shareUrl\\\":\\\"https://e.com/s\\\",\\\"logoUrl\\\":"
            + "\\\"https://e.com/l.png\\\",\\\"shareTitle\\\":\\\"标题\\\",\\\"shareMessage\\\":\\\"消息\\\"}\", \"onShare\"]";

    /**
     * Consent goes to MobSDK right after boot so it is in force before any sheet opens. Each
     * client is installed as a package before the sheet is built, and the sheet lists rows only
     * for installed clients.
     */
    private static HostRunner boot(boolean consent, String... clients) throws Exception {
        HostRunner host = new HostRunner().boot();
        MobSDK.submitPolicyGrantResult(consent);
        for (String client : clients) host.step("install " + client);
        return host;
    }

    /**
     * Output is cleared first so the result holds only these steps' lines. Echo lines and "dialog
     * closed: " lines are dropped, so a click that shares and closes the sheet yields just "start
     * activity: ..."; closing is checked through sheetOpen instead.
     */
    private static String run(HostRunner host, String... steps) throws Exception {
        host.out.clear();
        for (String step : steps) host.step(step);
        host.out.removeIf(line -> line.startsWith("> ") || line.startsWith("dialog closed: "));
        return String.join("\n", host.out);
    }

    /**
     * Reads the dialog Robolectric recorded last, so a dialog must already have been shown in this
     * test.
     */
    private static boolean sheetOpen() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void posterSheetHidesQqRowsAndSharesTheImageToWeChatAndWeCom() throws Exception {
        // No QQ package is installed, so the expected row list has no QQ rows.
        HostRunner host = boot(true, "com.tencent.mm", "com.tencent.wework");
        File poster = File.createTempFile("poster", ".png");
        host.step("insert content://media/external/images/media {\"_data\":\"" + poster + "\"}");
        // "resolve: null" is the module's promise settling, printed before the dialog report.
        assertEquals("resolve: null\ndialog: Dialog [微信好友, 朋友圈, 企业微信, 取消]",
                run(host, "WeShopModule.openShareDailog [\"content://media/external/images/media/1\"]"));
        assertEquals("start activity: android.intent.action.SEND android.intent.extra.STREAM=file://" + poster,
                run(host, "click ll_share_Wechat"));
        assertFalse(sheetOpen());
        // Only the click's output is checked; the opening call's lines are discarded.
        run(host, "WeShopModule.openShareDailog2 [{\"posterUrl\":\"content://media/external/images/media/1\"" + WECOM + "}]");
        assertEquals("start activity: android.intent.action.SEND appPkg=com.rallevel.yzy agentId=7 schema=ww1 appName=移动助手 "
                + "appId=corp android.intent.extra.STREAM=file://" + poster + " android.intent.extra.TITLE=imgName", run(host, "click ll_share_workWx"));
        assertFalse(sheetOpen());
    }

    @Test
    public void articleRowsShareThroughTheirPlatformAndReportTheArticleToJs() throws Exception {
        HostRunner host = boot(true, "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.wework");
        String event = "event WESHOP_SHARE_ARTICLE_EVENT {\"shareArticleId\":\"A1\",\"cmsContentId\":\"C9\"}";
        // The sheet is reopened on every pass because each row click closes it.
        for (String row : new String[]{"ll_share_Wechat", "ll_share_wfriends", "ll_share_qq", "ll_share_qqroom", "ll_share_workWx"}) {
            assertTrue(run(host, ARTICLE + IDS + WECOM + "}]").startsWith("dialog: Dialog [微信好友, 朋友圈, QQ, QQ空间, 企业微信, 取消]"));
            String out = run(host, "click " + row);
            assertTrue(row + ": " + out, out.startsWith(event + "\nstart activity: android.intent.action.SEND"));
            // The WeCom row carries the agentId from WECOM; every other row sends a text extra
            // ending with the article url on its own line.
            assertTrue(row + ": " + out, out.contains(row.equals("ll_share_workWx") ? "agentId=7" : "TEXT=点击查看更多\nhttps://e.com/a"));
            assertFalse(sheetOpen());
        }
        run(host, ARTICLE + IDS + WECOM + "}]");
        // Cancel prints nothing: no event, no intent, and the close line is filtered out by run.
        assertEquals("", run(host, "click sharedialog_cancel"));
        assertFalse(sheetOpen());
    }

    @Test
    public void articleWithoutIdsSendsNoEventAndWeComWithoutSchemaIsRefused() throws Exception {
        HostRunner host = boot(true, "com.tencent.mm", "com.tencent.wework");
        run(host, ARTICLE + "}]");
        // With IDS left out, the intent is the first line and no event line precedes it.
        assertTrue(run(host, "click ll_share_Wechat").startsWith("start activity: android.intent.action.SEND"));
        run(host, ARTICLE + "}]");
        // With WECOM left out, the WeCom row shows a toast and starts no activity.
        assertEquals("toast: 获取企业微信schema为空，请稍后再试", run(host, "click ll_share_workWx"));
    }

    @Test
    public void h5SheetSharesTheShareBeanOnEveryRowAndClosesWithItsResult() throws Exception {
        HostRunner host = boot(true, "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
        host.step("view RNWebView load [{\"url\":\"https://e.com/rn\"}]"); // an RN page under the screen: the calls go to the screen's page
        // WebViewActivity now covers the RN screen, so the page call below reaches that activity's
        // WebView and not the RN one.
        host.step("open com.rallevel.yzy.web.activity.WebViewActivity {\"linkURL\":\"https://e.com/page\"}");
        for (String row : new String[]{"llWechatmoments", "llWechat", "llWB", "llQQ", "llQZone"}) {
            assertEquals("dialog: Dialog [朋友圈, 微信好友, 新浪微博, QQ, QQ空间]", run(host, H5_SHARE));
            // The first argument, row, is only the assertion message; every row is expected to
            // produce the same intent and toast.
            assertEquals(row, "start activity: android.intent.action.SEND android.intent.extra.SUBJECT=标题 android.intent.extra.TEXT=消息\n"
                    + "https://e.com/s android.intent.extra.STREAM=https://e.com/l.png\ntoast: 分享成功", run(host, "click " + row));
            assertFalse(sheetOpen());
        }
        run(host, H5_SHARE);
        run(host, "click imgCancel");
        assertFalse(sheetOpen());
        // without the privacy consent ShareSDK reports an error
        MobSDK.submitPolicyGrantResult(false);
        run(host, H5_SHARE);
        assertTrue(run(host, "click llWechat").contains("toast: 分享失败"));
        assertFalse(sheetOpen());
    }

    @Test
    public void h5SheetErrorToastsTheMessageOfItsCause() throws Exception {
        // No client is installed; the sheet is built directly instead of through a call.
        HostRunner host = boot(true);
        Platform wechat = new Wechat();
        String[] toasts = new String[4];
        Throwable[] causes = {new WechatClientNotExistException(), new WechatTimelineNotSupportedException(),
                new Throwable("prevent duplicate publication"), new Throwable("other")};
        int[] completes = new int[2];
        for (int i = 0; i < causes.length; i++) {
            ShareDialog sheet = new ShareDialog(host.top(), new ShareDialog.IListener() {
                public void onComplete() {
                    completes[0]++;
                }

                public void onError() {
                    completes[1]++;
                }
            }, true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No share bean is set; only the error path runs.
            sheet.setData(null);
            host.out.clear();
            sheet.onError(wechat, Platform.ACTION_SHARE, causes[i]);
            // Advances the main looper so the posted toast and dismissal run and settle reports
            // them.
            host.step("wait 10");
            // Index 0 is the "> wait 10" echo. Settle prints toasts before dialogs, so index 1 is
            // the toast.
            toasts[i] = host.out.get(1);
            assertFalse(dialog.isShowing());
        }
        // The two client-exception causes share one message, the cause whose message is "prevent
        // duplicate publication" gets its own, and any other cause gets the generic one.
        assertEquals(List.of("toast: 未安装微信或微信版本过低，无法分享", "toast: 未安装微信或微信版本过低，无法分享",
                "toast: 内容重复，请勿重复发布", "toast: 分享失败"), List.of(toasts));
        // Each of the four errors reached onError and none reached onComplete.
        assertEquals(0, completes[0]);
        assertEquals(4, completes[1]);
    }
}
