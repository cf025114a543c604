/*
 * Connects a WebView's page scripts to the React Native side and to the host activity. The
 * constructor registers a JSInterface under the name "android" and attaches this holder to it, so
 * requests from the page arrive at the WebViewView methods here. Close, back, re-login,
 * open-new-web-view and open-RN requests become events sent through the UIManager's
 * EventDispatcher, tagged with rootId, so setRootId must run before they reach the right
 * component. Loader show and hide go through a main-looper Handler so a hide can be delayed and
 * cancelled. Clipboard, dialing, email and mini-program launch act on the activity directly.
 */
package com.rallevel.yzy.react.module.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.react.module.web.event.BackEvent;
import com.rallevel.yzy.react.module.web.event.CloseEvent;
import com.rallevel.yzy.react.module.web.event.OpenNewWebViewEvent;
import com.rallevel.yzy.react.module.web.event.OpenRNEvent;
import com.rallevel.yzy.react.module.web.event.ReLoginEvent;
import com.rallevel.yzy.react.module.web.module.MediaPlayer;
import com.rallevel.yzy.utils.PermissionCallback;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.utils.XPermissionUtils;

public class WebViewHolder implements WebViewView {
    private BaseActivity mActivity;
    private EventDispatcher mEventDispatcher;
    private WebView mWebView;
    private ReactApplicationContext mReactApplicationContext;
    /**
     * Every dispatched event in this class is tagged with this view tag; it stays 0 until
     * setRootId is called.
     */
    private int rootId;
    private JSInterface mJsInterface;
    private String subtitle;
    private MediaPlayer mediaPlayer;

    public WebViewHolder(ReactApplicationContext reactApplicationContext, ThemedReactContext reactContext, WebView webView) {
        this.mWebView = webView;
        this.mReactApplicationContext = reactApplicationContext;
        // The cast throws ClassCastException when the current activity is not a BaseActivity; a
        // null activity passes the cast, and only the loader Handler checks for it.
        this.mActivity = (BaseActivity) reactContext.getCurrentActivity();
        this.mJsInterface = new JSInterface(reactContext, mWebView);
        this.mJsInterface.attachView(this);
        // The interface is attached to this holder before it is exposed, so the first script call
        // from the page already has a view to call back into.
        mWebView.addJavascriptInterface(mJsInterface, "android");
        // Events go through the UIManager's dispatcher so React Native can route them by view tag
        // to the matching JS component.
        mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        initHandler(reactApplicationContext);
    }

    /**
     * Call this before any event-dispatching method, otherwise events carry tag 0.
     */
    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    private int getId() {
        return rootId;
    }

    /**
     * Pass-through to JSInterface; getUserInfo uses the same path with the stored user bean.
     */
    public <T> void sendJsonBeanToJs(String fnName, T bean) {
        mJsInterface.sendJsonBeanToJs(fnName, bean);
    }

    @Override
    public void closeWebview() {
        mEventDispatcher.dispatchEvent(new CloseEvent(getId()));
    }

    @Override
    public void getUserInfo(String fName) {
        // Replies with the user bean held by PreferencesHelper, under the callback name the page
        // supplied.
        mJsInterface.sendJsonBeanToJs(fName, PreferencesHelper.getInstance().getUserBean());
    }

    @Override
    public void reLogin(String fnName) {
        // fnName is not used; only an event carrying the view tag is sent.
        mEventDispatcher.dispatchEvent(new ReLoginEvent(getId()));
    }

    @Override
    public void openNewWebView(String data) {
        // data travels in the event unchanged; nothing here parses it.
        mEventDispatcher.dispatchEvent(new OpenNewWebViewEvent(getId(), data));
    }

    public void backWebview() {
        mEventDispatcher.dispatchEvent(new BackEvent(getId()));
    }

    @Override
    public void showContentLayout() {

    }

    @Override
    public void showErrorLayout() {

    }

    @Override
    public void showEmptyLayout() {

    }

    /**
     * SHOW and HIDDEN are message codes for this Handler, not view states.
     */
    private Handler mHandler;
    private final int SHOW = 0;
    private final int HIDDEN = 1;

    private void initHandler(ReactApplicationContext reactApplicationContext) {
        // Bound to the main looper, so every message, including the delayed hide, is handled on
        // the UI thread.
        mHandler = new Handler(reactApplicationContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOW:
                        // The activity may have finished during the hide delay; its loading UI is
                        // then left alone.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            mActivity.runOnUiThread(() -> mActivity.showLoading());
                        }
                        break;
                    case HIDDEN:
                        if (mActivity != null && !mActivity.isFinishing()) {
                            mActivity.runOnUiThread(() -> mActivity.dismissLoading());
                        }
                        break;
                    default:
                }
            }
        };
    }

    @Override
    public void openLoader() {
        if (mHandler != null) {
            // A hide still pending from closeLoader would dismiss the loader of the new load.
            mHandler.removeMessages(HIDDEN);
            mHandler.sendEmptyMessage(SHOW);
        }
    }

    @Override
    public void closeLoader() {
        if (mHandler != null) {
            // Removing the pending hide restarts the 300 ms window, so a burst of closeLoader
            // calls gives one dismissal 300 ms after the last: calls at t=0 and t=200 ms dismiss
            // at t=500 ms.
            mHandler.removeMessages(HIDDEN);
            mHandler.sendEmptyMessageDelayed(HIDDEN, 300);
        }
    }

    public void call(String tel) {
        XPermissionUtils.requestCallPhonePermission(mActivity, new PermissionCallback() {
            @Override
            public void agree() {
                // tel must already be a URI such as "tel:123"; ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
                mActivity.startActivity(intent);
            }

            @Override
            public void disagree() {

            }
        });
    }

    @Override
    public void clipboard(String data, String fnName) {
        try {
            String urls;
            // Every double quote is removed, e.g. "\"abc\"" becomes abc; the contains check only
            // skips the regex when there are none. fnName is not used.
            if (data.contains("\"")) {
                urls = data.replaceAll("\"", "");
            } else {
                urls = data;
            }
            // A null data throws inside the try and is reported through the failure toast instead
            // of the success one.
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", urls));
            ToastUtil.showToast(mActivity, "链接复制到剪切板成功");
        } catch (Exception error) {
            ToastUtil.showToast(mActivity, "链接复制到剪切板失败，请稍后重试");
        }
    }

    @Override
    public void openWXMiniProgram(WXMiniProgramBean wxMiniProgramBean) {
        // A null bean is ignored with no feedback to the page.
        if (wxMiniProgramBean != null) {
            Logger.d("openWXMiniProgram  path===>" + wxMiniProgramBean.getPath());
            Logger.d("openWXMiniProgram  userName===>" + wxMiniProgramBean.getUserName());
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wxMiniProgramBean.getUserName();
            req.path = wxMiniProgramBean.getPath();
            // Always launches the release build of the mini program; userName and path come
            // straight from the bean.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }
    }

    @Override
    public void openRN(String fnName, String data) {
        // fnName is not used; only data travels in the event.
        mEventDispatcher.dispatchEvent(new OpenRNEvent(getId(), data));
    }

    /**
     * Unlike openLoader, this acts on the activity at once on the caller's thread, with no delay,
     * finishing check or null check.
     */
    @Override
    public void showLoading() {
        mActivity.showLoading();
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoading();
    }

    public void openEmail(String url) {
        // ACTION_SENDTO with a mailto: URI opens an email app with empty subject and body; with no
        // app to handle it, startActivity throws ActivityNotFoundException, which is not caught
        // here.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse(url));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        mActivity.startActivity(data);
    }

    /**
     * Only stops the media player when one is set; the web view and pending Handler messages are
     * left as they are.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
}
