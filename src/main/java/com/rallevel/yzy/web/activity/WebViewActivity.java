/*
 * Hosts an H5 page in a WebView and acts as the native side of its JavaScript bridge:
 * YzyJsInterface is exposed to the page as "android" and calls back into this activity through the
 * WebViewListenner methods and the inner listener classes. Most native actions record the page's
 * callback name (fnName, ShareName, mContactsFnName or callBack), start another screen under a
 * request code, and onActivityResult routes the result by that code back to the page through
 * jikeJSInterface or a javascript: URL. File inputs on the page park their WebView callback in
 * mUploadMessage or mFilePathCallback until the camera or picker returns, and reSet releases them.
 * Audio uploads run as a queue in noUploadList, one file at a time through the presenter's success
 * and failure callbacks. Two content observers on image stores run on a private HandlerThread,
 * report through screenshot(), and are torn down in onDestroy.
 */
package com.rallevel.yzy.web.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.getui.reactnativegetui.WUPushModule;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.rallevel.yzy.PlayActivity;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.permission.CheckPermissionUtils;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.record.RecordActivity;
import com.rallevel.yzy.record.bean.RecordBean;
import com.rallevel.yzy.record.bean.RecordUploadBean;
import com.rallevel.yzy.record.business.UpdateAudioPresenter;
import com.rallevel.yzy.record.business.UpdateAudioView;
import com.rallevel.yzy.rxjava.RxMainThreadUtils;
import com.rallevel.yzy.share.ShareBean;
import com.rallevel.yzy.utils.CommUtil;
import com.rallevel.yzy.utils.CommonUtils;
import com.rallevel.yzy.utils.JsonUtils;
import com.rallevel.yzy.utils.PermissionCallback;
import com.rallevel.yzy.utils.StatusBarUtil;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.utils.XPermissionUtils;
import com.rallevel.yzy.web.bean.CropImageBean;
import com.rallevel.yzy.web.bean.DbVedioListBean;
import com.rallevel.yzy.web.bean.SaveImageBean;
import com.rallevel.yzy.web.bridge.BaseJSInterface;
import com.rallevel.yzy.web.bridge.WebViewListenner;
import com.rallevel.yzy.web.bridge.YzyJsInterface;
import com.rallevel.yzy.web.imp.InnerSaveScheduleToLocal;
import com.rallevel.yzy.web.utils.Base64Utils;
import com.rallevel.yzy.web.utils.BitmapUtil;
import com.rallevel.yzy.web.utils.MediaContentObserver;
import com.rallevel.yzy.web.utils.NetWorkTypeUtils;
import com.rallevel.yzy.web.utils.PhotoBitmapUtils;
import com.rallevel.yzy.web.utils.SaveBitmapBase64Utill;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.ShareDialog;
import com.rallevel.yzy.widget.title.TitleView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * webViewActivity
 */
public class WebViewActivity extends BaseActivity implements WebViewListenner, MediaContentObserver.Callback, UpdateAudioView {
    /**
     * Request codes for the page's file-input flow: REQ_CAMERA returns a capture written to
     * cameraUri, REQ_CHOOSE returns a pick from ACTION_GET_CONTENT; both are settled in
     * onActivityResult.
     */
    private static final int REQ_CAMERA = 5;
    private static final int REQ_CHOOSE = 6;
    private static final int FILECHOOSER_RESULTCODE = 4; // 表单的结果回调

    /**
     * Camera capture for a type "2" crop request with no cut size; the photo is written to
     * filepath1 and sent to the page as base64.
     */
    private static final int CHOOSE_IMAGE = 2019;
    /**
     * RecordActivity result carrying the serialized "recodeList".
     */
    private static final int RECORD_CODE = 27;
    /**
     * PHOTO_CUTIMG returns a gallery pick that is passed on to ChooseImgCutActivity, whose base64
     * result comes back as CHOOSEEPHOTO_CUTIMG; TAKEPHOTO_CUTIMG carries CutphotoActivity's base64
     * result.
     */
    public static final int PHOTO_CUTIMG = 22; //判定相册
    private static final int GOTO_QRCODE = 26; //二维码
    public static final int TAKEPHOTO_CUTIMG = 24; //判定拍照
    public static final int CHOOSEEPHOTO_CUTIMG = 25;//相册

    /**
     * Result of the system contact picker started by InnerGetContactsListener.
     */
    private static final int REQUESTCODE_LOAD_CONTACTS = 8889;
    /**
     * Marker stored in mAcceptType for the single-Uri openFileChooser path; onShowFileChooser
     * stores "no" instead, so onActivityResult knows which callback field to answer.
     */
    String VERSION_TAG = "VERSION_TAG";
    WebChromeClient.FileChooserParams mFileChooserParams;
    String mAcceptType;
    /**
     * Single-Uri file-input callback; it is set to null after each delivery so a later result
     * cannot invoke it a second time.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by getContacts; loadContact sends only the first valid number while it is true and then
     * clears it.
     */
    private boolean mNeedSendContactsToH5 = false;//是否读取到了联系人信息
    /**
     * Multi-Uri file-input callback from onShowFileChooser; it is answered with a one-element
     * array or null and then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Output Uri of the photo taken by openCarcme; returned unchanged on a successful REQ_CAMERA
     * result.
     */
    private Uri cameraUri;
    /**
     * Assigned only in layoutId, so init's transparent title styling depends on layoutId having
     * run.
     */
    private boolean isTranslate;
    private LinearLayout llNoWek;
    /**
     * titlebar控件
     */
    private TitleView mTvTitle;
    /**
     * Created fresh by each uploadAudio call and attached to this activity as its view.
     */
    private UpdateAudioPresenter mUpdateAudioPresenter;
    /**
     * Result entry built for the file that just finished, successfully or not.
     */
    private RecordBean uploadAfterBean;
    /**
     * The file currently being uploaded; it is always the head of noUploadList when an upload
     * starts.
     */
    private RecordUploadBean.DataBean uploadingBean;
    /**
     * Container that receives the full-screen custom view from MyWebChromeClient.
     */
    private ViewGroup myviewLayout;

    /**
     * 用来装载H5页面的webview控件
     */
    private WebView webView;
    //H5页面的回调
    private String callBack;
    /**
     * 分享需要的参数对象
     */
    private ShareBean shareBean;

    /**
     * Intent extra keys: IS_DH_BAR is an int where 0 shows the title bar, WEB_TITLE is a fixed
     * title that overrides page titles, LINK_URL is the page to load, TRANSLATE picks the
     * transparent layout.
     */
    public static final String IS_DH_BAR = "isDhBar";
    public static final String FROM_SUBSCRIPTION = "fromSubscription";
    public static final String WEB_TITLE = "webTitle";
    public static final String LINK_URL = "linkURL";//h5加载地址参数
    public static final String TRANSLATE = "isTranslate";
    /**
     * 传递过来的标题
     */
    private String mTitleStr;
    /**
     * Camera output path for CHOOSE_IMAGE; the worker thread replaces it with the compressed and
     * rotation-fixed file path.
     */
    private String filepath1;
    /**
     * The timestamp is taken once at construction, so every capture in this activity instance
     * overwrites the same cache file.
     */
    private String mHeadImgAddr = GlobeContext.getDirectoryPath(DirType.cache) + "/" + System.currentTimeMillis() + "cropimg.jpg";
    /**
     * Shared between the CHOOSE_IMAGE worker thread and its finally block, which closes it.
     */
    private FileInputStream mFis = null;
    /**
     * Callback name of the latest crop, QR, record or upload request; each new request replaces
     * it, so results are sent to whichever name was set last.
     */
    private String fnName = "";
    /**
     * Page callback told "false" when the share dialog reports an error.
     */
    private String ShareName = "";
    /**
     * Base64 image text most recently sent to the page.
     */
    private String character = "";
    /**
     * Starts as an empty bean and is replaced only by a non-empty crop request; returntocuimg
     * reads its cut size.
     */
    private CropImageBean cropBean = new CropImageBean();

    /**
     * Bridge object registered as "android"; every result sent back to the page goes through it or
     * through a javascript: URL.
     */
    private YzyJsInterface jikeJSInterface;
    public int isDhBar = 0; //0显示导航栏；1隐藏导航栏
    /**
     * Both observers share the Handler of mHandlerThread and are unregistered in onDestroy.
     */
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private String mContactsFnName;
    /**
     * Queue of files still to upload; each success or failure callback removes its head.
     */
    private List<RecordUploadBean.DataBean> noUploadList = new ArrayList<>();

    /**
     * Per-file results in completion order, sent to the page once noUploadList is empty.
     */
    private List<RecordBean> uploadList = new ArrayList<>();
    /**
     * True from uploadAudio until the first result arrives, which clears results left from an
     * earlier batch.
     */
    private boolean isFirstUpload;
    private String linkURL;
    /**
     * Background looper for the media observers; quitSafely in onDestroy ends it.
     */
    private HandlerThread mHandlerThread;

    /**
     * Starts the page with only LINK_URL set, so the title bar shows (isDhBar stays 0) and the
     * normal layout is used.
     */
    public static void toActivity(Context mContext, String mUrl) {

        Intent mIntent = new Intent(mContext, WebViewActivity.class);
        mIntent.putExtra(LINK_URL, mUrl);
        mContext.startActivity(mIntent);

    }

    @Override
    public int layoutId() {
        // A missing TRANSLATE extra leaves isTranslate false and selects the normal layout.
        if (getIntent().hasExtra(TRANSLATE)) {
            isTranslate = getIntent().getBooleanExtra(TRANSLATE, false);
        }
        if (isTranslate) {
            return R.layout.activity_trans_webview_layout;
        } else {
            return R.layout.activity_webview_layout;
        }
    }

    @Override
    public void init() {
        // Binds views, styles the title, builds the WebView and bridge, then starts location and
        // observer setup.
        myviewLayout = findViewById(R.id.myviewLayout);

        mTvTitle = findViewById(R.id.titleBar);
        llNoWek = findViewById(R.id.ll_no_wek);
        // The transparent layout gets a title with no divider, white text and a transparent
        // background.
        if (isTranslate) {
            mTvTitle.setLineVisible(false);
            mTvTitle.setCenterTextColor(ContextCompat.getColor(this, R.color.white));
            mTvTitle.setBackgrount(ContextCompat.getColor(this, R.color.transparent));
        }

        webView = findViewById(R.id.main_webview);
        StatusBarUtil.setColorForImageViewInFragment(WebViewActivity.this, 0, mTvTitle);
        StatusBarUtil.setLightStatusBar(this, true);
        if (getIntent().hasExtra(IS_DH_BAR)) {
            isDhBar = getIntent().getIntExtra(IS_DH_BAR, 0);
        }
        // 0 shows the title bar; any other value hides it.
        if (isDhBar == 0) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        initWebView();
        // Defaults to an empty string so the contains checks work without the extra; a link
        // containing "privacy" or "protocol", e.g. ".../privacy.html", skips the inherited
        // location setup.
        String mLinkURL = "";
        if (getIntent().hasExtra(LINK_URL)) {
            mLinkURL = getIntent().getStringExtra(LINK_URL);
        }
        if (!mLinkURL.contains("privacy") && !mLinkURL.contains("protocol")) {
            initBaiduLocation();
        }
        initMediaContentObserver();
    }

    private void initMediaContentObserver() {
        // Observer callbacks run on this thread rather than the main thread.
        mHandlerThread = new HandlerThread("Screenshot_Observer");
        mHandlerThread.start();
        Handler mHandler = new Handler(mHandlerThread.getLooper());

        mInternalObserver = new MediaContentObserver(this, this, MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(this, this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler);

        // notifyForDescendants is false for both registrations.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false, mInternalObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, mExternalObserver);
        // Title listeners are wired here, after the observers are registered.
        initListener();
    }

    @Override
    public void getData() {

        initData();
    }

    public void initListener() {
        // The left button goes through onBack (page callback or history), the second left button
        // closes the screen, and the right share button stays hidden until InnerShareListener
        // enables it.
        mTvTitle.setLeftViewDrawable(R.drawable.nav_back);

        mTvTitle.setOnLeftViewListener(view -> onBack());

        mTvTitle.setOnLeft2ViewListener(view -> finish());
        mTvTitle.setRightViewVisiable(View.INVISIBLE);
        mTvTitle.setOnRightViewListener(null);

    }

    /**
     * 显示请求页面的标题名字
     */
    public void initData() {
        // Loads linkURL and, when WEB_TITLE is given, fixes the title so onReceivedTitle no longer
        // changes it.
        if (getIntent().hasExtra(LINK_URL)) {
            this.linkURL = getIntent().getStringExtra(LINK_URL);
        }
        if (getIntent().hasExtra(WEB_TITLE)) {
            mTitleStr = getIntent().getStringExtra(WEB_TITLE);
            mTvTitle.setmCenterDesc(mTitleStr);
        }
        Logger.d("webView.loadUrl===>" + linkURL);
        // Every loadUrl in this class is preceded by the matching JSHookAop.loadUrl call.
        JSHookAop.loadUrl(webView, linkURL);
        webView.loadUrl(linkURL);
        // Logs the cookies the CookieManager holds for the loaded URL.
        Logger.d("cooke", "=====>" + CookieManager.getInstance().getCookie(linkURL));

    }

    /**
     * 显示分享对话框
     */
    private void showSharedDialog() {
        // Builds a share dialog whose error callback reports "false" to ShareName on a new thread;
        // the dialog receives shareBean only when one has been set.
        Logger.d("-------------ShareBean:" + shareBean);
        //分享回调监听
        ShareDialog.IListener shareListener = new ShareDialog.IListener() {
            @Override
            public void onError() {
                new Thread() {
                    @Override
                    public void run() {
                        jikeJSInterface.sendInfoToJs(ShareName, "false");
                    }
                }.start();
            }

            @Override
            public void onComplete() {

            }
        };
        ShareDialog dialog = new ShareDialog(this, shareListener, false);
        if (shareBean != null) {
            dialog.setData(shareBean);
        }
    }

    private void initWebView() {
        // Remote debugging of page contents is enabled only when the app's FLAG_DEBUGGABLE bit is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        // The returned WebView is used from here on, so settings and clients below apply to it.
        webView = WebViewUtils.initWebView(webView);

        webView.setBackgroundColor(Color.TRANSPARENT); //背景色
        // The client, download listener, bridge and chrome client are all attached before initData
        // loads the first URL from this activity.
        webView.setWebViewClient(new yzgWebViewClient());
        webView.setDownloadListener(new yzgDownloadListener());
        InnerShareListener shareListener = new InnerShareListener();
        InnerGetLocationListener getLocationListener = new InnerGetLocationListener();
        InnerGetContactsListener getContactsListener = new InnerGetContactsListener();
        InnerSaveScheduleToLocal saveScheduleToLocal = new InnerSaveScheduleToLocal();
        // The bridge gets this activity both as Context and as WebViewListenner, plus the share,
        // location, contacts and schedule listeners, and is exposed to page scripts as
        // window.android.
        jikeJSInterface = new YzyJsInterface(this, webView, this);
        jikeJSInterface.setShareListener(shareListener);
        //定位
        jikeJSInterface.setGetLocationListener(getLocationListener);
        //获取联系人
        jikeJSInterface.setGetContactsListener(getContactsListener);
        jikeJSInterface.setSaveScuduleToLocalInterface(saveScheduleToLocal);
        webView.addJavascriptInterface(jikeJSInterface, "android");
        webView.setWebChromeClient(new MyWebChromeClient());
        // An HTTPS page may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    @Override
    public void screenshot() {
        // Forwards a media observer hit to the page through the bridge's screenshot callback.
        jikeJSInterface.screenshot("screenshot", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide, so JavaScript timers in every WebView stop until onResume
        // resumes them.
        webView.onPause();
        webView.pauseTimers();  //此处调用pauseTimers()，失去焦点的时候暂停js
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();  //调用onResume()，获取焦点的时候恢复
        webView.onResume();

    }

    @Override
    public void setTitle(String strTitle) {
        // Called by the page to change the centre title text.
        mTvTitle.setmCenterDesc(strTitle);
    }

    @Override
    public void setDefBack(String strTitle) {
        // Stores the page's back handler; while it is non-empty, both the back key and the title
        // back button call it as javascript:callBack('') instead of navigating.
        callBack = strTitle;
        if (isDhBar == 0) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    @Override

    public void setLandscape(final String newType) {
        // Bridge calls do not arrive on the main thread, so view changes are posted through
        // RxMainThreadUtils; "1" selects landscape with a 90-high full-screen title, any other
        // value returns to portrait.
        Logger.d("===setRequestedOrientation===", "setRequestedOrientation===》" + newType);

        if ("1".equals(newType)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RxMainThreadUtils.getDefault().toMainThread(object -> {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setRootViewHeight(90);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            });

        } else {
            RxMainThreadUtils.getDefault().toMainThread(object -> {
                mTvTitle.setVisibility(View.VISIBLE);
            });
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }

    @Override
    public void cropImageView(CropImageBean pyJsonObject, String pstrFnName) {
        // Type "2" takes a photo, anything else picks from the gallery; a null or empty bean does
        // nothing and leaves cropBean unchanged.
        fnName = pstrFnName;
        if (CommonUtils.isNotEmpty(pyJsonObject)) {
            cropBean = pyJsonObject;
            Logger.e("data.getType()==>" + pyJsonObject.getType());
            if (CommonUtils.isNotEmpty(pyJsonObject.getType()) && "2".equals(pyJsonObject.getType())) {
                Logger.d("--------cropBean:" + cropBean.toString());
                // A cut size whose x is not "0", e.g. x "1" y "1", opens CutphotoActivity with
                // that aspect ratio; x "0" or no cut size takes an uncropped camera shot instead.
                if (CommonUtils.isNotEmpty(cropBean.getCutSize()) && CommonUtils.isNotEmpty(cropBean.getCutSize()) && !cropBean.getCutSize().getX().equals("0")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("aspectX", cropBean.getCutSize().getX());
                    mBundle.putString("aspectY", cropBean.getCutSize().getY());
                    CommonUtils.changeActivityForResult(this, CutphotoActivity.class, mBundle, TAKEPHOTO_CUTIMG);
                } else {
                    // Fixed cache file, so each uncropped shot overwrites the previous one.
                    filepath1 = GlobeContext.getDirectoryPath(DirType.cache) + File.separator + "allens.png";
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.rallevel.yzy.web.imp.WUFileProvider", new File(filepath1)) :
                            Uri.fromFile(new File(filepath1));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, CHOOSE_IMAGE);
                }

            } else {
                // The picked image goes to returntocuimg, which requires cropBean to have a cut
                // size.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_CUTIMG);
            }
        }
    }

    @Override
    public void gotoQRCode(final String fnName) {
        // fnName is set only once camera permission is granted; on refusal the page receives no
        // callback.
        XPermissionUtils.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void agree() {
                WebViewActivity.this.fnName = fnName;
                Intent gotoinent = new Intent(WebViewActivity.this, CaptureActivity.class);
                startActivityForResult(gotoinent, GOTO_QRCODE);
            }

            @Override
            public void disagree() {

            }
        });
    }

    @Override
    public void gotoQRCode(final String fnName, final String type) {
        XPermissionUtils.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void agree() {
                // For "barcode" the scanner gets an extra whose key and value are both "barcode";
                // other types start the plain scanner.
                if ("barcode".equals(type)) {
                    WebViewActivity.this.fnName = fnName;
                    Intent mIntent = new Intent(WebViewActivity.this, CaptureActivity.class);
                    mIntent.putExtra(type, type);
                    startActivityForResult(mIntent, GOTO_QRCODE);
                } else {
                    WebViewActivity.this.fnName = fnName;
                    Intent gotoinent = new Intent(WebViewActivity.this, CaptureActivity.class);
                    startActivityForResult(gotoinent, GOTO_QRCODE);
                }
            }

            @Override
            public void disagree() {

            }
        });

    }

    @Override
    public void sharedailog(String pstrFnName) {
        // Only records the callback name for share errors; the dialog itself is opened by
        // InnerShareListener.
        ShareName = pstrFnName;
        Logger.d("shareManage", "shareManage==>" + ShareName);
    }

    @Override
    public void saveWebImageData(String data, String pstrFnName) {
        Logger.d("data", "dat==>" + data);
        Logger.d("fnName", "fnName==>" + pstrFnName);
        // The JSON is parsed before the emptiness check on data.
        SaveImageBean saveImageBean = JsonUtils.object(data, SaveImageBean.class);
        if (CommonUtils.isNotEmpty(data)) {
            String dataUrl = saveImageBean.getDataUrl();
            // Keeps the text after the first comma: "data:image/png;base64,AAAA" becomes "AAAA";
            // with no comma, indexOf gives -1 and the whole string is kept.
            int num = dataUrl.indexOf(",");
            int length = dataUrl.length();
            String base64 = dataUrl.substring(num + 1, length);
            Logger.d("saveImageBean", "saveImageBean==>" + base64);
            Logger.d("saveImageBean", "saveImageBean==>" + saveImageBean.getDataUrl());
            Logger.d("saveImageBean", "saveImageBean==>" + saveImageBean.getBgColor());

            SaveBitmapBase64Utill.SaveBitmapBase64Utill(this, base64, saveImageBean.getBgColor());
        }
    }

    @Override
    public void setFinish(String url) {
        finish();
    }

    @Override
    public void setStartActivity(String url, String fnName) {
        // The helper requests record and storage permissions; any refusal returns early, and the
        // direct grant checks then show a toast for the permission still missing.
        CheckPermissionUtils mPermission = new CheckPermissionUtils(this);
        if (!mPermission.openRecordPermissions()) {
            return;
        }
        if (!mPermission.openStoragePermissions()) {
            return;
        }
        boolean recordGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        if (!recordGranted) {
            ToastUtil.showToast(this, "麦克风权限没有开启,无法录音");
            return;
        }
        boolean storageGranted = (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!storageGranted) {

            ToastUtil.showToast(this, "内存权限没有开启,无法录音");
            return;
        }
        Intent gotoinent = null;
        // RecordActivity starts only when the microphone is available; otherwise the call ends
        // silently.
        if (CommUtil.validateMicAvailability()) {
            // Also saved in preferences so the RECORD_CODE result can still find a callback when
            // fnName is empty.
            PreferencesHelper.getInstance().setRecordCallback(fnName);
            this.fnName = fnName;
            gotoinent = new Intent(this, RecordActivity.class);
            startActivityForResult(gotoinent, RECORD_CODE);
        }
    }

    @Override
    public void uploadAudio(String audios, String fnName) {
        Logger.d("audioPath", "audioPath==>" + audios);
        this.fnName = fnName;
        if (audios != null) {
            // The JSON library maps the "data" array onto RecordUploadBean.DataBean items.
            RecordUploadBean recordUploadBean = JSONObject.parseObject(audios, RecordUploadBean.class);
            noUploadList = recordUploadBean.getData();
            mUpdateAudioPresenter = new UpdateAudioPresenter(this, this);
            mUpdateAudioPresenter.attachView(this);
            if (noUploadList.size() > 0) {
                // The loading view is shown on the UI thread and dismissed when the last file
                // finishes.
                runOnUiThread(() -> showLoading());
                uploadingBean = noUploadList.get(0);
                isFirstUpload = true;
                mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
            }


        }
    }

    @Override
    public void updateAudiosSuccess(String audios) {
        // Records the remote address for the finished file, advances the queue, and sends all
        // results once the queue is empty; e.g. three files give three callbacks, and the third
        // sends a three-entry list.
        uploadAfterBean = new RecordBean();
        uploadAfterBean.setAliyunAddress(audios);
        uploadAfterBean.setAudioPath(uploadingBean.getAudioPath());
        uploadAfterBean.setDuration(uploadingBean.getDuration());
        uploadAfterBean.setUploadDate(uploadingBean.getUploadDate());
        if (uploadingBean != null) {
            noUploadList.remove(uploadingBean);
        }

        // The first result of a batch clears entries left from any earlier batch.
        if (isFirstUpload) {
            uploadList.clear();
            isFirstUpload = false;
        }
        uploadList.add(uploadAfterBean);

        // Uploads the next head; the list is then still non-empty, so the completion branch below
        // does not run on the same call.
        if (noUploadList.size() > 0) {
            uploadingBean = noUploadList.get(0);
            mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
        }

        //文件全部上传完成
        if (noUploadList.size() == 0) {
            Logger.d("上传成功有几个文件" + uploadList.size());
            // Sending to the page and hiding the loading view run on the UI thread.
            runOnUiThread(() -> {
                dismissLoading();
                jikeJSInterface.sendJsonToJs(fnName, uploadList);
            });
        }


    }

    @Override
    public void updateAudioFaild(String code, String desc) {
        //上次文件失败 上传第二个文件
        uploadAfterBean = new RecordBean();
        // A failed file still produces an entry, with an empty remote address, so the page gets
        // one entry per file in upload order.
        uploadAfterBean.setAliyunAddress("");
        uploadAfterBean.setAudioPath(uploadingBean.getAudioPath());
        uploadAfterBean.setDuration(uploadingBean.getDuration());
        uploadAfterBean.setUploadDate(uploadingBean.getUploadDate());
        if (uploadingBean != null) {
            noUploadList.remove(uploadingBean);
        }

        if (isFirstUpload) {
            uploadList.clear();
            isFirstUpload = false;
        }
        uploadList.add(uploadAfterBean);

        // Failure does not stop the batch; the next file is uploaded as on success.
        if (noUploadList.size() > 0) {
            uploadingBean = noUploadList.get(0);
            mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
        }

        //文件全部上传完成
        if (noUploadList.size() == 0) {
            Logger.d("上传失败有几个文件" + uploadList.size());
            runOnUiThread(() -> {
                dismissLoading();
                jikeJSInterface.sendJsonToJs(fnName, uploadList);
            });
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 操作回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches every result by request code; the superclass sees it first.
        Logger.d("requestCode", "requestCode==>" + requestCode);
        Logger.d("resultCode", "resultCode==>" + resultCode);
        // 调用Web端服务前通过申明请求码来区分返回数据及功能的回调
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CAMERA:
                if (resultCode == RESULT_OK) {
                    // VERSION_TAG means the single-Uri callback is waiting; otherwise the array
                    // callback gets cameraUri as its only element.
                    if (mAcceptType != null && mAcceptType.equals(VERSION_TAG)) {
                        mUploadMessage.onReceiveValue(cameraUri);
                        mUploadMessage = null;
                    } else {
                        Uri[] results = new Uri[1];
                        results[0] = cameraUri;
                        mFilePathCallback.onReceiveValue(results);
                        mFilePathCallback = null;
                    }
                } else {
                    // A cancelled capture answers the waiting callback with null.
                    reSet();
                }
                break;
            case REQ_CHOOSE:
                if (resultCode == RESULT_OK) {
                    if (mAcceptType != null && mAcceptType.equals(VERSION_TAG)) {
                        if (mUploadMessage != null) {
                            // The single-Uri path takes the Intent's data Uri; the array path lets
                            // the platform parse the result Intent.
                            mUploadMessage.onReceiveValue(data == null ? null : data.getData());
                            mUploadMessage = null;
                        }
                    } else {
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                            mFilePathCallback = null;
                        }
                    }
                } else {
                    // The WebView expects each file-input callback to receive a value; null here
                    // reports the cancel.
                    reSet();
                }
                break;
            case CHOOSE_IMAGE:
                //调用相机后返回
                if (resultCode != RESULT_OK) {
                    break; // 取消了拍照:没有新照片
                }
                // Compression, rotation fix, decoding and base64 encoding run off the main thread;
                // the photo is re-saved to mHeadImgAddr and that file's base64 text is sent to
                // fnName.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Logger.e("新增拍照", "新增拍照======》");
                            filepath1 = BitmapUtil.compressImageUpload(filepath1);
                            filepath1 = PhotoBitmapUtils.amendRotatePhoto(filepath1, WebViewActivity.this);
                            mFis = new FileInputStream(filepath1);
                            Bitmap bitmap = BitmapFactory.decodeStream(mFis);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            Logger.e("拍照后", "mHeadImgAddr===>" + mHeadImgAddr);
                            Base64Utils.saveBitmap2file(bitmap, mHeadImgAddr);
                            character = Base64Utils.GetImageStr(mHeadImgAddr);
                            Logger.e("Base64Utils", "character===>" + character);
                            Logger.d("回调方法", "会调方法character====>" + character);
                            jikeJSInterface.sendInfoToJs(fnName, character);

                        } catch (FileNotFoundException e) {

                            e.printStackTrace();
                        } finally {
                            try {
                                if (mFis != null) {
                                    mFis.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                };
                thread.start();
                break;
            case PHOTO_CUTIMG:
                // resultCode is not checked; a null Intent skips the crop screen.
                if (data != null) {
                    //相册
                    returntocuimg(data.getData());
                }
                break;

            case GOTO_QRCODE:
                // The scanner returns its text under "result"; an empty result sends nothing.
                if (CommonUtils.isNotEmpty(data) && CommonUtils.isNotEmpty(data.getExtras())) {
                    Bundle mBundle = data.getExtras();
                    String mCodeStr = mBundle.getString("result");
                    if (CommonUtils.isNotEmpty(mCodeStr)) {
                        jikeJSInterface.sendInfoToJs(fnName, mCodeStr);
                    }

                }
                break;
            case RECORD_CODE:
                if (CommonUtils.isNotEmpty(data) && CommonUtils.isNotEmpty(data.getExtras())) {
                    ArrayList<RecordBean> recodeList = (ArrayList<RecordBean>) data.getExtras().getSerializable("recodeList");
                    if (recodeList.size() > 0) {
                        Logger.d("录音个数" + recodeList.size());
                        // An empty fnName falls back to the callback name saved in preferences by
                        // setStartActivity.
                        if (TextUtils.isEmpty(fnName)) {
                            String recordCallback = PreferencesHelper.getInstance().getRecordCallback();
                            jikeJSInterface.sendJsonToJs(recordCallback, recodeList);
                        } else {
                            jikeJSInterface.sendJsonToJs(fnName, recodeList);
                        }

                    }
                }
                break;
            case TAKEPHOTO_CUTIMG:

                // The crop screen returns the image as base64 text under "bitmap64Str"; it is sent
                // from a new thread.
                if (CommonUtils.isNotEmpty(data) && CommonUtils.isNotEmpty(data.getStringExtra("bitmap64Str"))) {
                    character = data.getStringExtra("bitmap64Str");
                    Logger.d("裁剪返回", "TAKEPHOTO_CUTIMG裁剪返回====》" + character);
                    new Thread() {
                        @Override
                        public void run() {
                            jikeJSInterface.sendInfoToJs(fnName, character);
                        }
                    }.start();
                }
                break;
            case CHOOSEEPHOTO_CUTIMG:
                if (CommonUtils.isNotEmpty(data) && CommonUtils.isNotEmpty(data.getStringExtra("bitmap64Str"))) {
                    character = data.getStringExtra("bitmap64Str");
                    new Thread() {
                        @Override
                        public void run() {
                            jikeJSInterface.sendInfoToJs(fnName, character);
                        }
                    }.start();
                }
                break;

            case REQUESTCODE_LOAD_CONTACTS:
                // loadContact handles a null Intent itself.
                loadContact(data);
                break;


        }

    }

    /**
     * Reads the picked contact and, if it has numbers, sends the first valid one as
     * {"name","phone"} to mContactsFnName.
     */
    private void loadContact(Intent data) {
        if (CommonUtils.isNotEmpty(data)) {
            Uri uri = data.getData();
            Logger.d("uri = " + uri.toString());
            // Only the first row of the picked contact is used.
            Cursor contacts = managedQuery(uri, null, null, null, null);
            if (contacts.moveToFirst()) {

                int hasPhone = contacts.getInt(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
                if (hasPhone > 0) {
                    // Phone rows are selected by the contact's _ID.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    while (phones.moveToNext()) {
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // Spaces and "+86" are stripped: "+86 131 2345 6789" becomes
                        // "13123456789", 11 characters, and passes; any other length shows a toast
                        // and ends the whole lookup.
                        String phNum = phone.replace(" ", "").replace("+86", "");
                        if (phNum.length() != 11) {
                            Toast.makeText(WebViewActivity.this, "联系人号码长度不正确！", Toast.LENGTH_SHORT).show();
                            phones.close();
                            return;
                        }
                        JSONObject contact = new JSONObject();
                        contact.put("name", name);
                        contact.put("phone", phNum);
                        if (mNeedSendContactsToH5) {
                            // The JSON is wrapped in a single-quoted literal, so backslashes and
                            // single quotes are escaped first.
                            String loadUrl = "javascript:" + mContactsFnName + "('" + escapeJsString(contact.toString()) + "')";
                            JSHookAop.loadUrl(webView, loadUrl);
                            webView.loadUrl(loadUrl);
                            mNeedSendContactsToH5 = false;
                        }

                    }
                    if (!phones.isClosed()) {
                        phones.close();
                    }
                }
            }

        }
    }

    /**
     * 转义后可安全放入js单引号字符串
     */
    private static String escapeJsString(String str) {
        // Backslashes are doubled before quotes are escaped, so the added escape backslashes are
        // not doubled again: a'b\c becomes a\'b\\c.
        return str.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 重置webview回调
     */
    private void reSet() {
        // Answers whichever file-input callback is waiting with null and clears it, so the page
        // can open its file input again.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    /**
     * Starts the gallery crop screen with the picked Uri and cropBean's aspect ratio; the base64
     * result returns as CHOOSEEPHOTO_CUTIMG.
     */
    public void returntocuimg(Uri uri) {
        Bundle mBundle = new Bundle();
        mBundle.putString("aspectX", cropBean.getCutSize().getX());
        mBundle.putString("aspectY", cropBean.getCutSize().getY());
        mBundle.putParcelable("uri", uri);
        CommonUtils.changeActivityForResult(this, ChooseImgCutActivity.class, mBundle, CHOOSEEPHOTO_CUTIMG);
    }

    /**
     * 手机返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("keyCode===>" + keyCode);
        // A page back handler takes priority and consumes the key; otherwise the WebView history
        // is used, and finish runs only when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (CommonUtils.isNotEmpty(callBack)) {
                String backMethod = "javascript:" + callBack + "('')";
                JSHookAop.loadUrl(webView, backMethod);
                webView.loadUrl(backMethod);
                return true;
            } else {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // Going back drops any forced orientation and shows the title, after which
                        // the title visibility is set again from isDhBar.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mTvTitle.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                }
                if (isDhBar == 0) {
                    mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    mTvTitle.setVisibility(View.GONE);
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 头部导航返回
     */
    private void onBack() {
        // Same decision as the back key: page handler first, then WebView history, then finish.
        if (CommonUtils.isNotEmpty(callBack)) {
            String backMethod = "javascript:" + callBack + "('')";
            JSHookAop.loadUrl(webView, backMethod);
            webView.loadUrl(backMethod);
        } else {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
            if (isDhBar == 0) {
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 选择图片来源：相机或相册
     */
    protected final void selectImage() {
        // Without storage, the toast is shown and the method returns before the dialog opens.
        if (!CommonUtils.checkSDcard()) {

            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] selectPicTypeStr = {"相机", "相册"};
        // Item 0 opens the camera, item 1 the gallery; the dialog item click is then reported to
        // the analytics helper.
        new AlertDialog.Builder(this).setItems(selectPicTypeStr,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            //打开本地相机添加文件
                            openCarcme();
                            break;
                        case 1:
                            //打开本地文件管理系统选择文件！
                            chosePic();
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                }).setOnCancelListener(dialog -> {
                    // Cancelling the dialog answers the waiting callback with an empty Uri instead
                    // of null.
                    if (mFilePathCallback != null) {
                        Uri[] results = new Uri[1];
                        results[0] = Uri.parse("");
                        mFilePathCallback.onReceiveValue(results);
                        mFilePathCallback = null;
                    } else {
                        mUploadMessage.onReceiveValue(Uri.parse(""));
                        mUploadMessage = null;
                    }

        }).show();
    }

    /**
     * 打开相机拍照
     */
    private void openCarcme() {

        // Creates a timestamped JPEG path in the cache, clears any existing file or creates the
        // directory, and starts the camera with that file as output; refusing permission releases
        // the file-input callback through reSet.
        XPermissionUtils.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void agree() {
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                String picPath = GlobeContext.getDirectoryPath(DirType.cache) + File.separator + System.currentTimeMillis() + ".jpg";
                File temp = new File(picPath);
                if (temp.exists()) {
                    temp.delete();
                } else {
                    temp.getParentFile().mkdirs();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N the capture file is shared through the FileProvider
                    // authority, as in cropImageView.
                    cameraUri = FileProvider.getUriForFile(WebViewActivity.this, "com.rallevel.yzy.web.imp.WUFileProvider", temp);
                } else {
                    cameraUri = Uri.fromFile(temp);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQ_CAMERA);
            }

            @Override
            public void disagree() {
                reSet();
            }
        });

    }

    private void chosePic() {
        //删除优化相册压缩过的图片
        CommonUtils.deleteFile(GlobeContext.getDirectoryPath(DirType.cache) + File.separator + "compress.jpg");
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        // The system chooser lets the user pick any app that returns image content.
        startActivityForResult(Intent.createChooser(innerIntent, null), REQ_CHOOSE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("onConfiguratiod=>", "loadUrl===>" + linkURL);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //显示为竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }

    }

    @Override
    protected void onDestroy() {

        // The WebView is destroyed and dropped before the superclass teardown; the observers and
        // their thread are released afterwards.
        webView.destroy();
        webView = null;
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mInternalObserver);
        getContentResolver().unregisterContentObserver(mExternalObserver);
        // quitSafely lets messages already queued run before the looper stops.
        mHandlerThread.quitSafely();
        // Emits "requestAgainEvent" with an empty map through the push module when this screen
        // closes.
        WUPushModule.sendEvent("requestAgainEvent", Arguments.createMap());

    }

    @Override
    public void openPlayerView(DbVedioListBean dbVediolistBean, String fnName) {
        // Only the video URL is used; fnName is not called back.
        if (CommonUtils.isNotEmpty(dbVediolistBean)) {
            PlayActivity.toActivity(this, dbVediolistBean.getVedioUrl());
        }
    }

    /**
     * Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none does, a toast
     * is shown.
     */
    class yzgDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(WebViewActivity.this, "无法打开该链接");
            }
        }
    }

    /**
     * Remembers the page callback and opens the system contact picker; the result is handled by
     * loadContact.
     */
    private class InnerGetContactsListener implements BaseJSInterface.GetContactsListener {

        @Override
        public void getContacts(String pstrFnName) {
            mContactsFnName = pstrFnName;
            mNeedSendContactsToH5 = true;
            //获取联系人
            Intent contactIntent = new Intent(Intent.ACTION_PICK);
            contactIntent.setType("vnd.android.cursor.dir/contact"); //联系人的Uri
            startActivityForResult(contactIntent, REQUESTCODE_LOAD_CONTACTS);
        }
    }

    class yzgWebViewClient extends WebViewClient {

        public yzgWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default, so the WebView loads every URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * onPageFinished 监听WeView页面加载完成
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // With no network, the no-network view replaces the WebView; otherwise the WebView is
            // shown, then the image-click script is injected and the loading view closed.
            super.onPageFinished(view, url);
            if (NetWorkTypeUtils.getNetworkType(WebViewActivity.this) == NetWorkTypeUtils.NETWORK_NONE) {
                if (llNoWek != null) {
                    llNoWek.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

            } else {
                //网络正常
                if (llNoWek != null) {
                    llNoWek.setVisibility(View.GONE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            addImageListenerToWebView();
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Pairs with dismissLoading in onPageFinished.
            showLoading();

        }

        /**
         * 通过链接请求的方式拦截favicon.ico，返回本地空图标
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 具体根据url后缀进行筛选，这里只是简单拦截了ico文件
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null,
                            new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * 通过链接名的方式，同上。
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // 具体根据url后缀进行筛选，这里只是简单拦截了ico文件
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null,
                            new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * 网页资源加载出错时回调，出错时显示无网络界面
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.d("onReceivedError", "onReceivedError====>" + error.toString());

            // 加载woff、ttf字体或favicon失败时不展示无网页面
            boolean unknownError = error.getErrorCode() == -1;
            boolean fileNotFound = error.getDescription().toString().contains("net::ERR_FILE_NOT_FOUND");
            if (unknownError || fileNotFound) {
                if (request.getUrl().getPath().endsWith(".woff") || request.getUrl().getPath().endsWith(".ttf")
                        || request.getUrl().getPath().endsWith("/favicon.ico")) {
                } else {
                    if (llNoWek != null) {
                        llNoWek.setVisibility(View.VISIBLE);
                    }
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only HTTP 503 switches to the no-network view; other status codes leave the page
            // shown.
            if (errorResponse.getStatusCode() == 503) {
                if (llNoWek != null) {
                    llNoWek.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

            }
        }

    }

    private void addImageListenerToWebView() {
        // Injects the bridge's image-click script into the current page after each load finishes.
        JSHookAop.loadUrl(webView, BaseJSInterface.IMAGE_CLICK_JS);
        webView.loadUrl(BaseJSInterface.IMAGE_CLICK_JS);
    }


    /**
     * Handles full-screen video, page titles and file inputs.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        //重写播放框架
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while a custom view is showing is refused by hiding it at once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video view replaces the title and WebView and forces landscape until
            // onHideCustomView.
            mCustomView = view;
            //添加全屏播放布局
            myviewLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            //隐藏原布局
            mTvTitle.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView and title are restored even when no custom view is showing; the title is
            // shown regardless of isDhBar.
            webView.setVisibility(View.VISIBLE);
            if (llNoWek != null) {
                llNoWek.setVisibility(View.GONE);
            }

            mTvTitle.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            myviewLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            // Leaving full screen forces portrait and does not restore an earlier orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // "no" marks the array callback for onActivityResult; returning true tells the WebView
            // this activity will answer filePathCallback.
            WebViewActivity.this.mAcceptType = "no";
            WebViewActivity.this.mFilePathCallback = filePathCallback;

            mFileChooserParams = fileChooserParams;

            selectImage();
            return true;

        }

        /**
         * These overloads are not overrides; older WebView versions call openFileChooser by name,
         * and each form ends in the two-argument version, which ignores acceptType.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            openFileChooser(uploadMsg, "");

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg, acceptType);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            WebViewActivity.this.mUploadMessage = uploadMsg;
            WebViewActivity.this.mAcceptType = VERSION_TAG;
            selectImage();

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed by Intent always wins; page titles containing ".html" are skipped,
            // and an empty page title shows the default text.
            if (WebViewActivity.this.mTitleStr != null && WebViewActivity.this.mTitleStr.length() > 0) {
            } else {
                if (title != null && title.length() > 0) {
                    if (!title.contains(".html")) {
                        mTvTitle.setmCenterDesc(title);
                    }
                } else {
                    mTvTitle.setmCenterDesc("信息详情");
                }
            }
        }
    }

    private class InnerGetLocationListener implements BaseJSInterface.GetLocationListener {

        @Override
        public void getLocation(final String pstrFnName) {
            // loadUrl must run on the UI thread, so the reply is posted there; with no inherited
            // mLocation yet, the page gets no reply.
            runOnUiThread(() -> {
                if (mLocation != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("longitude", mLocation.getLongitude());
                    jsonObject.put("latitude", mLocation.getLatitude());
                    jsonObject.put("province", mLocation.getProvince());
                    jsonObject.put("cityName", mLocation.getCity());
                    jsonObject.put("areaName", mLocation.getDistrict());
                    jsonObject.put("detailName", mLocation.getAddrStr());
                    String returnStr = jsonObject.toString();
                    Logger.d("returnStr==>" + returnStr);
                    // The JSON is escaped before being placed in a single-quoted JavaScript
                    // literal.
                    String loadUrl = "javascript:" + pstrFnName + "('" + escapeJsString(returnStr) + "')";
                    JSHookAop.loadUrl(webView, loadUrl);
                    webView.loadUrl(loadUrl);
                }

            });


        }
    }

    /**
     * forbidToPub "1" hides the share button; any other value stores the share data and enables
     * the button, and setShareDailog also opens the dialog at once.
     */
    private class InnerShareListener implements YzyJsInterface.ShareListener {

        @Override
        public void setCanShare(String shareUrl, String logoUrl, String shareTitle, String shareMessage, String forbidToPub) {
            if (CommonUtils.isNotEmpty(forbidToPub) && "1".equals(forbidToPub)) {
                mTvTitle.setRightViewVisiable(View.INVISIBLE);
                mTvTitle.setOnRightViewListener(null);
            } else {
                shareBean = new ShareBean(shareTitle, shareMessage, logoUrl, shareUrl);
                mTvTitle.setRightViewVisiable(View.VISIBLE);
                mTvTitle.setRightDrawable(R.drawable.share);
                mTvTitle.setOnRightViewListener(view -> {
                    showSharedDialog();
                });
                Logger.d("ShareBean", "ShareBean====>" + shareBean);
            }

        }


        @Override
        public void setShareDailog(String shareUrl, String logoUrl, String shareTitle, String shareMessage, String forbidToPub) {

            if (CommonUtils.isNotEmpty(forbidToPub) && "1".equals(forbidToPub)) {
                mTvTitle.setRightViewVisiable(View.INVISIBLE);
                mTvTitle.setOnRightViewListener(null);
            } else {
                shareBean = new ShareBean(shareTitle, shareMessage, logoUrl, shareUrl);
                mTvTitle.setRightViewVisiable(View.VISIBLE);
                mTvTitle.setRightDrawable(R.drawable.share);
                mTvTitle.setOnRightViewListener(view -> {
                    showSharedDialog();
                });
                showSharedDialog();
            }
        }

        @Override
        public void setCannotShare() {
            // Hides the share button and drops its listener; shareBean keeps its last value.
            mTvTitle.setRightViewVisiable(View.INVISIBLE);
            mTvTitle.setOnRightViewListener(null);
        }
    }


}
