/*
 * Serves as the JavaScript bridge for a WebView page, so that the page can call native features.
 * Each @JavascriptInterface method receives the page's data string, usually JSON, and a callback
 * id. Most requests are forwarded to the WebViewListenner passed to the constructor. Share
 * requests go to the separately set ShareListener, and some requests start activities or send an
 * event to React Native. Replies go back to the page through sendJsonToJs or sendInfoToJs keyed by
 * the callback id; work that touches the UI runs inside callbacks handed to
 * RxMainThreadUtils.toMainThread.
 */
package com.rallevel.yzy.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rallevel.yzy.RNCreateRepairOrderActivity;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.react.module.WUJumpModule;
import com.rallevel.yzy.record.RecordWebViewActivity;
import com.rallevel.yzy.rxjava.RxMainThreadUtils;
import com.rallevel.yzy.rxjava.RxTimerUtil;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.JsonUtils;
import com.rallevel.yzy.web.bean.CropImageBean;
import com.rallevel.yzy.web.bean.DbVedioListBean;
import com.rallevel.yzy.web.bean.HeadImgBean;
import com.rallevel.yzy.web.bean.HeadImgResultEvent;
import com.rallevel.yzy.web.bean.QRCodeBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * A收到JS中的请求后需要采取什么行为，是在A中执行的，JS在其中只是监听
 */

public class YzyJsInterface extends BaseJSInterface {


    /**
     * Host-side receiver for most bridge requests; it is set once in the constructor and used
     * without a null check, so a null listener fails on the first request that reaches it.
     */
    private WebViewListenner listenner;

    /**
     * The activity and WebView go to BaseJSInterface, which exposes the activity as mActivity for
     * toasts and activity starts.
     */
    public YzyJsInterface(Activity activity, WebView webView, WebViewListenner webViewListenner) {
        super(activity, webView);
        listenner = webViewListenner;
    }

    /**
     * 获取User信息
     */

    @JavascriptInterface
    public void getUser(String data, String responseId) {
        Logger.d(TAG, "getUser  data = " + data + ",fnName = " + responseId);

    }


    /**
     * 设置app的标题
     *
     * @param data       {"title": "房源管理"}
     * @param responseId
     */
    @JavascriptInterface
    public void setTitle(final String data, String responseId) {
        Logger.d("setTitle  data = " + data + ",fnName = " + responseId);
        // The JSON is parsed inside the toMainThread callback, so a parse error is only logged
        // there and nothing is sent back to the page.
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String title = jsonObject.optString("title");

                // optString returns an empty string when "title" is missing, so {} leaves the
                // current title unchanged.
                if (CommonUtils.isNotEmpty(title)) {
                    listenner.setTitle(title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e("JSON\u683c\u5f0f\u9519\u8bef");
            }
        });

    }


    /**
     * data = "1" 由H5处理返回，返回时回调responseId
     * data = "-1" 取消H5处理返回
     */
    @JavascriptInterface
    public void defBack(final String data, final String responseId) {
        Logger.d("defBack  type = " + data + ",fnName = " + responseId);
        // "1" stores responseId as the back callback, and "-1" clears it with an empty string. Any
        // other value, such as "0", changes nothing.
        if (data.equals("1")) {
            listenner.setDefBack(responseId);
        } else if (data.equals("-1")) {
            listenner.setDefBack("");
        }

    }

    /**
     * 设置手机是横屏还是竖屏
     *
     * @param data
     * @param responseId
     */
    @JavascriptInterface
    public void setLandscape(final String data, final String responseId) {
        Logger.d("===\u6a2a\u7ad6\u5c4f===", "\u6a2a\u7ad6\u5c4f\u503ctype===\u300b" + data);
        Logger.d("===setLandscape===", "\u6a2a\u7ad6\u5c4f\u503cfnName===\u300b" + responseId);
        // The raw data string goes to the listener unparsed; the page then gets a null payload
        // under responseId as an acknowledgement.
        listenner.setLandscape(data);
        sendJsonToJs(responseId, null);
    }

    /**
     * The listener's sharedailog runs first with only the callback name, before content is parsed;
     * the dialog parameters follow inside the toMainThread callback.
     */
    @JavascriptInterface
    public void shareManage(final String content, final String fnName) {
        listenner.sharedailog(fnName);
        Logger.d("content", "content======>" + content);
        Logger.d("str", "str======>" + fnName);
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
            // All four keys must be present; otherwise a toast is shown and no listener is called.
            // Key presence is checked, not value content.
            if (jsonObject.containsKey("shareUrl") && jsonObject.containsKey("logoUrl")
                    && jsonObject.containsKey("shareTitle") && jsonObject.containsKey("shareMessage")) {
                // forbidToPub is optional; when it is absent the dialog gets null for it. When
                // mShareListener is null, neither branch runs and the request is dropped silently.
                if (jsonObject.containsKey("forbidToPub") && mShareListener != null) {
                    Logger.d("forbidToPub", "forbidToPub======>");
                    mShareListener.setShareDailog(jsonObject.getString("shareUrl"), jsonObject.getString("logoUrl")
                            , jsonObject.getString("shareTitle"), jsonObject.getString("shareMessage"), jsonObject.getString("forbidToPub"));
                } else if (mShareListener != null) {
                    Logger.d("mShareListener", "mShareListener======>");
                    mShareListener.setShareDailog(jsonObject.getString("shareUrl"), jsonObject.getString("logoUrl")
                            , jsonObject.getString("shareTitle"), jsonObject.getString("shareMessage"), null);
                }

            } else {
                Toast.makeText(mActivity, "H5\u4f20\u9012\u53c2\u6570\u7f3a\u5c11\uff01", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public and possibly null; every share path checks it before use.
     */
    public ShareListener mShareListener;

    public void setShareListener(ShareListener shareListener) {
        this.mShareListener = shareListener;
    }

    /**
     * Receives share actions: a dialog opened at once, or share turned on with its data or turned
     * off.
     */
    public interface ShareListener {
        void setShareDailog(String shareUrl, String logoUrl, String shareTitle
                , String shareMessage, String forbidToPub);

        void setCannotShare();

        void setCanShare(String shareUrl, String logoUrl, String shareTitle
                , String shareMessage, String forbidToPub);
    }


    /**
     * 控制分享按钮是否显示
     * "display": "1",
     * "params": {
     * "shareUrl": "分享链接",
     * "logoUrl": "对应图片",
     * "shareTitle": "分享标题",
     * "shareMessage": "这里是短信内容",
     * "forbidToPub" : "1" //可选参数
     * }
     */

    @JavascriptInterface
    public void shareWebInfo(final String content, String fnName) {
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
            // Sharing is enabled only when "display" equals the string "1" and "params" exists.
            // For example, {"display":"0"} or a missing params goes to the else branch and calls
            // setCannotShare.
            if (jsonObject.containsKey("display") && jsonObject.containsKey("params") && "1".equals(jsonObject.getString("display"))) {
                com.alibaba.fastjson.JSONObject params = jsonObject.getJSONObject("params");
                if (params.containsKey("shareUrl") && params.containsKey("logoUrl")
                        && params.containsKey("shareTitle") && params.containsKey("shareMessage")) {
                    if (params.containsKey("forbidToPub") && mShareListener != null) {
                        mShareListener.setCanShare(params.getString("shareUrl"), params.getString("logoUrl")
                                , params.getString("shareTitle"), params.getString("shareMessage"), params.getString("forbidToPub"));
                    } else if (mShareListener != null) {
                        mShareListener.setCanShare(params.getString("shareUrl"), params.getString("logoUrl")
                                , params.getString("shareTitle"), params.getString("shareMessage"), null);
                    }
                } else {
                    Toast.makeText(mActivity, "H5\u4f20\u9012\u53c2\u6570\u7f3a\u5c11\uff01", Toast.LENGTH_SHORT).show();
                }
            } else {
                // This covers both an explicit hide and a malformed display object, so the share
                // button is turned off in either case.
                if (mShareListener != null) {
                    mShareListener.setCannotShare();
                }
            }
        });
    }


    @JavascriptInterface
    public void isFreshUser(final String data, final String responseId) {
        Logger.d("type", "type===>" + data);


    }


    /**
     * @param data
     * @param responseId
     */

    @JavascriptInterface
    public void loadPage(final String data, String responseId) {
        Logger.d(TAG, "loadPage  data = " + data + ",fnName = " + responseId);
    }


    /**
     * 裁剪图片
     *
     * @param data
     * @param responseId
     */
    @JavascriptInterface
    public void cropImageView(String data, String responseId) {
        Logger.d(TAG, "cropImageView  data = " + data + ",fnName = " + responseId);
        // Unlike setTitle, this parses and calls the listener directly on the calling thread
        // rather than through toMainThread.
        CropImageBean cropImageBean = JsonUtils.object(data, CropImageBean.class);
        listenner.cropImageView(cropImageBean, responseId);
    }


    /*[js调原生]JS提供下载包接口，跳到浏览器进行下载
    data ={"url":"http://download.example/download"}*/
    @JavascriptInterface
    public void downFiles(final String data, final String responseId) {
        Logger.d(TAG, "downFiles  data = " + data + ",fnName = " + responseId);
        // A JSON error and a failed startActivity, for example when no app can handle the URL,
        // both land in the same catch and are only logged.
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url");
                // A missing or empty "url" does nothing, so the page gets no feedback.
                if (CommonUtils.isNotEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }

            } catch (Exception e) {
                Logger.e("JSON\u683c\u5f0f\u9519\u8bef \u6216\u8005 url\u5730\u5740\u4e0d\u5b8c\u6574");
            }
        });
    }

    /**
     * 扫一扫功能
     *
     * @param data
     * @param responseId
     */
    @JavascriptInterface
    public void gotoQRCode(final String data, final String responseId) {
        Logger.d("gotoQRCode", "data===>" + data);
        Logger.d("gotoQRCode", "fnName===>" + responseId);
        QRCodeBean qrCodeBean = JsonUtils.object(data, QRCodeBean.class);
        // When a non-empty "type" is supplied, the two-argument gotoQRCode overload is used.
        // Otherwise, including when data does not parse into a bean, the overload that takes only
        // the callback id is used.
        if (CommonUtils.isNotEmpty(qrCodeBean) && CommonUtils.isNotEmpty(qrCodeBean.getType())) {
            listenner.gotoQRCode(responseId, qrCodeBean.getType());
        } else {
            listenner.gotoQRCode(responseId);
        }
    }

    /**
     * 打开大图视频播放
     *
     * @param data
     * @param responseId
     */
    @JavascriptInterface
    public void openPlayerView(final String data, final String responseId) {
        // The parsed bean is passed on without any check, so the listener must handle null.
        DbVedioListBean vedioListBean = JsonUtils.object(data, DbVedioListBean.class);
        listenner.openPlayerView(vedioListBean, responseId);
    }


    //-------------------------------------------以下是H5主动与JAVA交互的方法--------------------------------------------
    private void dealWithHeadImg(String responseId, HeadImgResultEvent headImgResultEvent) {
        // A null or empty event returns early, before isSuccess is read.
        if (CommonUtils.isEmpty(headImgResultEvent)) {
            return;
        }
        // Only success with a non-empty result replies to the page; a failure is logged, and the
        // JS callback never fires.
        if (headImgResultEvent.isSuccess()) {
            Logger.d(TAG, "dealWithHeadImg_success");
            Logger.d(TAG, "headImgResultEvent.getResult() = " + headImgResultEvent.getResult());
            String result = headImgResultEvent.getResult();
            if (!CommonUtils.isEmpty(result)) {
                // The result is JSON whose data.iconUrl becomes the reply. If data is missing,
                // getIconUrl is called on null.
                HeadImgBean headImgBean = JsonUtils.object(result, HeadImgBean.class);
                String iconUrl = headImgBean.getData().getIconUrl();
                Logger.d(TAG, "bean.getData().getIconUrl() = " + headImgBean.getData().getIconUrl());
                sendInfoToJs(responseId, iconUrl);
            }

        } else {
            Logger.d(TAG, "dealWithHeadImg_faile");
        }
    }


    public void getphotoJSresult(final String data, final String responseId) {
        sendInfoToJs(responseId, data);

    }


    /*
       保存H5网页图片，或者长按二维码保存我的二维码
    */
    @JavascriptInterface
    public void saveWebImageData(final String data, final String responseId) {
        // The request is passed on as is; the listener decides how to save the image and answers
        // responseId itself.
        listenner.saveWebImageData(data, responseId);
    }


    @JavascriptInterface
    public void getBaiduSpeech(final String data, final String responseId) {
        Log.e("getBaiduSpeech", "data===>" + data);
    }

    @JavascriptInterface
    public void gotoRCDChat(final String data, final String responseId) {
    }

    @JavascriptInterface
    public void allowRotationType(final String data, final String responseId) {
        Logger.d("===\u6a2a\u7ad6\u5c4f===", "\u6a2a\u7ad6\u5c4f\u503ctype===\u300b" + data);
        Logger.d("===setLandscape===", "\u6a2a\u7ad6\u5c4f\u503cfnName===\u300b" + responseId);
        // Same behaviour as setLandscape: the raw data goes to the listener, and the page gets a
        // null reply.
        listenner.setLandscape(data);
        sendJsonToJs(responseId, null);
    }

    @JavascriptInterface
    public void goToTakeLookRecord(final String bean, final String path, final String callbackId) {
        Logger.d("goToTakeLookRecord===>" + bean + "\u9875\u9762\u5730\u5740" + path);
        // The page is closed one second later, after the React Native event below has been sent,
        // so the next screen can open first.
        RxTimerUtil.getInstance().timer(1000,
                new RxTimerUtil.IRxNext() {
                    @Override
                    public void doNext(long number) {
                        listenner.setFinish("");//finish这个H5页面
                    }
                });
        // The id comes from bean, and pagePath is fixed; the path argument is only logged.
        WritableMap param = Arguments.createMap();
        param.putString("id", bean);
        param.putString("pagePath", "/takesee/dist/index.html");//路径地址
        WUJumpModule.sendEvent("goToTakeLookRecordPage", param);
    }

    @JavascriptInterface
    public void openTakeLookRecord(final String path, final String callbackId) {
        Logger.d("openTakeLookRecord===>" + path + "\u9875\u9762\u5730\u5740" + path);
        // Null or empty paths show the error toast and open nothing.
        if (StringUtils.isEmpty(path)) {
            Toast.makeText(mActivity, "\u5e26\u770b\u8be6\u60c5\u8def\u5f84\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
            return;
        }
        // The www directory is resolved once, and the same string is used for the check and for
        // building the URI, so the opened file matches the checked one.
        final String wwwDir = String.valueOf(GlobeContext.getDirectoryPath(DirType.www));
        // Paths that resolve outside wwwDir are refused with the same toast as empty ones.
        if (!isInsideDirectory(wwwDir, path)) {
            Toast.makeText(mActivity, "\u5e26\u770b\u8be6\u60c5\u8def\u5f84\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
            return;
        }
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            // The raw path is used here, so a query or fragment the check ignored is kept in the
            // URI.
            Uri uri = Uri.parse("file://" + wwwDir + path);
            Logger.d("---openTakeLookRecord---uri:" + uri.toString());
            RecordWebViewActivity.toActivity(mActivity, uri.toString());
        });
    }


    /**
     * Returns true only when relativePath, stripped of query and fragment and percent-decoded,
     * resolves to baseDir or below it. For example, with base /data/www and "/a/b.html?x=1#f", the
     * file part is "/a/b.html" and the target is /data/www/a/b.html, so it returns true.
     */
    private static boolean isInsideDirectory(String baseDir, String relativePath) {
        int end = relativePath.length();
        // Cutting at the first '?' or '#', whichever comes first, means only the file part is
        // resolved.
        int query = relativePath.indexOf('?');
        int fragment = relativePath.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        // Decoding comes before resolution, so "%2e%2e/x" becomes "../x". That resolves to /data/x
        // and is rejected, and backslashes are treated as separators.
        String filePart = Uri.decode(relativePath.substring(0, end)).replace('\\', '/');
        try {
            String base = new File(baseDir).getCanonicalPath();
            // Plain concatenation means the path must start with "/": "x.html" gives
            // /data/wwwx.html, which falls outside the base.
            String target = new File(baseDir + filePart).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 开始带看录制
     */
    @JavascriptInterface
    public void startRecording(final String glh, final String responseId) {
        Logger.d("===\u5e26\u770bid===", "\u5e26\u770bId===\u300b" + glh);
        Logger.d("===startRecording===", "\u5e26\u770b\u5f55\u97f3fnName===\u300b" + responseId);
        // The id in glh is only logged; the listener gets an empty first argument and the callback
        // id.
        listenner.setStartActivity("", responseId);
    }

    /**
     * 上传录音
     */
    @JavascriptInterface
    public void uploadAudio(final String uploadAudio, final String responseId) {
        Logger.d("===uploadAudio===", "uploadAudio===\u300b" + uploadAudio);
        Logger.d("===startRecording===", "\u5e26\u770b\u5f55\u97f3fnName===\u300b" + responseId);
        // The audio data and callback id are passed on unchanged; the upload and the reply are the
        // listener's job.
        listenner.uploadAudio(uploadAudio, responseId);
    }

    @JavascriptInterface
    public void getVersion(String responseId) {
        sendJsonToJs(responseId, "2.1.9");
    }


    @JavascriptInterface
    public void onCreateRepairOrder(final String content, final String responseId) {
        Logger.d("===onCreateRepairOrder===", "data===\u300b" + content);
        // content is only logged, and the repair-order activity opens with no extras.
        RxMainThreadUtils.getDefault().toMainThread(o -> {
            Intent intent = new Intent(mActivity, RNCreateRepairOrderActivity.class);
            mActivity.startActivity(intent);
        });
    }
}
