/*
 * Exposes native Android features to React Native JavaScript as one bridge module: a loading
 * overlay driven through a main-looper handler, file size lookup, phone calls, a contact picker, a
 * date-time picker, file uploads through WeShopALiOSS, and sharing to WeChat and WeWork through
 * ShareSDK, the WeChat SDK and the WeWork API. Most methods read arguments from a ReadableMap and
 * act on the activity getCurrentActivity returns, returning early when it is null. Results go back
 * to JavaScript through a Promise passed in by the caller, or through sendEvent, which emits on
 * the static context the constructor saves. The contact picker spans two calls: getContactInfo
 * stores its promise in a field and starts the picker, and the activity-result listener registered
 * in the constructor settles that promise later.
 */
package com.rallevel.yzy.react.module.weshop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.rallevel.yzy.R;
import com.rallevel.yzy.ali.AliOssResponse;
import com.rallevel.yzy.ali.WeShopALiOSS;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.files.FileUtils;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.react.module.weshop.timepicker.builder.TimePickerBuilder;
import com.rallevel.yzy.react.module.weshop.timepicker.listener.OnTimeSelectListener;
import com.rallevel.yzy.react.module.weshop.timepicker.view.PhoneTimePickerView;
import com.rallevel.yzy.utils.CommUtil;
import com.rallevel.yzy.utils.PermissionCallback;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.utils.XPermissionUtils;
import com.rallevel.yzy.web.utils.PhotoBitmapUtils;
import com.rallevel.yzy.widget.WeShopShareDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeShopModule extends ReactContextBaseJavaModule {

    /**
     * Request code for the contact picker.
     */
    private final int REQUESTCODE_LOAD_CONTACTS = 100;
    private final int REQUESTCODE_CALL_PHONE = 101;
    private final int REQUESTCODE_SEND_SMS = 102;


    /**
     * Message codes for mHandler: SHOW and HIDDEN toggle the BaseActivity loading overlay; they
     * only need distinct values so removeMessages can target one kind.
     */
    private final int SHOW = 0;
    private final int HIDDEN = 1;
    private final int SHOWWithTip = 2;
    /**
     * Built in the constructor on the main looper, so SHOW and HIDDEN messages are handled on the
     * UI thread whichever thread the bridge calls from.
     */
    private Handler mHandler;
    /**
     * Static so the static sendEvent can reach the bridge; each new module instance overwrites it
     * with its own context.
     */
    private static ReactApplicationContext mRAC;
    /**
     * Promise from the latest getContactInfo call, held until the listener handles the contact
     * request result; a second call before that result replaces it, so the listener settles only
     * the newest one.
     */
    private Promise mContactPromise;

    /**
     * The order here matters: the context is stored for sendEvent, the handler is built on its
     * main looper, and the listener is registered so contact-picker results reach this module.
     * mActivityEventListener is a field initializer, so it is already set when the registration
     * runs after super.
     */
    public WeShopModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mRAC = reactContext;
        initHandler(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Emits a named event with its payload to JavaScript listeners through RCTDeviceEventEmitter;
     * before any module instance exists mRAC is null and the call does nothing.
     */
    public static void sendEvent(String eventName, WritableMap params) {
        if (mRAC != null) {
            mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    private void initHandler(ReactApplicationContext reactContext) {
        mHandler = new Handler(reactContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOW:
                        // Skips the overlay when no activity is current or it is finishing; the
                        // cast requires the current activity to be a BaseActivity, otherwise it
                        // throws ClassCastException.
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).showLoading());
                        }
                        break;
                    case HIDDEN:
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissLoading());
                        }
                        break;
                    case SHOWWithTip:
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            // nothing is shown for this state
                        }
                        break;
                }
            }
        };
    }

    /**
     * The string JavaScript uses to find this module among the native modules.
     */
    @Override
    public String getName() {
        return "WeShopModule";
    }

    /**
     * Fetches the token through WeShopJwtTokenModel and settles the promise from its callback: an
     * error rejects with the message string s, and a success resolves with the token held in the
     * data field of the response.
     */
    @ReactMethod
    public void getJwtToken(Promise promise) {
        WeShopJwtTokenModel jwtTokenModel = new WeShopJwtTokenModel(getCurrentActivity());
        jwtTokenModel.getJwtToken(new Callback<DataBean<JwtTokenBean>>() {
            @Override
            public void onErrorResponse(Throwable t, String s) {
                promise.reject(s);
            }

            @Override
            public void onResponse(DataBean<JwtTokenBean> jwtTokenBean) {
                promise.resolve(jwtTokenBean.data.getJwtToken());
            }
        });
    }

    /**
     * Cancels any pending HIDDEN first, so a hide queued by hideLoading less than 300 ms ago
     * cannot close the overlay this call shows; e.g. hide at 0 ms then show at 100 ms leaves the
     * overlay visible.
     */
    @ReactMethod
    public void showLoading() {
        if (mHandler != null) {
            mHandler.removeMessages(HIDDEN);
            mHandler.sendEmptyMessage(SHOW);
        }
    }

    /**
     * The hide waits 300 ms and drops any earlier pending hide, so a quick hide then show from
     * JavaScript leaves the overlay up without a flicker, and repeated hides restart the delay.
     */
    @ReactMethod
    public void hideLoading() {
        if (mHandler != null) {
            mHandler.removeMessages(HIDDEN);
            mHandler.sendEmptyMessageDelayed(HIDDEN, 300);
        }
    }

    /**
     * Without a current activity the message is dropped and nothing is shown.
     */
    @ReactMethod
    public void toast(String msg) {
        if (getCurrentActivity() != null) {
            ToastUtil.showToast(getCurrentActivity(), msg);
        }
    }

    @ReactMethod
    public void getFileSize(String url, final Promise promise) throws Exception {
        FileInputStream fis = null;
        if (url != null && url.startsWith("file://")) {
            url = url.replace("file://", "");
        }
        url = FileUtils.getRealFilePath(getCurrentActivity(), Uri.parse(url));
        File file = new File(url);
        long size;
        if (file.exists()) {
            fis = new FileInputStream(file);
            // The size is FileInputStream.available on a freshly opened local file; exceptions
            // from opening or reading leave the method, since it declares throws Exception, rather
            // than rejecting the promise.
            size = fis.available();
            fis.close();
        } else {
            size = 0;
            Logger.e("获取文件大小不存在!");
        }
        WritableMap map = Arguments.createMap();
        // The number is sent as a decimal string, e.g. 2048 becomes "2048", so JavaScript has to
        // parse it.
        map.putString("size", size + "");
        promise.resolve(map);
    }


    /**
     * Returns fixed values written in this method rather than reading the package info, so they
     * change only when this code does.
     */
    @ReactMethod
    public void getNativeVersion(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putString("versionName", "2.1.9");
        map.putInt("versionCode", 110);
        promise.resolve(map);
    }

    /**
     * Asks for the call permission through XPermissionUtils and, once granted, dials straight away
     * with ACTION_CALL; a refusal does nothing, and JavaScript gets no result in either case.
     */
    @ReactMethod
    public void call(final String phone) {
        if (getCurrentActivity() == null) {
            return;
        }
        XPermissionUtils.requestCallPhonePermission(getCurrentActivity(), new PermissionCallback() {
            @Override
            public void agree() {
                Intent it = new Intent(Intent.ACTION_CALL);
                // The number is concatenated as given, e.g. "123456" becomes tel:123456.
                it.setData(Uri.parse("tel:" + phone));
                getCurrentActivity().startActivity(it);
            }

            @Override
            public void disagree() {

            }
        });
    }

    /**
     * Opens the WeChat app when the SDK reports it installed; otherwise shows a toast asking the
     * user to install WeChat. A new IWXAPI is created on each call and nothing is kept.
     */
    @ReactMethod
    private void openWeChatApp() {
        if (getCurrentActivity() == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            api.openWXApp();
        } else {
            ToastUtil.showToast(getCurrentActivity(), "请安装微信");
        }
    }


    /**
     * Shares one image to WeChat Moments through ShareSDK: BypassApproval true is set on the
     * platform's dev info before the platform object is fetched, then the content URI is turned
     * into a filesystem path for setImagePath.
     */
    @ReactMethod
    private void shareImageToWeChatMoments(String filePath) {
        Log.e("分享图片到微信朋友圈", "shareImageToWeChatMoments==>" + filePath);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("BypassApproval", true);
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, hashMap);

        Platform.ShareParams sp = new Platform.ShareParams();
        // getRealPathFromUri needs a URI the content resolver can query for the media DATA column;
        // the path it returns is what the share reads the image from.
        sp.setImagePath(getRealPathFromUri(Uri.parse(filePath)));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        wx.share(sp);
    }

    /**
     * Same flow as shareImageToWeChatMoments, aimed at the WeChat friends platform; the two differ
     * only in the platform name given to setPlatformDevInfo and getPlatform.
     */
    @ReactMethod
    private void shareImageToWeChat(String filePath) {
        Log.e("分享图片到微信好友", "shareImageToWeChat==>" + filePath);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("BypassApproval", true);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getRealPathFromUri(Uri.parse(filePath)));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        wechat.share(sp);
    }

    /**
     * Sends an image file to WeWork: the API instance registers the schema from the map, then a
     * WWMediaImage carries the file path, this app's package name and label, and the corpId and
     * agentId read from the map.
     */
    @ReactMethod
    private void shareImageToWeWork(ReadableMap map) {
        if (getCurrentActivity() == null) {
            return;
        }
        String filePath = map.getString("imagePath");
        String agentId = map.getString("agentId");
        String corpId = map.getString("corpId");
        String schema = map.getString("schema");
        String secret = map.getString("secret");
        // labelRes is the string resource id of the application label; it is resolved below so the
        // message names this app.
        int stringId = getCurrentActivity().getApplicationInfo().labelRes;
        IWWAPI iwwapi=WWAPIFactory.createWWAPI(getCurrentActivity());
        // The schema is registered on this API instance before the message is sent through the
        // same instance.
        iwwapi.registerApp(schema);

        WWMediaImage mediaImage = new WWMediaImage();
        mediaImage.fileName = "testName";
        mediaImage.filePath = filePath;
        mediaImage.appPkg = getCurrentActivity().getPackageName();
        mediaImage.appName = getCurrentActivity().getString(stringId);
        mediaImage.appId = corpId;
        mediaImage.agentId = agentId;

        iwwapi.sendMessage(mediaImage, new IWWAPIEventHandler() {
            public void handleResp(BaseMessage resp) {
                if (resp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp authResp = (WWAuthMessage.Resp) resp;
                }
            }

        });
    }

    /**
     * Uploads the files named in a comma-separated uri string and resolves with an array of {url}
     * maps, one per entry of the list WeShopALiOSS hands to onSuccess. initParams is JSON parsed
     * with Gson into AliOssResponse and passed to initOSS with the bucket and host; the upload
     * starts only inside the callback initOSS receives.
     */
    @ReactMethod
    public void uploadOtherFile(ReadableMap readableMap, final Promise promise) {
        String fileName = readableMap.getString("fileName");
        String uriList = readableMap.getString("uri");
        String initParams = readableMap.getString("initParams");
        String bucket = readableMap.getString("bucketName");
        String host = readableMap.getString("aliYunHost");
        // Parsing runs before the activity check, so malformed initParams makes Gson throw even
        // when no activity is current.
        AliOssResponse aliOssResponse = CommUtil.getGson().fromJson(initParams, AliOssResponse.class);
        if (getCurrentActivity() == null) {
            return;
        }
        // BRANCH_NAME is a static field, so concurrent calls overwrite each other's fileName.
        WeShopALiOSS.BRANCH_NAME = fileName;
        Logger.d("url:" + uriList);

        // Split on commas and skip empty pieces, so "a,,b," yields two paths; each piece is
        // resolved to a file path with FileUtils.getFilePathByUri.
        String[] urls = uriList.split(",");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            String u = urls[i];
            if (TextUtils.isEmpty(u)) {
                continue;
            }
            Logger.d("uri:" + u);
            paths.add(FileUtils.getFilePathByUri(getCurrentActivity(), Uri.parse(u)));
        }

        WeShopALiOSS.getInstance().initOSS(getCurrentActivity(), aliOssResponse, bucket, host, () -> {
            ((BaseActivity) getCurrentActivity()).showLoading();
            // resetNumber runs on the shared singleton before each upload; the overlay shown just
            // before is dismissed in both onSuccess and onFailure.
            WeShopALiOSS.getInstance().resetNumber();
            WeShopALiOSS.getInstance().upload(paths, true, false, new WeShopALiOSS.ListCallback() {
                @Override
                public void onSuccess(List<String> list, List<String> path) {
                    WritableArray array = Arguments.createArray();
                    for (String l : list) {
                        Logger.d("l:" + l);
                        WritableMap map = Arguments.createMap();
                        map.putString("url", l);
                        array.pushMap(map);
                    }
                    // Resolves first, then dismisses the overlay on whatever activity is current
                    // when the callback fires.
                    promise.resolve(array);
                    ((BaseActivity) getCurrentActivity()).dismissLoading();
                }

                @Override
                public void onFailure() {
                    promise.reject("上传失败");
                    ((BaseActivity) getCurrentActivity()).dismissLoading();
                }
            });
        });
    }


    /**
     * Stores the promise, asks for the contacts permission, and on approval opens the system
     * contact picker with REQUESTCODE_LOAD_CONTACTS; the pick result arrives in
     * mActivityEventListener, which settles mContactPromise. A refused permission rejects at once.
     */
    @ReactMethod
    public void getContactInfo(Promise promise) {
        if (getCurrentActivity() == null) {
            return;
        }
        mContactPromise = promise;
        XPermissionUtils.requestContactsPermission(getCurrentActivity(), new PermissionCallback() {
            @Override
            public void agree() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // This MIME type opens the picker over the contacts directory, so the returned
                // data URI points at a single contact row.
                intent.setType("vnd.android.cursor.dir/contact");
                getCurrentActivity().startActivityForResult(intent, REQUESTCODE_LOAD_CONTACTS);
            }

            @Override
            public void disagree() {
                promise.reject("获取联系人权限失败");
            }
        });
    }


    /**
     * Receives every activity result delivered to this React context but acts only on
     * REQUESTCODE_LOAD_CONTACTS: it reads the picked contact, looks up its phone rows, and
     * resolves "name-number".
     */
    private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("onActivityResult", "requestCode---=" + requestCode +
                    "---resultCode---=" + resultCode +
                    "---data---=" + data);
            String phoneNumber;
            String name;
            ContentResolver contentResolver;
            // A cancelled picker only meets the rejection below.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUESTCODE_LOAD_CONTACTS:
                        if (data == null) {
                            break;
                        }
                        //处理返回的data;
                        Uri contactData = data.getData();
                        // managedQuery ties this cursor's lifetime to the activity, which is why
                        // it is not closed here, unlike phoneCursor below.
                        Cursor cursor = getCurrentActivity().managedQuery(contactData, null, null, null, null);
                        if (cursor == null) {
                            break;
                        }
                        if (cursor.moveToFirst()) {
                            // HAS_PHONE_NUMBER is 0 or 1; only a contact with at least one number
                            // goes on to the phone query.
                            int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            // Phone._ID and Contacts._ID are both the _id column, so this reads
                            // the picked contact's id for the CONTACT_ID filter below.
                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                            if (hasPhoneNumber > 0) {
                                // 创建内容解析者
                                contentResolver = getCurrentActivity().getContentResolver();
                                // Fetches every phone row of that contact; a contact with three
                                // numbers gives three rows.
                                Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                                while (phoneCursor.moveToNext()) {
                                    // 得到手机号码
                                    phoneNumber = phoneCursor.getString(phoneCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // 得到联系人名称
                                    name = phoneCursor.getString(phoneCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    // Strips spaces, the +86 country code and hyphens wherever
                                    // they occur, e.g. "+86 123-4567-8901" becomes "12345678901".
                                    phoneNumber = phoneNumber.replace(" ", "");
                                    phoneNumber = phoneNumber.replace("+86", "");
                                    phoneNumber = phoneNumber.replace("-", "");
                                    // Runs once per phone row, so with several numbers the first
                                    // row decides the value JavaScript receives.
                                    mContactPromise.resolve(name + "-" + phoneNumber);
                                }
                                // Closed here because this cursor came from a plain query that
                                // nothing else owns.
                                if (!phoneCursor.isClosed()) {
                                    phoneCursor.close();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // A cancelled pick, or a contact without a number, rejects; a promise resolved above
            // stays resolved, as a promise settles once.
            if (requestCode == REQUESTCODE_LOAD_CONTACTS && mContactPromise != null) {
                mContactPromise.reject("未选择联系人号码");
            }
        }
    };


    /**
     * Finishes the current activity on the UI thread; the two stored version values are parsed and
     * logged first, so a non-numeric stored value throws NumberFormatException before finish is
     * reached.
     */
    @ReactMethod
    public void finish() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(() -> {
                int fileVersion = Integer.parseInt(PreferencesHelper.getInstance().getLocalRnFileVersion());
                int rnVersion = Integer.parseInt(PreferencesHelper.getInstance().getLocalRnVersion());
                Logger.d("localRnFileVersion:" + fileVersion + "localRnVersion:" + rnVersion);
                getCurrentActivity().finish();
            });
        }
    }

    private void killAppProcess() {
        if (getCurrentActivity() != null) {
            //注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
            ActivityManager mActivityManager = (ActivityManager) getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> mRunningProcessList = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : mRunningProcessList) {
                if (info.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(info.pid);
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Shows a time picker dialog seeded from the map and resolves, when the user confirms, with
     * the chosen moment as a millisecond string under time.
     */
    @ReactMethod
    public void pickDateTime(final ReadableMap map, final Promise promise) {
        String title = map.getString("title");
        // date is epoch milliseconds as a string; empty or null keeps the current time, e.g.
        // "60000" selects one minute after the epoch.
        String date = map.getString("date");
        Calendar selectedDate = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            long l = Long.parseLong(date);
            selectedDate.setTime(new Date(l));
        }

        // startDate begins at the epoch and is handed to the picker only when minDate or maxDate
        // is present, so a maxDate without minDate keeps the epoch as the lower bound.
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(0);
        startDate.setTime(new Date(0));
        //时间选择器
        TimePickerBuilder pvTime = new TimePickerBuilder(getCurrentActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                WritableMap map = Arguments.createMap();
                map.putString("time", String.valueOf(date.getTime()));
                promise.resolve(map);
            }
        })
                .isDialog(true)
                .setDate(selectedDate)
                .setTitleText(title)
                .setSubmitColor(0xFF5AC9D4);

        // minDate and maxDate are millisecond strings as well; when both are given, setRangDate
        // receives the startDate already moved to minDate.
        if (map.hasKey("minDate")) {
            String str = map.getString("minDate");
            startDate.setTime(new Date(Long.parseLong(str)));
            pvTime.setStartDate(startDate);
        }
        if (map.hasKey("maxDate")) {
            String str = map.getString("maxDate");
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(new Date(Long.parseLong(str)));
            pvTime.setRangDate(startDate, endDate);
        }
        // The seven flags pick the shown columns in the order the case comments use: year, month,
        // day, hour, minute, second, week; e.g. type 2 shows year, month and day, and type 13
        // shows year and week. An unlisted type leaves the builder's default.
        if (map.hasKey("type")) {
            int type = map.getInt("type");
            switch (type) {
                case 0://年
                    pvTime.setType(new boolean[]{true, false, false, false, false, false, false});
                    break;
                case 1://年,月
                    pvTime.setType(new boolean[]{true, true, false, false, false, false, false});
                    break;
                case 2://年,月,日
                    pvTime.setType(new boolean[]{true, true, true, false, false, false, false});
                    break;
                case 3://年，月，日，时
                    pvTime.setType(new boolean[]{true, true, true, true, false, false, false});
                    break;
                case 4://年，月，日，时，分
                    pvTime.setType(new boolean[]{true, true, true, true, true, false, false});
                    break;
                case 5://年，月，日，时，分，秒
                    pvTime.setType(new boolean[]{true, true, true, true, true, true, false});
                    break;
                case 6://月，日
                    pvTime.setType(new boolean[]{false, true, true, false, false, false, false});
                    break;
                case 7://月，日，时
                    pvTime.setType(new boolean[]{false, true, true, true, false, false, false});
                    break;
                case 8://月，日，时，分
                    pvTime.setType(new boolean[]{false, true, true, true, true, false, false});
                    break;
                case 9://月，日，时，分，秒
                    pvTime.setType(new boolean[]{false, true, true, true, true, true, false});
                    break;
                case 10://时，分
                    pvTime.setType(new boolean[]{false, false, false, true, true, false, false});
                    break;
                case 11://时，分，秒
                    pvTime.setType(new boolean[]{false, false, false, true, true, true, false});
                    break;
                case 12://分，秒
                    pvTime.setType(new boolean[]{false, false, false, false, true, true, false});
                    break;
                case 13://年，周
                    pvTime.setType(new boolean[]{true, false, false, false, false, false, true});
                    break;
            }
        }
        // build creates the view from everything set above, so every builder call has to come
        // before it.
        PhoneTimePickerView phoneTimePickerView = pvTime.build();
        phoneTimePickerView.show();
    }


    /**
     * Resolves the image URI to a file path and passes it to WeShopShareDialog; the promise
     * resolves with null right after the dialog is set up, not when the user shares.
     */
    @ReactMethod
    public void openShareDailog(String imgUrl, final Promise promise) {
        if (getCurrentActivity() == null) {
            return;
        }
        Logger.d("accountmodule  openShareDailog===>" + imgUrl);
        String path = getRealPathFromUri(Uri.parse(imgUrl));
        Logger.d("accountmodule  getRealPathFromUri===>" + path);
        new WeShopShareDialog(getCurrentActivity()).setWechateData(path, false);
        promise.resolve(null);
    }


    /**
     * Like openShareDailog, but also passes the WeWork agentId, corpId and schema to the dialog,
     * and returns nothing to JavaScript.
     */
    @ReactMethod
    public void openShareDailog2(ReadableMap map) {
        if (getCurrentActivity() == null) {
            return;
        }
        String path = getRealPathFromUri(Uri.parse(map.getString("posterUrl")));
        String agentId = map.getString("agentId");
        String corpId = map.getString("corpId");
        String schema = map.getString("schema");
        Logger.d("accountmodule  getRealPathFromUri===>" + path);
        new WeShopShareDialog(getCurrentActivity()).setWechateData(path, false, agentId, corpId, schema);
    }


    /**
     * 获取uri真实路径
     */
    private String getRealPathFromUri(Uri contentUri) {
        // Reads the DATA column of the first row the resolver returns for the URI, and the finally
        // block closes the cursor on return or on any exception. A query giving no cursor or no
        // rows throws instead of returning null.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getCurrentActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Launches the release build of a WeChat mini program at its index page, with the shopId as
     * query string. A missing key is logged by the catch and the request is still sent with
     * whatever was read before it, e.g. no shopId leaves both path and userName empty.
     */
    @ReactMethod
    public void openWeChat(final ReadableMap map) {
        JSONObject jsonObject = convertToJSONObject(map);
        String path = "";
        String userName = "";
        try {
            // getString turns a number into text, so shopId 42 gives the path
            // pages/index/index?shopId=42.
            path = "pages/index/index?shopId=" + jsonObject.getString("shopId");
            userName = jsonObject.getString("userName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IWXAPI api = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }


    /**
     * 分享小程序到微信会话
     */
    @ReactMethod
    public void shareWXMiniProgram(final ReadableMap map) {
        // Reads six fields in order and stops at the first missing one, which leaves it and every
        // later field as an empty string; the final copies below exist because the Glide callback
        // lambdas need effectively final values.
        JSONObject jsonObject = convertToJSONObject(map);

        String title = "";
        String description = "";
        String url = "";
        String imageUrl = "";
        String path = "";
        String userName = "";
        try {
            title = jsonObject.getString("title");
            description = jsonObject.getString("description");
            url = jsonObject.getString("url");
            imageUrl = jsonObject.getString("imageUrl");
            path = jsonObject.getString("path");
            userName = jsonObject.getString("userName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalTitle = title;
        String finalDescription = description;
        String finalUrl = url;
        String finalPath = path;
        String finalUserName = userName;
        // Glide loads the cover as a bitmap with a 500-pixel target size; the overlay is shown
        // when loading starts and hidden either on failure or once the share request has been
        // built.
        Glide.with(getCurrentActivity()).asBitmap().load(imageUrl).override(500)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        showLoading();
                        Logger.d("shareWXMiniProgram===>onLoadStarted");
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger.d("shareWXMiniProgram===>onLoadFailed");
                        hideLoading();
                        ToastUtil.showToast(getReactApplicationContext(), "分享失败");
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Logger.d("shareWXMiniProgram===>onResourceReady");
                        // Observable.just evaluates compressImage at once on the thread delivering
                        // onResourceReady, before subscribeOn takes effect; only the emission is
                        // scheduled on io, and the subscriber runs on the main thread.
                        Observable.just(PhotoBitmapUtils.compressImage(bitmap))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(() -> hideLoading())
                                .subscribe(
                                        thumbBmp -> {
                                            Logger.d("shareWXMiniProgram msg.thumbData===>" + thumbBmp.length);
                                            IWXAPI api = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID");
                                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                            miniProgramObj.webpageUrl = finalUrl; // 低版本网页链接
                                            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                                            miniProgramObj.userName = finalUserName;     // 小程序原始id
                                            miniProgramObj.path = finalPath;            //小程序页面路径
                                            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                                            msg.title = finalTitle;                    // 小程序消息title
                                            msg.description = finalDescription;               // 小程序消息desc
                                            msg.thumbData = thumbBmp;                      // 小程序消息封面图片
                                            // The transaction tag is a fixed string, and
                                            // WXSceneSession sends the card to a chat rather than
                                            // Moments.
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            req.transaction = "shareWXMiniProgram";
                                            req.message = msg;
                                            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
                                            api.sendReq(req);
                                        },
                                        throwable -> {
                                        },
                                        () -> {
                                        },
                                        disposable -> {
                                        }
                                );

                    }
                });
    }

    /**
     * 分享到微信好友
     */
    @ReactMethod
    public void shareWithWechatSession(ReadableMap map) {
        // Type 0 selects the WeChat friends platform in shareArticleToWechat.
        shareArticleToWechat(map, 0);
    }

    /**
     * 分享到微信朋友圈
     */
    @ReactMethod
    public void shareWithWechatTimeline(ReadableMap map) {
        // Type 1 selects WeChat Moments; shareArticleToWechat treats every value other than 0 the
        // same way.
        shareArticleToWechat(map, 1);
    }

    /**
     * Shares a link card to WeWork. Without agentId in the map it only shows a toast and returns;
     * title, content, image and URL default to empty strings, while agentId, corpId, schema and
     * secret are read directly.
     */
    @ReactMethod
    public void shareWithWeWorkSession(ReadableMap map) {
        if (getCurrentActivity() == null) {
            return;
        }
        if (!map.hasKey("agentId")) {
            ToastUtil.showToast(getCurrentActivity(), "请在后台添加企业微信分享配置");
            return;
        }
        String shareTitle = map.hasKey("shareTitle") ? map.getString("shareTitle") : "";
        String shareContent = map.hasKey("content") ? map.getString("content") : "";
        String shareImageUrl = map.hasKey("imageUrl") ? map.getString("imageUrl") : "";
        String url = map.hasKey("shareUrl") ? map.getString("shareUrl") : "";
        String agentId = map.getString("agentId");
        String corpId = map.getString("corpId");
        String weWorkSchema = map.getString("schema");
        String secret = map.getString("secret");
        int stringId = getCurrentActivity().getApplicationInfo().labelRes;
        IWWAPI iwwapi = WWAPIFactory.createWWAPI(getCurrentActivity());
        iwwapi.registerApp(weWorkSchema);
        WWMediaLink mediaLink = new WWMediaLink();
        // With no image URL the thumbnail falls back to shareLogo.png in the app files directory;
        // that file is written by shareArticleToWechat when it shares without an image, not by
        // this method.
        mediaLink.thumbUrl = TextUtils.isEmpty(shareImageUrl) ? getCurrentActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "shareLogo.png" : shareImageUrl;
        mediaLink.webpageUrl = url;
        mediaLink.title = shareTitle;
        // Empty content falls back to the same fixed prompt text that shareArticleToWechat uses.
        mediaLink.description = TextUtils.isEmpty(shareContent) ? "点击查看更多" : shareContent;
        mediaLink.appPkg = getCurrentActivity().getPackageName();
        mediaLink.appName = getCurrentActivity().getString(stringId);
        mediaLink.appId = corpId;
        mediaLink.agentId = agentId;

        iwwapi.sendMessage(mediaLink, new IWWAPIEventHandler() {
            public void handleResp(BaseMessage resp) {
                if (resp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp authResp = (WWAuthMessage.Resp) resp;
                }
            }

        });
    }


    /**
     * Builds a ShareSDK webpage share with title, text, image and URL, then shares it to WeChat
     * friends for type 0 or to Moments otherwise; BypassApproval is set to false here, unlike in
     * the two image shares above.
     */
    private void shareArticleToWechat(ReadableMap map, int type) {
        if (getCurrentActivity() == null) {
            return;
        }
        String shareTitle = map.hasKey("shareTitle") ? map.getString("shareTitle") : "";
        String shareContent = map.hasKey("content") ? map.getString("content") : "";
        String shareImageUrl = map.hasKey("imageUrl") ? map.getString("imageUrl") : "";
        String url = map.hasKey("shareUrl") ? map.getString("shareUrl") : "";
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(type == 0 ? Wechat.NAME : WechatMoments.NAME, hashMap);
        //设置分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setText(TextUtils.isEmpty(shareContent) ? "点击查看更多" : shareContent);
        // A given image URL is passed on as is; otherwise the launcher icon is drawn with
        // getBitmap, saved as PNG to shareLogo.png in the files directory, and that local path is
        // shared.
        if (!TextUtils.isEmpty(shareImageUrl)) {
            sp.setImageUrl(shareImageUrl);
        } else {
            String rootPath = getCurrentActivity().getApplicationContext().getFilesDir().getAbsolutePath();
            String imgPath = rootPath + "/" + "shareLogo.png";
            Bitmap bitmap = getBitmap(R.mipmap.ic_launcher);
            FileUtils.save(bitmap, new File(imgPath), Bitmap.CompressFormat.PNG);
            sp.setImagePath(imgPath);
        }
        sp.setUrl(url);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(type == 0 ? Wechat.NAME : WechatMoments.NAME);
        platform.share(sp);
    }

    /**
     * Draws a drawable resource into a new ARGB_8888 bitmap at its intrinsic size; drawing onto a
     * canvas works for any Drawable type, not only ones that wrap a bitmap. A drawable with no
     * intrinsic size reports -1, and createBitmap then throws IllegalArgumentException.
     */
    public Bitmap getBitmap(final int id) {
        Drawable drawable = ContextCompat.getDrawable(getCurrentActivity().getApplicationContext(), id);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Bounds must be set before draw; a drawable's bounds start out empty, and it would draw
        // nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Copies the map's entries into a JSONObject, skipping null keys and null values; the cast
     * requires the bridge to have passed a ReadableNativeMap. Because nulls are skipped, a key
     * sent as null reads as missing, and getString on it throws JSONException.
     */
    private JSONObject convertToJSONObject(ReadableMap params) {
        if (params == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> hashMap = ((ReadableNativeMap) params).toHashMap();
        Iterator<String> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key == null || hashMap.get(key) == null) {
                continue;
            }
            try {
                // put throws for a non-finite number such as NaN; that entry is logged and left
                // out while the other entries are still copied.
                jsonObject.put(key, hashMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


}
