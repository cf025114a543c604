/*
 * Shows a web page described by a JSON "data" extra, with the title from that JSON in the title
 * bar. Page start and finish toggle the loading indicator, downloads are handed to an external
 * app, and the back key closes the screen. When the initial URL equals the help page constant, a
 * script hiding the page's bottom element is injected on every resource load.
 */
package com.rallevel.yzy.web.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.JsonUtils;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.bean.OtherWebBean;
import com.rallevel.yzy.web.bridge.BaseJSInterface;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.title.TitleView;

import io.reactivex.disposables.Disposable;

/**
 * <p>
 * WebView 相关跳转
 * </p>
 */
public class OtherWebActivity extends BaseActivity {


    private Disposable mSub;

    private WebView mOtherWebView;
    String TAG = "OtherWebActivity";
    private final String helpPage = "http://help.example/";
    private boolean isHelp = false;
    /**
     * Sets the height of the first element with class "bottom" to 0; if no such element exists
     * yet, the script throws in the page.
     */
    private String jsCode = "var ad = document.getElementsByClassName(\"bottom\")[0];\n" +
            "ad.style.height = 0;";

    @Override
    public void init() {
        TitleView titleView = (TitleView) findViewById(R.id.titleBar);
        mOtherWebView = (WebView) findViewById(R.id.otherWebView);
        // The launching intent must carry extras, because getExtras returns null otherwise and
        // this line throws.
        String data = this.getIntent().getExtras().getString("data");
        Logger.d(TAG, "data = " + data);
        // The WebView returned by the helper replaces the field, so the later settings apply to
        // that instance.
        mOtherWebView = WebViewUtils.initWebView(mOtherWebView);
        mOtherWebView.setDownloadListener(new yzgDownloadListener());
        mOtherWebView.getSettings().setSupportZoom(true); //显示放大缩小
        mOtherWebView.getSettings().setBuiltInZoomControls(true);
        if (!CommonUtils.isEmpty(data)) {
            OtherWebBean otherWebBean = JsonUtils.object(data, OtherWebBean.class);
            if (!CommonUtils.isEmpty(otherWebBean.getTitle())) {
                titleView.setmCenterDesc(otherWebBean.getTitle());
            }
            if (!CommonUtils.isEmpty(otherWebBean.getUrl())) {
                // isHelp is decided from the initial URL only, so navigation inside the page keeps
                // the same flag.
                if (otherWebBean.getUrl().equals(helpPage)) {
                    isHelp = true;
                } else {
                    isHelp = false;
                }
                // The analytics hook and the real load both receive the same URL.
                JSHookAop.loadUrl(mOtherWebView, otherWebBean.getUrl());
                mOtherWebView.loadUrl(otherWebBean.getUrl());
            }
        }
        mOtherWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完
                super.onPageFinished(view, url);
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The script is reapplied on every resource load, not just once after the page
                // finishes.
                if (isHelp) {
                    JSHookAop.loadUrl(mOtherWebView, "javascript:" + jsCode);
                    mOtherWebView.loadUrl("javascript:" + jsCode);
                }
            }
        });
        // Page scripts reach BaseJSInterface through the global name "android".
        mOtherWebView.addJavascriptInterface(new BaseJSInterface(OtherWebActivity.this, mOtherWebView), "android");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity instead of stepping back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getData() {

    }

    @Override
    public int layoutId() {
        return R.layout.activity_other_web;
    }

    class yzgDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not fetched here; the URL goes to whichever app handles ACTION_VIEW,
            // with a toast when none does.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(OtherWebActivity.this, "无法打开该链接");
            }
        }
    }
}
