package com.rallevel.yzy.react.module.web;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RN view "RNWebView": its commands, its page and the view events it sends to RN. */
@RunWith(RobolectricTestRunner.class)
public class RNWebViewTest {
    private static final String A = "https://example.com/a.html";
    private HostRunner host;

    private void load() throws Exception {
        host = new HostRunner().boot();
        host.step("view RNWebView load [{\"url\":\"" + A + "\"}]");
    }

    private List<String> viewEvents() {
        return host.out.stream().filter(l -> l.startsWith("view event")).collect(Collectors.toList());
    }

    private boolean errorPageShown() {
        return find(host.top().getWindow().getDecorView()).findViewById(R.id.webview_erorrpage_relay).getVisibility() == View.VISIBLE;
    }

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
        host.step("android.closeWebview [\"{}\",\"cb\"]");
        host.step("wait 100");
        assertEquals("view event " + find(host.top().getWindow().getDecorView()).getId() + " onClose {}", viewEvents().get(0));
    }

    @Test
    public void loadDelayKeepsTheTagWithoutLoading() throws Exception {
        host = new HostRunner().boot();
        host.step("view RNWebView loadDelay [{\"url\":\"" + A + "\"}]");
        host.step("android.openRN [\"{\\\"page\\\":\\\"Home\\\"}\",\"cb\"]");
        host.step("wait 100");
        assertEquals("view event 1 onOpenRN {\"data\":\"{\\\"page\\\":\\\"Home\\\"}\"}", viewEvents().get(0));
        assertFalse(host.out.stream().anyMatch(l -> l.startsWith("page:")));
    }

    @Test
    public void reLoadReloadsThePageOrLoadsTheGivenUrl() throws Exception {
        load();
        host.step("view RNWebView reLoad []");
        host.step("view RNWebView reLoad [\"https://example.com/c.html\"]");
        List<String> tail = host.out.subList(host.out.size() - 4, host.out.size());
        assertEquals("reload: " + A, tail.get(1));
        assertEquals("page: https://example.com/c.html", tail.get(3));
    }

    @Test
    public void callBackCallsThePageFunctionWithTheJson() throws Exception {
        load();
        host.step("view RNWebView callBack [\"onData\",{\"name\":\"x\"}]");
        host.step("wait 100");
        assertTrue(host.out.contains("js: javascript:onData(\"{\\\"name\\\":\\\"x\\\"}\")"));
    }

    @Test
    public void backPressGoesBackInThePageFirstThenClosesOrGoesBackInRN() throws Exception {
        load();
        host.step("page start");
        host.step("page link https://example.com/b.html");
        host.step("page start");
        host.step("page error");
        assertTrue(errorPageShown());
        host.step("view RNWebView backPress [true]");
        assertTrue(host.out.contains("back: " + A));
        assertFalse(errorPageShown());
        assertTrue(viewEvents().isEmpty());
        host.step("view RNWebView backPress [true]");
        host.step("view RNWebView backPress [false]");
        host.step("view RNWebView backPress []");
        assertEquals(java.util.Arrays.asList("view event 1 onClose {}", "view event 1 onBack {}", "view event 1 onClose {}"), viewEvents());
    }

    @Test
    public void sharePressSharesWithTheShareDataOnlyWhenShareTag() throws Exception {
        load();
        host.step("view RNWebView sharePress [{\"url\":\"" + A + "\",\"shareTag\":true,\"shareTitle\":\"T\","
                + "\"shareUrl\":\"https://example.com/s\",\"shareArticleId\":\"A1\",\"cmsContentId\":\"C1\"}]");
        assertTrue(host.out.contains("dialog: Dialog [微信好友, 朋友圈, QQ, QQ空间, 企业微信, 取消]"));
        host.step("click ll_share_Wechat");
        assertTrue(host.out.contains("event WESHOP_SHARE_ARTICLE_EVENT {\"shareArticleId\":\"A1\",\"cmsContentId\":\"C1\"}"));
        int size = host.out.size();
        host.step("view RNWebView sharePress [{\"url\":\"" + A + "\",\"shareTitle\":\"T\"}]");
        assertEquals(java.util.Arrays.asList("toast: 不可分享"), host.out.subList(size + 1, host.out.size()));
    }

    @Test
    public void pageShowsTheLoadingDialogWhileLoading() throws Exception {
        load();
        host.step("page start");
        assertTrue(host.out.contains("dialog: Dialog [加载中...]"));
        host.step("page finish");
        assertEquals("dialog closed: Dialog", host.out.get(host.out.size() - 1));
    }

    @Test
    public void errorPageShowsOnMainFrameErrorOrErrorTitleAndGoesOnReloadOrLink() throws Exception {
        load();
        host.step("page title 首页");
        assertFalse(errorPageShown());
        host.step("page error");
        assertTrue(errorPageShown());
        host.step("click webview_erorrpage_reload");
        assertFalse(errorPageShown());
        assertEquals("reload: " + A, host.out.get(host.out.size() - 1));
        host.step("page title 网页无法打开");
        assertTrue(errorPageShown());
        host.step("page link https://example.com/b.html");
        assertFalse(errorPageShown());
        assertEquals("page: https://example.com/b.html", host.out.get(host.out.size() - 1));
    }

    @Test
    public void telLinksDialAfterThePermissionAndMailtoLinksOpenMail() throws Exception {
        load();
        host.step("page link tel:10086");
        host.step("page link mailto:help@example.com");
        assertTrue(host.out.contains("start activity: android.intent.action.DIAL tel:10086"));
        assertTrue(host.out.stream().anyMatch(l -> l.startsWith("start activity: android.intent.action.SENDTO mailto:help@example.com")));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        int size = host.out.size();
        host.step("page link tel:10010");
        assertTrue(host.out.get(size + 1).startsWith("popup: PermissionPopWindow [权限申请, 移动助手将在您联系客户时使用您的拨号权限"));
        host.step("click tv_cancel");
        assertFalse(host.out.stream().anyMatch(l -> l.startsWith("start activity") && l.contains("tel:10010")));
    }
}
