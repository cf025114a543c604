/*
 * Connects a page's JavaScript to the host activity. Page scripts call these @JavascriptInterface
 * methods, and results go back by loading a "javascript:" URL that calls the function named by
 * fnName with one string argument. Work on the activity or WebView is posted to the main thread
 * through RxMainThreadUtils. This matters because bridge calls arrive on a WebView background
 * thread. Location, contacts and calendar requests are handed to listeners the host sets, and they
 * do nothing while no listener is set. openLoader and closeLoader share mLoaderTimer, which
 * dismisses the loader automatically after 15 seconds.
 */
package com.rallevel.yzy.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.bean.UserBean;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.rxjava.RxMainThreadUtils;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.JsonUtils;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.activity.OtherWebActivity;
import com.rallevel.yzy.web.activity.ReadPdfActivity;
import com.rallevel.yzy.web.bean.JSVersionBean;
import com.rallevel.yzy.web.utils.NetWorkTypeUtils;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BaseJSInterface {

    /**
     * openLoader and closeLoader cast this to BaseActivity, so pages that use the loader need a
     * host activity of that type, or the cast throws.
     */
    protected Activity mActivity;
    protected WebView mWebView;
    /**
     * Pending auto-dismiss subscription from the latest openLoader. Each new openLoader disposes
     * and replaces it, so at most one timer is live.
     */
    private Disposable mLoaderTimer;
    String TAG = "BaseJSInterface";

    public BaseJSInterface(Activity activity, WebView webview) {
        mActivity = activity;
        mWebView = webview;
        // init runs inside the constructor, so a subclass override runs before that subclass's own
        // field initializers have run.
        init();
    }

    public void init() {
    }

    /**
     * 获取web的请求BaseUrl
     */
    @JavascriptInterface
    public void getEnvHost(String data, String fnName) {
        Logger.d("getEnvHost  data = " + data + ",fnName = " + fnName);
        String baseUrl = PreferencesHelper.getInstance().getMerchantBaseUrl();
        // Drops the last character of the stored URL, for example "abc/" becomes "abc". A
        // non-empty stored value is expected, because substring(0, -1) throws.
        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        sendInfoToJs(fnName, baseUrl);
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String data, String fnName) {
        Logger.d("getUserInfo  data = " + data + ",fnName = " + fnName);
        UserBean bean = PreferencesHelper.getInstance().getUserBean();
        Logger.d("getUserInfo userBean = " + bean.toString());
        sendJsonToJs(fnName, bean);
    }

    /**
     * 跳转到其他webview 界面
     */
    @JavascriptInterface
    public void loadUrl(final String data, String fnName) {
        Logger.d(TAG, "openWebView  data = " + data + ",fnName = " + fnName);
        // The raw data string goes unchanged into the "data" extra, and OtherWebActivity
        // interprets it. The activity must be started on the main thread.
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            CommonUtils.changeActivity(mActivity, OtherWebActivity.class, bundle);
        });
    }

    /**
     * 关闭当前webview 窗口
     */
    @JavascriptInterface
    public void closeWebview(String data, String fnName) {
        Logger.d(TAG, "closeWebView  data = " + data + ",fnName = " + fnName);
        RxMainThreadUtils.getDefault().toMainThread(o -> mActivity.finish());
    }

    /**
     * 打开加载框
     */
    @JavascriptInterface
    public void openLoader(final String data, String fnName) {
        Logger.d(TAG, "openLoader");
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // Showing the dialog is skipped while the activity is finishing, but the timer below
            // is still armed.
            if (!mActivity.isFinishing()) {
                ((BaseActivity) mActivity).showLoading();
            }
            try {
                if (mLoaderTimer != null) {
                    mLoaderTimer.dispose();
                }
                // Fires once after 15 seconds and dismisses the loader on the main thread, so the
                // loader does not stay up if closeLoader never comes.
                mLoaderTimer = Observable
                        .timer(15, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> ((BaseActivity) mActivity).dismissLoading());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 关闭加载框
     */
    @JavascriptInterface
    public void closeLoader(String data, String fnName) {
        Logger.d(TAG, "closeLoader");
        // mLoaderTimer is not disposed here, so a pending timer still calls dismissLoading when it
        // fires.
        RxMainThreadUtils.getDefault().toMainThread(o -> ((BaseActivity) mActivity).dismissLoading());
    }

    /**
     * 获取版本号 info
     */
    @JavascriptInterface
    public void getVersion(String data, String fnName) {
        Logger.d(TAG, "getVersion  data = " + data + ",fnName = " + fnName);
        JSVersionBean versionBean = new JSVersionBean();
        // Concatenating with "" turns the numeric version code into a string before it is
        // serialized.
        versionBean.setVersionCode("" + WebViewUtils.getVersionCode(mActivity.getApplicationContext()));
        versionBean.setVersionName(WebViewUtils.getVersionName(mActivity.getApplicationContext()));
        sendJsonToJs(fnName, versionBean);
    }

    /**
     * 获取网络类型
     */
    @JavascriptInterface
    public void getNetWorkType(String data, String fnName) {
        Logger.d(TAG, "getNetworkType  data = " + data + ",fnName = " + fnName);
        // Any type other than wifi or the two mobile constants keeps this value. For example,
        // NETWORK_MOBILE_FAST reports "mobile".
        String netType = "unknow";
        switch (NetWorkTypeUtils.getNetworkType(mActivity.getApplicationContext())) {
            case NetWorkTypeUtils.NETWORK_WIFI:
                netType = "wifi";
                break;
            case NetWorkTypeUtils.NETWORK_MOBILE:
            case NetWorkTypeUtils.NETWORK_MOBILE_FAST:
                netType = "mobile";
                break;
            default:
                break;
        }
        sendInfoToJs(fnName, netType);
    }

    /**
     * 显示被点击的图片
     */
    @JavascriptInterface
    public void webPhotoBrowser(final String urls, int index) {
        Logger.d(TAG, "webPhotoBrowser ");
        Logger.d(TAG, "urls = " + urls);
        Logger.d(TAG, "index = " + index);

        // The start position comes from the "index" field inside the urls JSON, not from the index
        // argument.
        RxMainThreadUtils.getDefault().toMainThread(o -> showPicturesDialog(mActivity, urls));
    }

    /**
     * 显示被点击的pdf
     */
    @JavascriptInterface
    public void webPdfBrowser(final String data, int index) {
        Logger.d(TAG, "webPdfBrowser " + data);
        Logger.d(TAG, "urls = " + data);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            if (data != null) {
                // data must be a JSON object, and its "url" field becomes the LINK_URL extra. A
                // null data shows a toast instead.
                String pdfUrl = JSON.parseObject(data).getString("url");
                Intent intent = new Intent(mActivity, ReadPdfActivity.class);
                intent.putExtra(ReadPdfActivity.LINK_URL, pdfUrl);
                mActivity.startActivity(intent);
            } else {
                ToastUtil.showToast(mActivity, "文件不存在");
            }
        });
    }

    /**
     * Expects JSON such as {"imgUrls":["a","b"],"index":1}. It returns without showing anything
     * when the "imgUrls" key is missing or the array is empty. It builds a dialog, so callers here
     * run it on the main thread.
     */
    public static void showPicturesDialog(Context context, String jsonData){

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (!jsonObject.containsKey("imgUrls")) {
            return;
        }

        JSONArray ja = jsonObject.getJSONArray("imgUrls");
        int size = ja.size();
        if (size <= 0) {
            return;
        }

        List<String> imgUrls = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            imgUrls.add(ja.getString(i));
        }
        int index=0;
        if (jsonObject.containsKey("index")) {
            index = jsonObject.getInteger("index");
        }
        // A negative index is clamped to the first image, for example -3 becomes 0.
        if (index < 0) {
            index = 0;
        }

        ShowPicturesZoomDialog dialog = new ShowPicturesZoomDialog(context);
        dialog.showDialog(imgUrls, index);
    }

    /**
     * 显示被点击的图片
     */
    @JavascriptInterface
    public void webPhotoBrowser2(final String imgUrls, final String showUrl) {

        Logger.d(TAG, "webPhotoBrowser2 ");
        Logger.d(TAG, "imgUrls = " + imgUrls);
        Logger.d(TAG, "showUrl = " + showUrl);

        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // imgUrls is a comma-joined list, such as the one IMAGE_CLICK_JS builds with
            // Array.toString(). For "a.png,b.png" with showUrl "b.png", the index is 1. If showUrl
            // is not found, indexOf gives -1 and the dialog opens at 0.
            String[] urls = imgUrls.split(",");
            List<String> listUrls = new ArrayList<>();
            Collections.addAll(listUrls,urls);
            int index = listUrls.indexOf(showUrl);
            if (index < 0) {
                index = 0;
            }
            ShowPicturesZoomDialog dialog = new ShowPicturesZoomDialog(mActivity);
            dialog.showDialog(listUrls, index);
        });
    }

    /**
     * 页面加载完成后注入：点击图片时以页面全部图片调用 webPhotoBrowser2
     */
    public static final String IMAGE_CLICK_JS = "javascript:(function(){var androidObjs = document.getElementsByTagName(\"img\");" +
            " var androidImgUrls = new Array();" +
            "for(var i=0;i<androidObjs.length;i++) {" +
            "    androidImgUrls.push(androidObjs[i].src);" +
            "}  " +
            "for(var i=0;i<androidObjs.length;i++) {" +
            "    androidObjs[i].onclick=function() {" +
            "         window.android.webPhotoBrowser2(androidImgUrls.toString(), this.src);" +
            "    }" +
            "  }" +
            "})()";


    /**
     * 获取位置信息
     */
    @JavascriptInterface
    public void getLocationInfo(String data, final String fnName) {
        Logger.d("----------getLocationInfo------------");
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // Only the callback name is forwarded, so replying to the page is the listener's job.
            if (mGetLocationListener != null) {
                mGetLocationListener.getLocation(fnName);
            }
        });
    }

    private GetLocationListener mGetLocationListener;

    public interface GetLocationListener {
        void getLocation(String fnName);
    }

    public void setGetLocationListener(GetLocationListener listener) {
        this.mGetLocationListener = listener;
    }

    /**
     * 获取联系人
     */
    @JavascriptInterface
    public void getContacts(String data, String fnName) {
        // Unlike getLocationInfo, the listener is called directly on the bridge thread, not posted
        // to the main thread.
        if (mGetContactsListener != null) {
            mGetContactsListener.getContacts(fnName);
        }
    }

    private GetContactsListener mGetContactsListener;

    public interface GetContactsListener {
        void getContacts(String fnName);
    }

    public void setGetContactsListener(GetContactsListener listener) {
        this.mGetContactsListener = listener;
    }

    /**
     * 保存日程到日历
     */

    @JavascriptInterface
    public void saveScuduleToLocal(String data, String fnName) {
        if (mSaveScuduleToLocalInterface != null) {
            // The raw data string is passed along with the activity, so parsing it is left to the
            // listener.
            mSaveScuduleToLocalInterface.saveScudule(mActivity, data);
        }
    }

    /**
     * 定义接口
     */

    private SaveScuduleToLocalInterface mSaveScuduleToLocalInterface;

    public interface SaveScuduleToLocalInterface {
        void saveScudule(Context context, String data);
    }

    /**
     * 设置保存日历的事件
     */
    public void setSaveScuduleToLocalInterface(SaveScuduleToLocalInterface listener) {
        this.mSaveScuduleToLocalInterface = listener;
    }


    @JavascriptInterface
    public void sendMessage(final String data, String fnName) {
        Logger.d(TAG, "sendMessage ");
        Logger.d(TAG, "data = " + data);
        Logger.d(TAG, "fnName = " + fnName);
        // Removes every double quote so that a JSON-quoted number such as "\"123\"" becomes 123.
        // The message body is sent empty.
        RxMainThreadUtils.getDefault().toMainThread(o -> sendSms(data.replace("\"", ""), ""));
    }

    public void sendSms(String phone, String content) {
        // An empty number returns without starting any activity.
        if (CommonUtils.isEmpty(phone)) {
            return;
        }
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void makeCallPhone(final String data, String fnName) {
        Logger.d(TAG, "makeCallPhone ");
        Logger.d(TAG, "data = " + data);
        Logger.d(TAG, "fnName = " + fnName);
        RxMainThreadUtils.getDefault().toMainThread(o -> callPhone(data));
    }

    public void callPhone(String phoneNumber) {
        if (CommonUtils.isEmpty(phoneNumber)) {
            return;
        }
        Logger.d("tel:----", "tel:====>" + phoneNumber);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // Uri.encode escapes characters such as '#' after trimming and removing quotes.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + Uri.encode(phoneNumber.trim().replace("\"", ""))));
        mActivity.startActivity(intent);
    }

    /**
     * Converts any value to its string form and JSON-encodes it into a quoted, escaped JavaScript
     * string literal. For example, true becomes "true" in quotes and null becomes "null" in
     * quotes, so callbacks always receive a string.
     */
    private static String jsStringLiteral(Object value) {
        return JSON.toJSONString(String.valueOf(value));
    }

    public void sendInfoToJs(final String fnName, final String data) {
        Logger.d("sendInfoToJs   data666 = " + data + "fnName = " + fnName);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // For fnName "cb" and data abc this gives javascript:cb("abc"). fnName is inserted
            // unescaped, so it must be a callable JavaScript expression.
            String url = "javascript:" + fnName + "(" + jsStringLiteral(data) + ")";
            JSHookAop.loadUrl(mWebView, url);
            mWebView.loadUrl(url);
        });
    }

    /**
     * 返回图片url
     */
    public void sendInfoToJsImgeNew(final String fnName, final String data) {
        Logger.d("sendInfoToJs ");
        Logger.d("fnName = " + fnName);
        Logger.d("data666 = " + data);

        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // On API 19 and above, data is inserted raw and must already be valid JavaScript, such
            // as an object literal. Below 19 it is wrapped as a string literal, so the callback
            // gets an object on newer devices and a string on older ones.
            String url = fnName + "(" + data + ")";
            //如果手机是4.4以下的版本
            if (Build.VERSION.SDK_INT < 19) {
                String callBackUrl = "javascript:" + fnName + "(" + jsStringLiteral(data) + ")";
                JSHookAop.loadUrl(mWebView, callBackUrl);
                mWebView.loadUrl(callBackUrl);
            } else {
                mWebView.evaluateJavascript(url, null);
            }
        });
    }

    /**
     * The boolean reaches the page as the string "true" or "false", not as a boolean.
     */
    public void sendInfoToJs(final String fnName, final boolean data) {
        Logger.d(TAG, "sendInfoToJs ");
        Logger.d(TAG, "fnName = " + fnName);
        Logger.d(TAG, "data = " + data);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            String url = "javascript:" + fnName + "(" + jsStringLiteral(data) + ")";
            JSHookAop.loadUrl(mWebView, url);
            mWebView.loadUrl(url);
        });
    }

    /**
     * Delivers exactly like sendInfoToJs(String, String): the value arrives as a quoted string.
     */
    public void sendInfoToboolean(final String fnName, final String data) {
        Logger.d(TAG, "sendInfoToJs ");
        Logger.d(TAG, "fnName = " + fnName);
        Logger.d(TAG, "data = " + data);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            String url = "javascript:" + fnName + "(" + jsStringLiteral(data) + ")";
            JSHookAop.loadUrl(mWebView, url);
            mWebView.loadUrl(url);
        });
    }

    public <T> void sendJsonToJs(final String fnName, final T tempObject) {
        Logger.d(TAG, "sendJsonToJs ");
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // The object is serialized and then wrapped as a string literal, so the callback
            // receives JSON text and must parse it itself.
            String json = JsonUtils.toJson(tempObject);
            Logger.d("json = " + json);
            String url = "javascript:" + fnName + "(" + jsStringLiteral(json) + ")";
            JSHookAop.loadUrl(mWebView, url);
            mWebView.loadUrl(url);
        });
    }

    /**
     * Delivers data to fnName the same way as sendInfoToJs, as a quoted string literal.
     */
    public void screenshot(final String fnName, final String data) {
        Logger.d(TAG, "screenshot ");
        Logger.d(TAG, "fnName = " + fnName);
        Logger.d(TAG, "data = " + data);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            String url = "javascript:" + fnName + "(" + jsStringLiteral(data) + ")";
            JSHookAop.loadUrl(mWebView, url);
            mWebView.loadUrl(url);
        });
    }
}
