/*
 * A React Native view that inflates rn_webview_layout, which holds a WebView and an error panel
 * with a reload button. The constructor configures them in a fixed order: it inflates the views,
 * then sets up the WebView and a WebViewHolder, then applies a StrictMode policy. The holder then
 * handles loading indicators, closing, phone and mail links, and JavaScript callbacks. Callers
 * drive the view through load or loadDelay, reLoad, callBack, backPress and sharePress. The two
 * client classes show the error panel on main-frame load errors or on error page titles, and hide
 * it again when navigating. Detaching from the window releases the holder.
 */
package com.rallevel.yzy.react.module.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.R;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.utils.CommUtil;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.WeShopShareDialog;

/**
 * Only the reload button in the error panel registers this class as its click listener.
 */
public class RNWebView extends LinearLayout implements View.OnClickListener{
    private WebView mWebView;
    private WebViewHolder webViewHolder;
    /**
     * Error panel. It is shown on load errors and error titles, and hidden on back navigation, on
     * reload clicks and when a link is followed.
     */
    private LinearLayout erorrpageRelay;

    /**
     * reactContext becomes the view context used for inflation. The application context is only
     * passed on to the holder.
     */
    public RNWebView(ReactApplicationContext context, ThemedReactContext reactContext) {
        super(reactContext);
        init(context, reactContext);
    }

    /**
     * initView must run first, because initWebView works on the mWebView it finds.
     */
    private void init(ReactApplicationContext context, ThemedReactContext reactContext) {
        initView(reactContext);
        initWebView(context, reactContext);
        initPhotoError();
    }

    private void initView(ThemedReactContext reactContext) {
        LayoutInflater inflater = LayoutInflater.from(reactContext);
        View view = inflater.inflate(R.layout.rn_webview_layout, this);
        mWebView = (WebView) view.findViewById(R.id.webview_view);
        erorrpageRelay = (LinearLayout) view.findViewById(R.id.webview_erorrpage_relay);
        TextView erorrpageReload = (TextView) view.findViewById(R.id.webview_erorrpage_reload);
        erorrpageReload.setOnClickListener(this);
    }

    private void initWebView(ReactApplicationContext context, ThemedReactContext reactContext) {
        WebViewUtils.initWebView(mWebView);
        webViewHolder = new WebViewHolder(context, reactContext, mWebView);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * The holder records this view's id before loading. The cookie is written for the host that
     * CommUtil.getHost takes from the load URL.
     */
    public void load(WebParamsBean webParams) {
        webViewHolder.setRootId(getId());
        Logger.d("WebParamsBean：" + webParams.toString());
        String url = webParams.getLoadurl();
        JSHookAop.loadUrl(mWebView, url);
        mWebView.loadUrl(url);

        String host = CommUtil.getHost(webParams.getLoadurl());
        String token = "";
        String coo = "JwtToken=" + token;
        synCookies(getContext(), host, coo);
    }

    /**
     * Same id and cookie setup as load, but no URL is loaded. A later reLoad(url) performs the
     * load.
     */
    public void loadDelay(WebParamsBean webParams) {
        webViewHolder.setRootId(getId());

        Logger.d("WebParamsBean：" + webParams.toString());

        String host = CommUtil.getHost(webParams.getLoadurl());
        String token = "";
        String coo = "JwtToken=" + token;
        synCookies(getContext(), host, coo);
    }

    public void reLoad() {
        mWebView.reload();
    }

    public void reLoad(String url) {
        Logger.d("--------reLoad------:" + url);
        JSHookAop.loadUrl(mWebView, url);
        mWebView.loadUrl(url);
    }

    /**
     * Passes cb and object to the holder unchanged.
     */
    public <T> void callBack(final String cb, T object) {
        webViewHolder.sendJsonBeanToJs(cb, object);
    }

    /**
     * WebView history is used first, and the error panel is hidden because going back leaves the
     * failed page. With no history, isRNKey chooses between closing the page and the holder's back
     * handling.
     */
    public void backPress(boolean isRNKey) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            erorrpageRelay.setVisibility(GONE);
        } else {
            if (isRNKey) {
                webViewHolder.closeWebview();
            } else {
                webViewHolder.backWebview();
            }
        }
    }

    /**
     * The share dialog opens only when loadSharetag is true. Otherwise a toast says sharing is not
     * allowed.
     */
    public void sharePress(WebParamsBean shareParams) {
        Logger.d("shareParams:" + shareParams);
        if (shareParams.isLoadSharetag()) {
            WeShopShareDialog dialog = new WeShopShareDialog(getContext());
            dialog.setVisible(true, true, true, true);
            dialog.setData(shareParams.getShareTitle(), shareParams.getLoadContent(), shareParams.getLoadImagurl(),
                    shareParams.getShareUrl(), shareParams.getShareArticleId(), shareParams.getCmsContentId(),
                    shareParams.getAgentId(), shareParams.getCorpId(), shareParams.getSchema());
        } else {
            ToastUtil.showToast(getContext(), "不可分享");
        }
    }

    /**
     * context is not used, and url receives a host from load and loadDelay. flush writes the
     * cookie store to persistent storage right away.
     */
    public void synCookies(Context context, String url, String cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookies);
        cookieManager.flush();
    }

    @Override
    public void onClick(View v) {
        // Only the reload button acts. Analytics tracking below runs for every click.
        if (v.getId() == R.id.webview_erorrpage_reload) {
            erorrpageRelay.setVisibility(GONE);
            mWebView.reload();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.d("onProgressChanged", "newProgress====>" + newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        }

        // For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return true;
        }

        // Called by name by old WebViews (not in the public SDK), so no @Override.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("onReceivedTitle", "onReceivedTitle====>" + title);
            // The match is case-sensitive: a title containing "Error", or the Chinese phrase for a
            // page that cannot be opened, shows the panel, while "error" does not.
            if (title.contains("Error") || title.contains("网页无法打开")) {
                Log.d("contains", "onReceivedTitle====>" + title);
                erorrpageRelay.setVisibility(VISIBLE);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the WebView gives no hit-test result, a non-empty URL is dropped and nothing
            // loads.
            WebView.HitTestResult hit = mWebView.getHitTestResult();
            if (!TextUtils.isEmpty(url) && hit == null) {
                return true;
            } else {
                erorrpageRelay.setVisibility(GONE);
                Logger.d("shouldOverrideUrlLoading url====>" + url);
                // tel: and mailto: links go to the holder. Any other URL is loaded in this same
                // WebView. true is returned on every path, so the WebView never loads a link by
                // itself.
                if (url != null && url.startsWith("tel:")) {
                    webViewHolder.call(url);
                } else if (url != null && url.startsWith("mailto:")) {
                    webViewHolder.openEmail(url);
                } else {
                    JSHookAop.loadUrl(view, url);
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("onReceivedError", "6.6.0以下执行====>" + errorCode);
            // On API 23 and above the request-based overload below handles errors. Below 23 only
            // this overload is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            } else {
                erorrpageRelay.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures show the panel. A failed image or script request leaves the
            // page as it is.
            if (request.isForMainFrame()) {
                Logger.d("request.isForMainFrame():" + error.getDescription() + " code:" + error.getErrorCode());

                erorrpageRelay.setVisibility(VISIBLE);

            }


        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // The holder shows loading on each page start and dismisses it in onPageFinished.
            webViewHolder.showLoading();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            webViewHolder.dismissLoading();
        }

    }

    /**
     * Only called from onDetachedFromWindow.
     */
    private void onDestroy() {
        webViewHolder.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("-------onDetachedFromWindow----------");
        onDestroy();
    }

    @Override
    public void requestLayout() {
        /*
         * 按当前尺寸立即重新测量并布局
         */
        super.requestLayout();
        // With a positive size, the view is measured at exactly its current width and height and
        // laid out at its current bounds right away. Example: a 1080×600 view at left 0, top 200
        // is laid out to (0, 200, 1080, 800). A zero size only gets the normal request.
        final int width = getWidth();
        final int height = getHeight();
        if (width > 0 && height > 0) {
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
            layout(getLeft(),
                    getTop(),
                    getLeft() + getWidth(),
                    getTop() + getHeight()
            );
        }
    }

    /**
     * 设置空的 VmPolicy，避免向外部应用传递 file:// Uri 时抛出 FileUriExposedException
     */
    private void initPhotoError() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // setVmPolicy replaces the policy for the whole process, not only for this view.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

}
