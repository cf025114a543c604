/*
 * Connects a page shown in a WebView with native code. Page script can call each method marked
 * @JavascriptInterface, and most of them either pass the request to the attached view (mView, from
 * BasePresenter) or act directly through Android intents and dialogs. Page script calls these
 * methods on a WebView background thread, so most methods post view or WebView work to the main
 * thread through RxMainThreadUtils. getUserInfo, openLoader, closeLoader, reLogin, clipboard and
 * openWXMiniProgram call mView on the calling thread instead. Answers go back to the page as a
 * "javascript:fn(arg)" URL loaded into the same WebView, so the callback name that script passes
 * in decides which page function receives the data.
 */
package com.rallevel.yzy.react.module.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.base.BaseModel;
import com.rallevel.yzy.base.BasePresenter;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.rxjava.RxMainThreadUtils;
import com.rallevel.yzy.utils.CommUtil;
import com.rallevel.yzy.web.bean.JSVersionBean;
import com.rallevel.yzy.web.bridge.BaseJSInterface;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.JsonUtils;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

/**
 * Presenter whose view, mView, receives most page requests. mView is null while no view is
 * attached, and the calls that depend on it then do nothing.
 */
public class JSInterface extends BasePresenter<WebViewView, BaseModel> {
    /**
     * Used to start the SMS and dialer activities and to build the picture dialog.
     */
    protected Context mContext;
    protected WebView mWebView;
    public JSInterface(Context context, WebView webView) {
        this.mContext = context;
        mWebView = webView;
    }

    /**
     * Serializes object with JsonUtils, then buildJsCall quotes that JSON again as a string
     * literal, so the page function receives a string it must parse itself, not an object.
     * Example: a bean with a = 1 gives json {"a":1}, which becomes javascript:cb("{\"a\":1}"). The
     * serialization runs later on the main thread, so object is read then, not at call time.
     */
    public <T> void sendJsonBeanToJs(final String fnName, final T object) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                String json = JsonUtils.toJson(object);
                Logger.d("sendJsonBeanToJs=json===>" + json);
                String url = buildJsCall(fnName, json);
                // The analytics hook gets the same URL right before the WebView loads it.
                JSHookAop.loadUrl(mWebView, url);
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Same delivery path as sendJsonBeanToJs, for text that is already JSON. The text is still
     * quoted, so the page receives it as one string.
     */
    public void sendInfoToJs(final String fnName, final String json) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                String url = buildJsCall(fnName, json);
                JSHookAop.loadUrl(mWebView, url);
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Gson turns a String into a quoted, escaped literal, so quotes or backslashes in arg stay
     * inside the argument, and a null arg becomes null. fnName is inserted as it is. Example:
     * fnName done with arg a"b gives javascript:done("a\"b").
     */
    private static String buildJsCall(String fnName, String arg) {
        return "javascript:" + fnName + "(" + CommUtil.getGson().toJson(arg) + ")";
    }


    /**
     * The click handlers injected by openZoomPic call this method. urls is the page array joined
     * with commas and is split back into a list here, so a URL that itself contains a comma
     * becomes two entries. The start index is the position of showUrl, or 0 when it is absent,
     * because max turns -1 into 0.
     */
    @JavascriptInterface
    public void webPhotoBrowserInsert(final String urls, final String showUrl) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                List<String> listUrls = Arrays.asList(urls.split(","));
                ShowPicturesZoomDialog dialog = new ShowPicturesZoomDialog(mContext);
                dialog.showDialog(listUrls, Math.max(listUrls.indexOf(showUrl), 0));
            }
        });
    }

    /**
     * Only the callback name is passed on. data is ignored, and no thread hop happens.
     */
    @JavascriptInterface
    public void getUserInfo(String data, String fn) {
        Logger.d("------getUserInfo------");
        if (mView != null) {
            mView.getUserInfo(fn);
        }
    }

    /**
     * 开启loading
     *
     * @param data
     */
    @JavascriptInterface
    public void openLoader(String data, String fn) {
        // data is only logged, and fn is not used.
        Logger.d("openLoader===>" + data);
        if (mView != null) {
            mView.openLoader();
        }

    }

    @JavascriptInterface
    public void closeLoader(String data, String fn) {
        if (mView != null) {
            mView.closeLoader();
        }

    }

    /**
     * msg is used as the phone number, not as message text. Double quotes are removed first, so
     * "\"12345\"" becomes 12345, and the body is left empty.
     */
    @JavascriptInterface
    public void sendMessage(final String msg, String fn) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                sendSms(msg.replace("\"", ""), "");
            }
        });
    }

    /**
     * 关闭当前WebView页面
     */
    @JavascriptInterface
    public void closeWebview(String data, final String cb) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mView != null) {
                    mView.closeWebview();
                }
            }
        });
    }

    /**
     * 打开新的WebView页面
     *
     * @param data
     */
    @JavascriptInterface
    public void openNewWebView(String data, String fn) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mView != null) {
                    mView.openNewWebView(data);
                }
            }
        });
    }

    /**
     * 发送信息
     *
     * @param phone
     * @param content
     */
    public void sendSms(String phone, String content) {
        // A number that is empty per CommonUtils.isEmpty stops here with no activity started.
        // Otherwise the compose screen opens through ACTION_SENDTO and the user sends the message.
        // startActivity errors, such as no matching app, are not caught here.
        if (CommonUtils.isEmpty(phone)) {
            return;
        }
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        mContext.startActivity(intent);
    }

    /**
     * The version is read on the calling thread. sendJsonBeanToJs then moves the reply to the main
     * thread and calls fn. The version code is sent as text, for example 12 becomes "12".
     */
    @JavascriptInterface
    public void getVersion(String data, String fn) {
        JSVersionBean bean = new JSVersionBean();
        bean.setVersionCode(WebViewUtils.getVersionCode(mContext) + "");
        bean.setVersionName(WebViewUtils.getVersionName(mContext));
        sendJsonBeanToJs(fn, bean);
    }

    @JavascriptInterface
    public void makeCallPhone(final String phone, String fn) {
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                callPhone(phone);
            }
        });
    }

    /**
     * android设备中可以通过解析html+javascript的获取页面上所有的图片链接，再通过为图片添加click事件来答到图片预览的效果，
     * 在添加click事件的事项，需要传入两个参数，一个是要预览的图片连接的集合，第二个参数当然是用户点击的图片的URL连接
     * ，下面是当用户完成对网页的加载之后，注入图片处理的js代码
     **/
    @JavascriptInterface
    public void openZoomPic(final String config, String fn) {
        // The injected script collects the src of every img present at this moment and sets an
        // onclick on each one. A click passes all URLs and the clicked src to
        // window.android.webPhotoBrowserInsert, so it only works when this object is reachable
        // under that name. Images added later get no handler, and config is not used.
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mWebView != null) {
                    JSHookAop.loadUrl(mWebView, "javascript:(function(){var androidObjs = document.getElementsByTagName(\"img\");" +
                            " var androidImgUrls = new Array();" +
                            "for(var i=0;i<androidObjs.length;i++) {" +
                            "    androidImgUrls.push(androidObjs[i].src);" +
                            "}  " +
                            "for(var i=0;i<androidObjs.length;i++) {" +
                            "    androidObjs[i].onclick=function() {" +
                            "         window.android.webPhotoBrowserInsert(androidImgUrls.toString(), this.src);" +
                            "    }" +
                            "  }" +
                            "})()");
                    mWebView.loadUrl("javascript:(function(){var androidObjs = document.getElementsByTagName(\"img\");" +
                            " var androidImgUrls = new Array();" +
                            "for(var i=0;i<androidObjs.length;i++) {" +
                            "    androidImgUrls.push(androidObjs[i].src);" +
                            "}  " +
                            "for(var i=0;i<androidObjs.length;i++) {" +
                            "    androidObjs[i].onclick=function() {" +
                            "         window.android.webPhotoBrowserInsert(androidImgUrls.toString(), this.src);" +
                            "    }" +
                            "  }" +
                            "})()");

                }

            }
        });

    }

    /**
     * 打开新的react native页面
     *
     * @param data
     */
    @JavascriptInterface
    public void openRN(final String data, final String cb) {
        // The view takes the callback first and the data second, the reverse of this method's own
        // parameters.
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mView != null) {
                    mView.openRN(cb, data);
                }
            }
        });
    }

    //    客户登录失效事件
    @JavascriptInterface
    public void reLogin(final String data, final String cb) {
        // Runs on the calling thread. data is only logged, and the view receives just cb.
        Logger.d("reLogin===>" + data);
        if (mView != null) {
            mView.reLogin(cb);
        }

    }

    /**
     * 图片预览
     */
    @JavascriptInterface
    public void webPhotoBrowser(final String json, final String callBack) {
        // Parsing json and showing the dialog are both left to BaseJSInterface on the main thread.
        // callBack is not used.
        Logger.d("webPhotoBrowser ===>" + json);
        RxMainThreadUtils.getDefault().toMainThread(new Consumer<String>() {


            @Override
            public void accept(String s) throws Exception {
                BaseJSInterface.showPicturesDialog(mContext, json);
            }
        });
    }

    //    复制剪贴板
    @JavascriptInterface
    public void clipboard(String json, String callBack) {
        // Both arguments go to the view unchanged, without moving to the main thread.
        if (mView != null) {
            mView.clipboard(json, callBack);
        }

    }

    //    打电话
    public void callPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in. The call is not placed, so no
        // call permission is needed. The number is trimmed first, so " 123 " becomes tel:123.
        if (CommonUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + number.trim()));
        mContext.startActivity(intent);
    }

    /**
     * 唤起微信小程序
     *
     * @param json     json
     * @param callBack 回调方法名
     */
    @JavascriptInterface
    public void openWXMiniProgram(String json, String callBack) {
        Logger.i("openWXMiniProgram===>data=" + json + "---fnName=" + callBack);
        // Gson returns null for null or empty json, and the view then receives a null bean.
        // Malformed JSON throws on the calling thread before mView is checked.
        WXMiniProgramBean bean = CommUtil.getGson().fromJson(json, WXMiniProgramBean.class);
        if (mView != null) {
            mView.openWXMiniProgram(bean);
        }


    }
}
