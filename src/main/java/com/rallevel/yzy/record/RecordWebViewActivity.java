/*
 * Hosts an H5 page in a WebView and acts as the native side of its JavaScript bridge.
 * YzyJsInterface is registered as "android" and calls the WebViewListenner and UpdateAudioView
 * methods here. Results go back to the page by calling a JavaScript function whose name the page
 * supplied, held in fnName, ShareName, callBack or mContactsCallback. Several bridge features
 * store that name, start another activity with startActivityForResult, and deliver the outcome
 * when onActivityResult dispatches on the request code. Audio upload drains a queue one file at a
 * time, and both presenter callbacks advance it. Screenshot detection runs two
 * MediaContentObserver instances on a background HandlerThread, which onDestroy unregisters and
 * quits.
 */
package com.rallevel.yzy.record;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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
import com.rallevel.yzy.web.activity.ChooseImgCutActivity;
import com.rallevel.yzy.web.activity.CutphotoActivity;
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
import com.rallevel.yzy.web.utils.PhotoBitmapUtils;
import com.rallevel.yzy.web.utils.SaveBitmapBase64Utill;
import com.rallevel.yzy.web.utils.WebViewUtils;
import com.rallevel.yzy.widget.ShareDialog;
import com.rallevel.yzy.widget.title.TitleView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordWebViewActivity extends BaseActivity implements WebViewListenner, MediaContentObserver.Callback, UpdateAudioView {
    private static final int FILECHOOSER_RESULTCODE = 4;
    /**
     * REQ_CAMERA and REQ_CHOOSE answer a page file input opened through onShowFileChooser or
     * openFileChooser; their results go to mUploadMessage or mFilePathCallback.
     */
    private static final int REQ_CAMERA = 5;
    private static final int REQ_CHOOSE = 6;
    /**
     * Request code for the direct camera capture that cropImageView starts when no crop ratio is
     * given; the camera writes its picture to photoPath.
     */
    private static final int CHOOSE_IMAGE = 2019;//拍照
    /**
     * Intent extra keys read by layoutId, init and initData; IS_DH_BAR holds an int where 0 shows
     * the title bar and any other value hides it.
     */
    public static final String IS_DH_BAR = "isDhBar";
    public static final String LINK_URL = "linkURL";
    /**
     * Marker stored in mAcceptType by the legacy openFileChooser path, so onActivityResult answers
     * mUploadMessage with a single Uri instead of mFilePathCallback with an array.
     */
    String VERSION_TAG = "VERSION_TAG";
    public static final String FROM_SUBSCRIPTION = "fromSubscription";
    //截取界面参数标志
    public static final int PHOTO_CUTIMG = 22;//选取界面
    public static final int TAKEPHOTO_CUTIMG = 24;//拍照界面
    public static final int CHOOSEEPHOTO_CUTIMG = 25;//选取图片截取界面
    /**
     * Request codes for the QR scanner, the recording screen and the contact picker, each handled
     * by its own branch in onActivityResult.
     */
    private static final int GOTO_QRCODE = 26;
    private static final int RECORD_CODE = 27;
    private static final int REQUESTCODE_LOAD_CONTACTS = 8889;
    private WebView webView;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * Output Uri given to the camera by openCarcme; after a successful REQ_CAMERA result this same
     * Uri is reported to the page.
     */
    private Uri cameraUri;
    private LinearLayout llNoWek;
    /**
     * Set by getContacts and cleared by loadContact after it sends a number, so one pick delivers
     * at most one result to mContactsCallback.
     */
    private boolean mNeedSendContactsToH5 = false;
    /**
     * callBack, once non-empty, makes the back key and the title-bar back button call this JS
     * function instead of navigating; mTitleStr, when set from WEB_TITLE, stops onReceivedTitle
     * from replacing the title.
     */
    private String mContactsCallback, mTitleStr, callBack;
    private TitleView mTvTitle;
    private ShareBean shareBean;
    private ViewGroup myviewLayout;
    /**
     * Only one chooser callback is pending at a time, chosen by mAcceptType; each path that
     * answers one sets it to null afterwards so it is never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    String mAcceptType;
    WebChromeClient.FileChooserParams mFileChooserParams;
    /**
     * Built once per activity instance from the cache directory and the creation time; the
     * CHOOSE_IMAGE handler writes the processed photo here before base64-encoding it.
     */
    private String mHeadImgAddr = GlobeContext.getDirectoryPath(DirType.cache) + "/" + System.currentTimeMillis() + "cropimg.jpg";
    private FileInputStream mFis = null;
    /**
     * JS callback name for the current native request. Crop, QR, recording and audio-upload flows
     * all share it, so a newer request replaces the callback of an older pending one.
     */
    private String fnName = ""; // 方法名
    /**
     * JS callback that receives "false" when sharing fails; sharedailog sets it.
     */
    private String ShareName = ""; // 方法名
    private String imageBase64 = "";
    private YzyJsInterface jikeJSInterface;
    private String photoPath;
    /**
     * Starts as an empty bean and is replaced by cropImageView; returntocuimg later reads its cut
     * size for the crop ratio.
     */
    private CropImageBean cropBean = new CropImageBean();
    public int isDhBar = 0;//为0的时候显示头部,为1的时候隐藏
    private String linkURL;
    private boolean isTranslate;//是否是置顶,置顶需要处理一下导航条
    public static final String TRANSLATE = "isTranslate";
    public static final String WEB_TITLE = "webTitle";
    private RecordBean uploadAfterBean;
    /**
     * Upload queue. noUploadList holds the pending items sent by the page and uploadingBean is the
     * item in flight. uploadList collects one result per item, with an empty address on failure,
     * and is sent back once the queue is empty.
     */
    private List<RecordUploadBean.DataBean> noUploadList = new ArrayList<>();
    private List<RecordBean> uploadList = new ArrayList<>();
    private RecordUploadBean.DataBean uploadingBean;
    private UpdateAudioPresenter mUpdateAudioPresenter;
    /**
     * True until the first callback of a batch clears uploadList, so results from an earlier batch
     * are dropped only when the new batch reports its first result.
     */
    private boolean isFirstUpload;
    /**
     * Background thread whose Looper runs the screenshot observers' callbacks; onDestroy quits it.
     */
    private HandlerThread handlerThread;

    /**
     * 跳转页面
     *
     * @param context
     * @param linkURL
     */
    public static void toActivity(Context context, String linkURL) {
        // Only LINK_URL is set, so isDhBar stays 0 and the title bar shows, and layoutId picks the
        // regular, non-transparent layout.
        Intent intent = new Intent(context, RecordWebViewActivity.class);
        intent.putExtra(LINK_URL, linkURL);
        context.startActivity(intent);
    }


    @Override
    public int layoutId() {
        // isTranslate is set here and read later by init; when the extra is absent it stays false
        // and the regular layout is chosen.
        if (getIntent().hasExtra(TRANSLATE))
            isTranslate = getIntent().getBooleanExtra(TRANSLATE, false);
        if (isTranslate) {
            return R.layout.activity_trans_webview_layout;
        }
        return R.layout.activity_webview_layout;
    }

    @Override
    public void init() {
        myviewLayout = findViewById(R.id.myviewLayout);
        mTvTitle = findViewById(R.id.titleBar);
        llNoWek = findViewById(R.id.ll_no_wek);
        // The transparent layout gets a title bar with white text, no divider and a transparent
        // background, so the page shows beneath it.
        if (isTranslate) {
            mTvTitle.setLineVisible(false);
            mTvTitle.setCenterTextColor(ContextCompat.getColor(this, R.color.white));
            mTvTitle.setBackgrount(ContextCompat.getColor(this, R.color.transparent));

        }
        webView = findViewById(R.id.main_webview);
        //修改状态栏颜色
        StatusBarUtil.setColorForImageViewInFragment(this, 0, mTvTitle);
        //设置沉浸式图标变灰色
        StatusBarUtil.setLightStatusBar(this, true);
        //设置哪些界面隐藏头部
        if (getIntent().hasExtra(IS_DH_BAR)) {
            isDhBar = getIntent().getIntExtra(IS_DH_BAR, 0);
        }
        // Any non-zero isDhBar hides the title bar; setDefBack, onKeyDown and onBack apply the
        // same rule again.
        if (isDhBar == 0) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        //初始化Webview属性
        initWebView();
        //初始化百度定位
        initBaiduLocation();
        //创建监听内容变化的handler 和 Observer对象
        initMediaContentObserver();
    }

    private void initMediaContentObserver() {
        handlerThread = new HandlerThread("Screenshot_Observer"); //观察屏幕截图，需要“耗时”的计算量，需要新开一个线程，防止阻塞ui线程
        handlerThread.start();
        // Both observers share this handler, so their change callbacks run one after another on
        // the background thread rather than on the UI thread.
        Handler handler = new Handler(handlerThread.getLooper());
        mInternalObserver = new MediaContentObserver(this,
                this,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        mExternalObserver = new MediaContentObserver(this,
                this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // notifyForDescendants is false, so notifications sent for individual image item URIs
        // below these collections are not delivered; only notifications for the collection URIs
        // themselves, or their ancestors, are.
        getContentResolver().
                //注册内容观察者
                        registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        getContentResolver().
                //注册内容观察者
                        registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
        // Called from here, so the title-bar handlers are attached only after init has looked up
        // mTvTitle.
        initListener();
    }

    @Override
    public void getData() {
        // Delegates to initData, which reads the URL and title extras and loads the page.
        initData();
    }

    public void initListener() {
        // The left button runs the same back logic as the hardware back key, while the second left
        // button closes the activity outright.
        mTvTitle.setOnLeftViewListener(view -> onBack());

        mTvTitle.setOnLeft2ViewListener(view -> finish());
        // The share button starts hidden; InnerShareListener shows it once the page supplies share
        // data.
        mTvTitle.setRightViewVisiable(View.INVISIBLE);
        mTvTitle.setOnRightViewListener(null);
    }

    public void initData() {
        if (getIntent().hasExtra(LINK_URL)) {
            linkURL = getIntent().getStringExtra(LINK_URL);
        }
        if (getIntent().hasExtra(LINK_URL)) {
            linkURL = getIntent().getStringExtra(LINK_URL);
        }
        // A WEB_TITLE extra fixes the title, and onReceivedTitle then leaves it unchanged.
        if (getIntent().hasExtra(WEB_TITLE)) {
            mTitleStr = getIntent().getStringExtra(WEB_TITLE);
            mTvTitle.setmCenterDesc(mTitleStr);
        }
        Logger.d("webView.loadUrl===>" + linkURL);
        String url = linkURL;
        // Every webView.loadUrl in this class is paired with a JSHookAop.loadUrl call on the same
        // URL; keep the pair together when adding new loads.
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);
        // Logs the cookie the WebView holds for the page URL, read after the load has been
        // requested.
        Logger.d("cooke", "=====>" + CookieManager.getInstance().getCookie(linkURL));
    }

    private void showSharedDialog() {

        // The dialog is built around the current shareBean. onError reports "false" to the
        // ShareName callback from a new thread, and onComplete reports nothing.
        Logger.d("-------------ShareBean:" + shareBean);
        ShareDialog shareDialog = new ShareDialog(RecordWebViewActivity.this, new ShareDialog.IListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
                new Thread() {
                    @Override
                    public void run() {
                        jikeJSInterface.sendInfoToJs(ShareName, "false");
                    }
                }.start();

            }
        }, false);
        if (shareBean != null) {
            shareDialog.setData(shareBean);
        }
    }

    private void initWebView() {
        // Remote debugging follows the app's FLAG_DEBUGGABLE bit, so it is on in debuggable builds
        // and off otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        // The field is replaced with the WebView that WebViewUtils returns before any client or
        // bridge is attached to it.
        webView = WebViewUtils.initWebView(webView);
        //设置Web视图
        webView.setBackgroundColor(0);
        //支持H5页面跳转
        webView.setWebViewClient(new yzgWebViewClient());
        webView.setDownloadListener(new yzgDownloadListener());
        InnerShareListener innerShareListener = new InnerShareListener();//分享H5页面接口
        InnerGetLocationListener innerGetLocationListener = new InnerGetLocationListener();//获取百度定位
        InnerGetContactsListener innerGetContactsListener=new InnerGetContactsListener();
        InnerSaveScheduleToLocal innerSaveScheduleToLocal = new InnerSaveScheduleToLocal();//保存日程
        // A single bridge object serves the page. This activity is passed as the WebViewListenner,
        // so page calls reach the overridden methods below, while the four listeners handle share,
        // location, contacts and schedule requests.
        jikeJSInterface = new YzyJsInterface(this, webView, this);
        jikeJSInterface.setShareListener(innerShareListener);
        jikeJSInterface.setGetLocationListener(innerGetLocationListener);
        jikeJSInterface.setGetContactsListener(innerGetContactsListener);
        jikeJSInterface.setSaveScuduleToLocalInterface(innerSaveScheduleToLocal);

        // Exposed to page scripts as window.android, so every native call the page makes goes
        // through this object.
        webView.addJavascriptInterface(jikeJSInterface, "android");
        webView.setWebChromeClient(new MyWebChromeClient());
        //https页面不加载http资源
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * 通知js发生了截屏
     */
    @Override
    public void screenshot() {
        // Callback from MediaContentObserver; forwards a "screenshot" event with no data to the
        // page.
        jikeJSInterface.screenshot("screenshot", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers affects every WebView in the process; onResume calls resumeTimers, so the
        // two must stay paired.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    //Js设置页面title
    @Override
    public void setTitle(String title) {
        mTvTitle.setmCenterDesc(title);
    }

    @Override
    public void setDefBack(String data) {
        // Stores the JS back handler. From now on onBack and onKeyDown call it instead of
        // navigating; callBack is assigned only here.
        callBack = data;
        if (isDhBar == 0) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLandscape(String type) {
        // Type "1" forces landscape and full screen with a 90-high title bar, and any other value,
        // null included, returns to portrait. The title-bar and window changes are posted to the
        // main thread through RxMainThreadUtils, while setRequestedOrientation is called directly.
        Logger.d("===setRequestedOrientation===", "setRequestedOrientation===》" + type);
        if ("1".equals(type)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RxMainThreadUtils.getDefault().toMainThread(o -> {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setRootViewHeight(90);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            });

        } else {
            RxMainThreadUtils.getDefault().toMainThread(o -> {
                mTvTitle.setVisibility(View.VISIBLE);
            });
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void cropImageView(CropImageBean data, String fnName) {
        this.fnName = fnName;
        if (CommonUtils.isNotEmpty(data)) {
            cropBean = data;
            Logger.e("data.getType()==>" + data.getType());
            if (CommonUtils.isNotEmpty(data.getType()) && "2".equals(data.getType())) {
                Logger.d("--------cropBean:" + cropBean.toString());
                if (CommonUtils.isNotEmpty(cropBean.getCutSize()) && CommonUtils.isNotEmpty(cropBean.getCutSize()) && !cropBean.getCutSize().getX().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("aspectX", cropBean.getCutSize().getX());
                    bundle.putString("aspectY", cropBean.getCutSize().getY());
                    CommonUtils.changeActivityForResult(this, CutphotoActivity.class, bundle, TAKEPHOTO_CUTIMG);
                } else {
                    // Fixed file name, so each capture overwrites the previous one in the cache
                    // directory.
                    photoPath = GlobeContext.getDirectoryPath(DirType.cache) + File.separator + "allens.png";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的图像捕获能力
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                                "com.rallevel.yzy.web.imp.WUFileProvider",
                                new File(photoPath)));// 设置图片输出地址
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));// 设置图片输出地址
                    }
                    startActivityForResult(intent, CHOOSE_IMAGE);
                }

            } else {
                // Gallery path: cropBean still holds this request's data, and returntocuimg reads
                // its cut size after the user picks an image.
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, PHOTO_CUTIMG);
            }
        }
    }

    /**
     * 跳转页面调用二维码扫描
     */
    @SuppressLint("CheckResult")
    @Override
    public void gotoQRCode(final String fnName) {
        // fnName is stored only once camera permission is granted; if it is refused, nothing is
        // sent back to the page.
        XPermissionUtils.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void agree() {
                RecordWebViewActivity.this.fnName = fnName;
                startActivityForResult(new Intent(RecordWebViewActivity.this, CaptureActivity.class), GOTO_QRCODE);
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
                // With type "barcode" the scanner gets an extra whose key and value are both
                // "barcode"; any other type starts the plain scanner. Either way the result
                // arrives under GOTO_QRCODE.
                if ("barcode".equals(type)) {
                    RecordWebViewActivity.this.fnName = fnName;
                    Intent intent = new Intent(RecordWebViewActivity.this, CaptureActivity.class);
                    intent.putExtra(type, type);
                    startActivityForResult(intent, GOTO_QRCODE);
                } else {
                    RecordWebViewActivity.this.fnName = fnName;
                    startActivityForResult(new Intent(RecordWebViewActivity.this, CaptureActivity.class), GOTO_QRCODE);
                }
            }

            @Override
            public void disagree() {

            }
        });
    }

    @Override
    public void sharedailog(String fnName) {
        // Only records the callback name used by the share dialog's error path; it does not open
        // the dialog.
        ShareName = fnName;
        Logger.d("shareManage", "shareManage==>" + ShareName);
    }

    /**
     * 保存图片到相册
     *
     * @param data
     * @param fnName
     */
    @Override
    public void saveWebImageData(String data, String fnName) {
        Logger.d("data", "dat==>" + data);
        Logger.d("fnName", "fnName==>" + fnName);
        // data is JSON whose dataUrl holds a data URL. Everything after the first comma is the
        // base64 payload, so "data:image/png;base64,AAAA" gives "AAAA". With no comma, indexOf
        // returns -1, the start becomes 0 and the whole string is kept.
        SaveImageBean saveImageBean = JsonUtils.object(data, SaveImageBean.class);
        if (CommonUtils.isNotEmpty(data)) {
            //获取base64字符串
            String base64 = saveImageBean.getDataUrl().substring(saveImageBean.getDataUrl().indexOf(",") + 1, saveImageBean.getDataUrl().length());
            Logger.d("saveImageBean", "saveImageBean==>" + base64);
            Logger.d("saveImageBean", "saveImageBean==>" + saveImageBean.getDataUrl());
            Logger.d("saveImageBean", "saveImageBean==>" + saveImageBean.getBgColor());
            // Decoding, the background colour and saving are all handled by SaveBitmapBase64Utill;
            // no reply is sent to fnName here.
            SaveBitmapBase64Utill.SaveBitmapBase64Utill(this, base64, saveImageBean.getBgColor());
        }
    }

    /**
     * Js销毁Activity
     */
    @Override
    public void setFinish(String type) {
        // The type argument is ignored, so any call closes the page.
        finish();
    }


    @Override
    public void setStartActivity(String id, String fnName) {
        // Each gate either returns silently or shows a toast, and RecordActivity starts only after
        // recording and storage permissions are granted and the mic is available. The callback
        // name goes to preferences as well as fnName, so the RECORD_CODE branch can still answer
        // when fnName is empty.
        CheckPermissionUtils checkPermissionUtils = new CheckPermissionUtils(this);
        //打开录音权限
        if (!checkPermissionUtils.openRecordPermissions()) return;
        //判断是否打开读内存卡权限和写内存卡权限
        if (!checkPermissionUtils.openStoragePermissions()) return;
        // Checked again directly after CheckPermissionUtils, with a separate toast for each
        // missing permission.
        boolean isOpenApperMicrophone = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED); // 麦克风
        if (!isOpenApperMicrophone) {
            ToastUtil.showToast(this, "麦克风权限没有开启,无法录音");
            return;
        }
        boolean isOpenApperStore = (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED); // 内存卡
        if (!isOpenApperStore) {
            ToastUtil.showToast(this, "内存权限没有开启,无法录音");
            return;
        }
        if (!CommUtil.validateMicAvailability()) return;
        PreferencesHelper.getInstance().setRecordCallback(fnName);
        this.fnName = fnName;
        Intent intent = new Intent(this, RecordActivity.class);

        startActivityForResult(intent, RECORD_CODE);
    }

    @Override
    public void uploadAudio(String audioPath, String fnName) {
        Logger.d("audioPath", "audioPath==>" + audioPath);
        this.fnName = fnName;
        if (audioPath != null) {
            noUploadList = JSONObject.parseObject(audioPath, RecordUploadBean.class).getData();
            mUpdateAudioPresenter = new UpdateAudioPresenter(this, this);
            mUpdateAudioPresenter.attachView(this);
            if (noUploadList.size() > 0) {
                // Posted to the UI thread, as are dismissLoading and the final reply in the two
                // presenter callbacks.
                runOnUiThread(() -> showLoading());
                uploadingBean = noUploadList.get(0);
                isFirstUpload = true;
                // Uploads by local audio path; the result arrives in updateAudiosSuccess or
                // updateAudioFaild.
                mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
            }
        }
    }


    @Override
    public void updateAudiosSuccess(String audios) {
        uploadAfterBean = new RecordBean();
        uploadAfterBean.setAliyunAddress(audios);
        uploadAfterBean.setAudioPath(uploadingBean.getAudioPath());
        uploadAfterBean.setDuration(uploadingBean.getDuration());
        uploadAfterBean.setUploadDate(uploadingBean.getUploadDate());
        if (uploadingBean != null) {
            // remove drops the first element equal to the item in flight, which is the head taken
            // earlier with get(0).
            noUploadList.remove(uploadingBean);
        }
        if (isFirstUpload) {
            uploadList.clear();
            isFirstUpload = false;
        }
        uploadList.add(uploadAfterBean);
        // When more items remain the next upload starts, and the size check after it sees a
        // non-empty queue and waits for the next callback.
        if (noUploadList.size() > 0) {
            uploadingBean = noUploadList.get(0);
            mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
        }
        if (noUploadList.size() == 0) {
            Logger.d("上传成功有几个文件" + uploadList.size());
            runOnUiThread(() -> {
                dismissLoading();
                jikeJSInterface.sendJsonToJs(fnName, uploadList);
            });

        }
    }

    @Override
    public void updateAudioFaild(String code, String msg) {
        uploadAfterBean = new RecordBean();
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
        //上传失败,处理下一个录音
        if (noUploadList.size() > 0) {
            uploadingBean = noUploadList.get(0);
            mUpdateAudioPresenter.updateAudioRel(uploadingBean.getAudioPath());
        }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("requestCode", "requestCode==>" + requestCode);
        Logger.d("resultCode", "resultCode==>" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            case PHOTO_CUTIMG:
                // A cancelled gallery pick normally returns no intent, so no crop is started.
                if (intent != null) {
                    Uri uri = intent.getData();
                    returntocuimg(uri);
                }
                break;

            case REQ_CAMERA:
                if (resultCode == RESULT_OK) {
                    // VERSION_TAG means the legacy single-Uri callback is waiting; otherwise the
                    // array callback set by onShowFileChooser is.
                    if (mAcceptType != null && mAcceptType.equals(VERSION_TAG)) {
                        mUploadMessage.onReceiveValue(cameraUri);
                        mUploadMessage = null;
                    } else {
                        // With EXTRA_OUTPUT set the camera writes into cameraUri, so that same Uri
                        // is the one reported to the page.
                        Uri[] uri = {cameraUri};
                        mFilePathCallback.onReceiveValue(uri);
                        mFilePathCallback = null;
                    }
                } else {
                    // On cancel or failure, whichever chooser callback is pending is answered with
                    // null, so the page's file input can be used again.
                    reSet();
                }
                break;
            case REQ_CHOOSE:
                if (resultCode == RESULT_OK) {
                    if (mAcceptType != null && mAcceptType.equals(VERSION_TAG)) {
                        mUploadMessage.onReceiveValue(intent == null ? null : intent.getData());
                        mUploadMessage = null;
                    } else {
                        //返回Uri数组
                        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                        mFilePathCallback = null;
                    }
                } else {
                    reSet();
                }
                break;
            case CHOOSE_IMAGE:
                //点击裁剪拍照界面-------------
                if (resultCode != RESULT_OK) {
                    break; // 取消了拍照:没有新照片
                }
                // The image work runs on a new thread: compress, fix rotation, decode, re-encode
                // to mHeadImgAddr, base64-encode it, then call the JS callback from that thread.
                new Thread() {
                    @Override
                    public void run() {
                        Logger.e("新增拍照", "新增拍照======》");

                        try {
                            // Each step returns a new path, so photoPath is replaced in turn and
                            // the next step reads the previous step's output.
                            photoPath = BitmapUtil.compressImageUpload(photoPath);
                            photoPath = PhotoBitmapUtils.amendRotatePhoto(photoPath, RecordWebViewActivity.this);
                            mFis = new FileInputStream(photoPath);
                            Bitmap bitmap = BitmapFactory.decodeStream(mFis);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            Logger.e("拍照后", "mHeadImgAddr===>" + mHeadImgAddr);
                            Base64Utils.saveBitmap2file(bitmap, mHeadImgAddr);
                            imageBase64 = Base64Utils.GetImageStr(mHeadImgAddr);
                            Logger.e("Base64Utils", "imageBase64===>" + imageBase64);

                            Logger.d("回调方法", "会调方法imageBase64====>" + imageBase64);
                            jikeJSInterface.sendInfoToJs(fnName, imageBase64);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // mFis is a field and is closed in finally whether or not decoding
                            // succeeded.
                            try {
                                if (mFis != null) {
                                    mFis.close();

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }.start();
                break;

            case TAKEPHOTO_CUTIMG:
                // CutphotoActivity returns the cropped image already base64-encoded under
                // "bitmap64Str", and it is sent to the page from a new thread.
                if (CommonUtils.isNotEmpty(intent) && CommonUtils.isNotEmpty(intent.getStringExtra("bitmap64Str"))) {
                    imageBase64 = intent.getStringExtra("bitmap64Str");
                    Logger.d("裁剪返回", "TAKEPHOTO_CUTIMG裁剪返回====》" + imageBase64);
                    new Thread() {
                        @Override
                        public void run() {
                            jikeJSInterface.sendInfoToJs(fnName, imageBase64);
                        }
                    }.start();
                }
                break;
            // ChooseImgCutActivity returns its crop the same way as the camera crop, under
            // "bitmap64Str".
            case CHOOSEEPHOTO_CUTIMG:
                if (CommonUtils.isNotEmpty(intent) && CommonUtils.isNotEmpty(intent.getStringExtra("bitmap64Str"))) {
                    imageBase64 = intent.getStringExtra("bitmap64Str");
                    new Thread() {
                        @Override
                        public void run() {
                            jikeJSInterface.sendInfoToJs(fnName, imageBase64);
                        }
                    }.start();
                }
                break;

            case GOTO_QRCODE:
                if (CommonUtils.isNotEmpty(intent) && CommonUtils.isNotEmpty(intent.getExtras())) {
                    Bundle bundle = intent.getExtras();
                    // The scanner puts the decoded text under "result", and an empty result sends
                    // nothing.
                    String result = bundle.getString("result");
                    if (CommonUtils.isNotEmpty(result))
                        jikeJSInterface.sendInfoToJs(fnName, result);
                }
                break;
            case RECORD_CODE://获取录音
                if (CommonUtils.isNotEmpty(intent) && CommonUtils.isNotEmpty(intent.getExtras())) {
                    Bundle bundle = intent.getExtras();
                    // recodeList is the serialized list of RecordBean returned by RecordActivity;
                    // an empty list sends nothing.
                    ArrayList<RecordBean> recodeList = (ArrayList<RecordBean>) bundle.getSerializable("recodeList");
                    if (recodeList.size() > 0) {
                        Logger.d("录音个数" + recodeList.size());
                        if (TextUtils.isEmpty(fnName)) {
                            // 方法名丢失时使用保存的回调方法名
                            String recordCallback = PreferencesHelper.getInstance().getRecordCallback();
                            jikeJSInterface.sendJsonToJs(recordCallback, recodeList);
                        } else
                            jikeJSInterface.sendJsonToJs(fnName, recodeList);
                    }
                }

                break;
            case REQUESTCODE_LOAD_CONTACTS://获取联系人
                // Also reached on cancel; loadContact ignores an empty intent.
                loadContact(intent);
                break;

        }
    }

    /**
     * Looks up the picked contact and, if it has numbers, reads its phone rows in cursor order.
     * Spaces and "+86" are removed and the result must be 11 characters: "+86 138 0000 0000"
     * becomes "13800000000" and is sent. A number of the wrong length stops the whole lookup with
     * a toast, even if later numbers would fit.
     */
    private void loadContact(Intent data) {
        if (CommonUtils.isNotEmpty(data)) {
            Uri result = data.getData();
            Logger.d("uri = " + result.toString());
            //得到联系人
            Cursor cursor = managedQuery(result, null, null, null, null);
            if (cursor.moveToFirst()) {
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));
                String contactId = cursor.getString(cursor.getColumnIndex(Phone._ID));
                //只有手机号才返回
                if (hasPhoneNumber > 0) {
                    // Phone rows are filtered by CONTACT_ID with a bound selection argument rather
                    // than a concatenated value.
                    Cursor mobileCursor = this.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    while (mobileCursor.moveToNext()) {
                        String number = mobileCursor.getString(mobileCursor.getColumnIndex(Phone.DATA1));
                        String name = mobileCursor.getString(mobileCursor.getColumnIndex(Phone.DISPLAY_NAME));
                        //去除空格和+86
                        String phone = number.replace(" ", "").replace("+86", "");
                        //如果手机号长度不正确,则返回提示
                        if (phone.length() != 11) {
                            Toast.makeText(RecordWebViewActivity.this, "联系人号码长度不正确！", Toast.LENGTH_SHORT).show();
                            // Closed before the early return because the close after the loop is
                            // skipped on this path.
                            mobileCursor.close();
                            return;
                        }
                        //将手机号和名字一起封装成json
                        JSONObject json = new JSONObject();
                        json.put("name", name);
                        json.put("phone", phone);
                        if (mNeedSendContactsToH5) {
                            // 以转义后的js字符串传入,防止联系人名称破坏脚本
                            String refreshJs = "javascript:" + mContactsCallback + "(" + JSONObject.toJSONString(json.toString()) + ")";
                            JSHookAop.loadUrl(webView, refreshJs);
                            webView.loadUrl(refreshJs);
                            mNeedSendContactsToH5 = false;
                        }
                    }
                    if (!mobileCursor.isClosed()) {
                        mobileCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Answers any pending chooser callback with null and clears it; when neither is pending it
     * does nothing.
     */
    private void reSet() {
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
     * 截取返回
     *
     * @param uri
     */
    public void returntocuimg(Uri uri) {
        // Passes the picked Uri and the crop ratio from cropBean to ChooseImgCutActivity; its
        // base64 result comes back under CHOOSEEPHOTO_CUTIMG.
        Bundle bundle = new Bundle();
        bundle.putString("aspectX", cropBean.getCutSize().getX());
        bundle.putString("aspectY", cropBean.getCutSize().getY());
        bundle.putParcelable("uri", uri);
        CommonUtils.changeActivityForResult(this, ChooseImgCutActivity.class, bundle, CHOOSEEPHOTO_CUTIMG);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down: a JS back handler takes over if one is set, otherwise the WebView
        // history is popped or the activity finishes. The key is consumed on both paths.
        Logger.d("keyCode===>" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (CommonUtils.isNotEmpty(callBack)) {
                // The handler is called with an empty string, so callBack "goBack" loads
                // javascript:goBack('').
                String url = "javascript:" + callBack + "('')";
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
                return true;
            } else {
                //不怎么处理的情况下,进行常规处理
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // Going back clears any orientation lock left by setLandscape or
                        // full-screen video.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mTvTitle.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                }
            }
            //设置dhbar的显示隐藏
            if (isDhBar == 0) {
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    private void onBack() {

        // Same logic as the back key for the title-bar left button, except that the JS path
        // returns before the isDhBar rule is applied again.
        if (CommonUtils.isNotEmpty(callBack)) {
            String url = "javascript:" + callBack + "('')";
            JSHookAop.loadUrl(webView, url);
            webView.loadUrl(url);
            return;
        } else {
            //不怎么处理的情况下,进行常规处理
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mTvTitle.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        }
        //设置dhbar的显示隐藏
        if (isDhBar == 0) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }


    //弹出框
    protected final void selectImage() {
        // Offers camera or gallery for a page file input, after checking for storage; without it a
        // toast is shown and the dialog does not open.
        if (!CommonUtils.checkSDcard()) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            return;
        }
        // Item index 0 opens the camera and 1 the gallery; this order must match the switch below.
        String[] selectPicTypeStr = {"相机", "相册"};
        new AlertDialog.Builder(this).setItems(selectPicTypeStr,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            openCarcme();
                            break;
                        case 1:
                            chosePic();
                            break;
                    }
                    // Reports the dialog click to the Sensors Data tracking helper.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setOnCancelListener(arg0 -> {
            // The array callback is checked first; when it is null, the legacy callback is taken
            // to be the pending one.
            if (mFilePathCallback != null) {
                //解决当input元素选择取消时不继续运行
                Uri[] results = {Uri.parse("")};
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                mUploadMessage.onReceiveValue(Uri.parse(""));
                mUploadMessage = null;
            }


        }).show();
    }

    /**
     * 打开相机
     */
    private void openCarcme() {
        // The file name uses the current time in milliseconds, so each capture gets its own file
        // in the cache directory; refusing permission answers the chooser with null through reSet.
        XPermissionUtils.requestCameraPermission(this, new PermissionCallback() {
            @Override
            public void agree() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = GlobeContext.getDirectoryPath(DirType.cache) + File.separator + System.currentTimeMillis() + ".jpg";
                File file = new File(path);
                // Creates the cache directory if needed; an existing file with the same name is
                // deleted so the camera writes a fresh one.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraUri = FileProvider.getUriForFile(RecordWebViewActivity.this,
                            "com.rallevel.yzy.web.imp.WUFileProvider", file);
                } else {
                    cameraUri = Uri.fromFile(file);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(cameraIntent, REQ_CAMERA);
            }

            @Override
            public void disagree() {
                reSet();
            }
        });
    }

    /**
     * 选择图片
     */
    private void chosePic() {
        // Deletes compress.jpg from the cache before picking; the chooser result arrives as
        // REQ_CHOOSE.
        CommonUtils.deleteFile(GlobeContext.getDirectoryPath(DirType.cache) + File.separator + "compress.jpg");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        // createChooser with a null title lets the user pick among the apps that handle
        // GET_CONTENT for images.
        startActivityForResult(Intent.createChooser(i, null), REQ_CHOOSE);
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
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // destroy()，需要确保在系统中没有被引用，并且没有运行javascript。
        webView.destroy();
        // Cleared so that later callbacks such as onPageFinished skip their null-guarded webView
        // use.
        webView = null;
        super.onDestroy();
        //注销监听对象
        getContentResolver().unregisterContentObserver(mInternalObserver);
        getContentResolver().unregisterContentObserver(mExternalObserver);
        // quitSafely lets observer messages already queued finish before the looper stops.
        handlerThread.quitSafely();
        // Sends "requestAgainEvent" with an empty map through WUPushModule as the page closes.
        WUPushModule.sendEvent("requestAgainEvent", Arguments.createMap());

    }

    /**
     * Injects BaseJSInterface.IMAGE_CLICK_JS into the page; onPageFinished calls this after each
     * load.
     */
    private void addImageListenerToWebView() {
        JSHookAop.loadUrl(webView, BaseJSInterface.IMAGE_CLICK_JS);
        webView.loadUrl(BaseJSInterface.IMAGE_CLICK_JS);
    }


    /**
     * 来电状态监听
     */
    class MyTelephoneListener extends PhoneStateListener {
        /**
         * @param state          电话当前状态
         * @param incomingNumber 来电号码
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Logs each call state change and does nothing else.
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态
                    Logger.d("---电话空闲---params:电话空闲");
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃状态
                    Logger.d("---电话已响铃---params:" + incomingNumber + "来电");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态
                    Logger.d("---电话已经摘机---params:" + "电话已经摘机");
                    break;
            }
        }
    }

    /**
     * forbidToPub "1" hides the share button. Any other value stores a ShareBean and shows a share
     * button that opens the dialog, and setShareDailog also opens the dialog at once.
     */
    private class InnerShareListener implements YzyJsInterface.ShareListener {

        @Override
        public void setCanShare(String shareUrl, String logoUrl, String shareTitle, String shareMessage, String forbidToPub) {
            if (CommonUtils.isNotEmpty(forbidToPub) && "1".equals(forbidToPub)) {
                //重置掉title的按钮
                mTvTitle.setRightViewVisiable(View.INVISIBLE);
                mTvTitle.setOnRightViewListener(null);
            } else {
                shareBean = new ShareBean(shareTitle, shareMessage, logoUrl, shareUrl);
                mTvTitle.setRightViewVisiable(View.VISIBLE);
                mTvTitle.setRightDrawable(R.drawable.share);
                mTvTitle.setOnRightViewListener((View view) -> {
                    showSharedDialog();
                });
                Logger.d("ShareBean", "ShareBean====>" + shareBean);
            }
        }

        @Override
        public void setShareDailog(String shareUrl, String logoUrl, String shareTitle, String shareMessage, String forbidToPub) {
            if (CommonUtils.isNotEmpty(forbidToPub) && "1".equals(forbidToPub)) {
                //重置掉title的按钮
                mTvTitle.setRightViewVisiable(View.INVISIBLE);
                mTvTitle.setOnRightViewListener(null);
            } else {
                shareBean = new ShareBean(shareTitle, shareMessage, logoUrl, shareUrl);
                mTvTitle.setRightViewVisiable(View.VISIBLE);
                mTvTitle.setRightDrawable(R.drawable.share);
                mTvTitle.setOnRightViewListener((View view) -> {
                    showSharedDialog();
                });
                showSharedDialog();
            }
        }

        @Override
        public void setCannotShare() {
            //重置掉title的按钮
            mTvTitle.setRightViewVisiable(View.INVISIBLE);
            mTvTitle.setOnRightViewListener(null);
        }
    }

    private class InnerGetLocationListener implements BaseJSInterface.GetLocationListener {
        @Override
        public void getLocation(final String cb) {
            runOnUiThread(() -> {
                // While mLocation is still null, the page's callback is not called at all.
                if (mLocation != null) {
                    JSONObject json = new JSONObject();
                    json.put("longitude", mLocation.getLongitude());
                    json.put("latitude", mLocation.getLatitude());
                    json.put("province", mLocation.getProvince());
                    json.put("cityName", mLocation.getCity());//市
                    json.put("areaName", mLocation.getDistrict());//县（区级）
                    json.put("detailName", mLocation.getAddrStr());//街道
                    String returnStr = json.toString();
                    Logger.d("returnStr==>" + returnStr);
                    // The JSON is placed inside single quotes, so the callback receives a string;
                    // cb "loc" loads javascript:loc('{"longitude":...}').
                    String url = "javascript:" + cb + "('" + returnStr + "')";
                    JSHookAop.loadUrl(webView, url);
                    webView.loadUrl(url);
                }
            });

        }
    }

    private class InnerGetContactsListener implements BaseJSInterface.GetContactsListener {

        @Override
        public void getContacts(String cb) {
            // Stores the callback and sets mNeedSendContactsToH5; loadContact sends at most one
            // number and then clears the flag.
            mContactsCallback = cb;
            mNeedSendContactsToH5 = true;
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The contact directory MIME type opens the system contact picker, and the result
            // comes back as REQUESTCODE_LOAD_CONTACTS.
            intent.setType("vnd.android.cursor.dir/contact");
            // 开始
            startActivityForResult(intent, REQUESTCODE_LOAD_CONTACTS);
        }
    }

    class yzgDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled in the app: the URL is handed to whatever activity can
            // view it, with a toast if none can.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(RecordWebViewActivity.this, "无法打开该链接");
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view at a time; a second request is dismissed at once through its
            // own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // Video goes into myviewLayout while the WebView and title are hidden and the screen
            // is forced to landscape; onHideCustomView undoes all of this.
            myviewLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mTvTitle.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView and title are restored even when no custom view is showing.
            webView.setVisibility(View.VISIBLE);
            if (llNoWek != null)
                llNoWek.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            myviewLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Any marker other than VERSION_TAG routes the result to mFilePathCallback; returning
            // true tells the WebView that the app will answer the callback.
            mAcceptType = "no";
            mFilePathCallback = filePathCallback;
            mFileChooserParams = fileChooserParams;
            selectImage();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * The accept type and capture arguments are ignored, and the same camera-or-gallery dialog
         * is shown.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            mAcceptType = VERSION_TAG;
            selectImage();//显示选择文件对话框
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles are used only when no WEB_TITLE was given. Titles containing ".html" are
            // skipped, and a null or empty title shows the default text.
            if (mTitleStr == null || mTitleStr.length() <= 0) {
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

    class yzgWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returns the default, so links load inside this WebView.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the error view and shows the WebView again, undoing a previous
            // onReceivedHttpError once a load completes.
            if (llNoWek != null)
                llNoWek.setVisibility(View.GONE);
            if (webView != null)
                webView.setVisibility(View.VISIBLE);
            addImageListenerToWebView();
            //隐藏进度条
            dismissLoading();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            //显示进度条
            showLoading();
        }

        /**
         * Network errors leave the page as it is; only the HTTP 503 case below shows the error
         * view.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // onReceivedHttpError also fires for sub-resources, so a 503 on any request hides the
            // page and shows the no-network view.
            if (errorResponse.getStatusCode() == 503) {
                if (llNoWek != null) {
                    //网络连接失败
                    llNoWek.setVisibility(View.VISIBLE);
                }
                if (webView != null)
                    webView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void openPlayerView(DbVedioListBean dbVediolistBean, String fnName) {
        // Opens PlayActivity with the bean's video URL; an empty bean, by CommonUtils.isNotEmpty,
        // does nothing.
        if (CommonUtils.isNotEmpty(dbVediolistBean)) {
            PlayActivity.toActivity(this, dbVediolistBean.getVedioUrl());
        }

    }
}
