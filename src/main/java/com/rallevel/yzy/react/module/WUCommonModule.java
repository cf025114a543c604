/*
 * Bridges general native services to JavaScript. It signals that RN startup finished over the
 * app's event bus, shows toasts, finishes the current activity, starts and stops a notification
 * service, and initializes the push, analytics, sharing and map SDKs. It also requests storage,
 * location, camera and microphone permissions. The toast, finish, service and SDK methods act
 * through getCurrentActivity() and do nothing when no activity is attached. The four permission
 * requests share one shape: an interceptor supplies the explanation title and message. The
 * callback then gets true when everything was granted, or false with a reason string after a toast
 * on denial.
 */
package com.rallevel.yzy.react.module;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.getui.reactnativegetui.WUPushModule;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.mob.MobSDK;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.rallevel.yzy.R;
import com.rallevel.yzy.keeplive.service.NotificationService;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.NetworkHelper;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.rxjava.RxBusUtils;
import com.rallevel.yzy.rxjava.event.InitRNCompleteEvent;
import com.rallevel.yzy.utils.PermissionInterceptor;
import com.rallevel.yzy.utils.ToastUtil;

import java.util.List;

public class WUCommonModule extends ReactContextBaseJavaModule {

    public WUCommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUCommonModule";
    }

    @ReactMethod
    public void initRNComplete() {
        // Any subscriber to InitRNCompleteEvent on the shared bus is notified that the JavaScript
        // side finished initializing.
        RxBusUtils.getDefault().post(new InitRNCompleteEvent());
    }

    @ReactMethod
    public void toast(String string) {
        // Skipped when the activity is gone or already finishing; the toast is posted to the UI
        // thread because the bridge call may arrive on another thread.
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            getCurrentActivity().runOnUiThread(() -> ToastUtil.showToast(getCurrentActivity(), string));
        }
    }

    @ReactMethod
    public void finish() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(() -> {
                // Both stored versions are parsed as ints just for this log line; a non-numeric
                // stored value throws NumberFormatException inside the runnable before finish() is
                // reached.
                Logger.d("localRnFileVersion:"
                        + Integer.parseInt(PreferencesHelper.getInstance().getLocalRnFileVersion())
                        + "localRnVersion:"
                        + Integer.parseInt(PreferencesHelper.getInstance().getLocalRnVersion())
                );
                getCurrentActivity().finish();
            });
        }
    }

    /**
     * Kills each running process the activity manager reports other than the current one, then
     * kills the current process and calls System.exit(0); it does nothing without a current
     * activity.
     */
    private void killAppProcess() {
        if (getCurrentActivity() != null) {
            ActivityManager mActivityManager = (ActivityManager) getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningProcess : mList) {
                if (runningProcess.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(runningProcess.pid);
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Set by startRecodeService; stopRecodeService acts only when it is non-null, so a stop before
     * any start does nothing.
     */
    Intent intentRecord;

    @ReactMethod
    public void startRecodeService() {
        if (getCurrentActivity() != null) {
            intentRecord = new Intent(getCurrentActivity(), NotificationService.class);
            getCurrentActivity().startService(intentRecord);
        }
    }


    @ReactMethod
    public void stopRecodeService() {
        if (getCurrentActivity() != null) {
            if (intentRecord != null) {
                // A fresh intent for the same service class is enough, since stopService matches
                // the service by component rather than by intent instance.
                intentRecord = new Intent(getCurrentActivity(), NotificationService.class);
                getCurrentActivity().stopService(intentRecord);
            }
        }
    }

    @ReactMethod
    public void initializeOtherLibrary() {
        // The map SDK's privacy flags are set before SDKInitializer.initialize, so the SDK starts
        // with agreement already recorded; the push and analytics steps use the activity's
        // application context or the activity checked non-null here.
        if (getCurrentActivity() != null) {
            Logger.d("initializeOtherLibrary:注册第三方库");
            NetworkHelper.sharedHelper().registerNetworkSensor(getCurrentActivity());//注册网络状态监听
            WUPushModule.initPush(getCurrentActivity().getApplicationContext());               //初始化个推
            MobSDK.submitPolicyGrantResult(true);                                    //提交MobSDK隐私授权结果
            initSensors();                                                                     //进行神策数据初始化
            trackAppInstall();                                                                 //进行渠道数埋点
            SDKInitializer.setAgreePrivacy(getCurrentActivity().getApplicationContext(), true);//同意百度地图隐私声明
            LocationClient.setAgreePrivacy(true);                                              //同意百度地图隐私声明
            SDKInitializer.initialize(getCurrentActivity().getApplicationContext());           //百度地图注册
        }
    }

    private void initSensors() {
        // Configures the analytics SDK with its server address, the auto-tracked event types,
        // logging and crash tracking, then starts it with the current activity, which
        // initializeOtherLibrary has already checked.
        final SAConfigOptions options =
                new SAConfigOptions("http://analytics.example:8106/sa?project=production");
        //设置自动采集的事件类型
        options.setAutoTrackEventType(11).enableLog(true).enableTrackAppCrash();
        //初始化 SDK
        SensorsDataAPI.startWithConfigOptions(getCurrentActivity(), options);
    }

    private void trackAppInstall() {
        try {
            // An exception from install tracking is printed and swallowed, so the map SDK setup
            // that follows in initializeOtherLibrary still runs.
            SensorsDataAPI.sharedInstance().trackAppInstall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void requestStoragePermission(final Callback callback) {
        // Requests the whole storage group; unlike the methods above, there is no null check on
        // the current activity before building the request.
        XXPermissions.with(getCurrentActivity())
                .permission(Permission.Group.STORAGE)
                .interceptor(new PermissionInterceptor() {
                    @Override
                    public String getMessage() {
                        // The message is built from the app name resource, and the title below
                        // heads the explanation shown for this request.
                        return getCurrentActivity().getString(R.string.app_name) + "将在您下载更新安装包、应用资源、上传文件、下载文件、保存图片到本地、读取本地相册时使用您的存储权限";
                    }

                    @Override
                    public String getTitle() {
                        return "存储权限";
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // The callback gets true only when every requested permission was granted;
                        // a partial grant does not invoke it from here.
                        if (allGranted) {
                            callback.invoke(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // doNotAskAgain means the user must grant the permission in system
                        // settings, so the reason string tells them to do it by hand; either way
                        // the callback gets false and the reason.
                        if (doNotAskAgain) {
                            ToastUtil.showToast(getCurrentActivity(), "被永久拒绝授权，请手动授予存储权限");
                            callback.invoke(false, "被永久拒绝授权，请手动授予存储权限");
                        } else {
                            ToastUtil.showToast(getCurrentActivity(), "获取存储权限失败");
                            callback.invoke(false, "获取存储权限失败");
                        }
                    }
                });

    }

    @ReactMethod
    public void requestLocationPermission(final Callback callback) {
        // Same flow as the storage request, limited to fine location, with its own title, message
        // and denial texts.
        XXPermissions.with(getCurrentActivity())
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .interceptor(new PermissionInterceptor() {
                    @Override
                    public String getMessage() {
                        return getCurrentActivity().getString(R.string.app_name) + "将在您考勤打卡时使用您的定位权限，以方便您进行打卡签到";
                    }

                    @Override
                    public String getTitle() {
                        return "定位权限";
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            callback.invoke(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            ToastUtil.showToast(getCurrentActivity(), "被永久拒绝授权，请手动授予定位权限");
                            callback.invoke(false, "被永久拒绝授权，请手动授予定位权限");
                        } else {
                            ToastUtil.showToast(getCurrentActivity(), "获取定位权限失败");
                            callback.invoke(false, "获取定位权限失败");
                        }
                    }
                });
    }

    @ReactMethod
    public void requestCameraPermission(final Callback callback) {
        // Same flow as the storage request, limited to the camera permission, with camera-specific
        // texts.
        XXPermissions.with(getCurrentActivity())
                .permission(Manifest.permission.CAMERA)
                .interceptor(new PermissionInterceptor() {
                    @Override
                    public String getMessage() {
                        return getCurrentActivity().getString(R.string.app_name) + "将在您上传头像使用系统拍照功能时使用您的相机权限";
                    }

                    @Override
                    public String getTitle() {
                        return "相机权限";
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            callback.invoke(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            ToastUtil.showToast(getCurrentActivity(), "被永久拒绝授权，请手动授予相机权限");
                            callback.invoke(false, "被永久拒绝授权，请手动授予相机权限");
                        } else {
                            ToastUtil.showToast(getCurrentActivity(), "获取相机权限失败");
                            callback.invoke(false, "获取相机权限失败");
                        }
                    }
                });
    }

    @ReactMethod
    public void requestAudioPermission(final Callback callback) {
        // Same flow as the storage request, limited to audio recording, with microphone-specific
        // texts.
        XXPermissions.with(getCurrentActivity())
                .permission(Manifest.permission.RECORD_AUDIO)
                .interceptor(new PermissionInterceptor() {
                    @Override
                    public String getMessage() {
                        return getCurrentActivity().getString(R.string.app_name) + "将在您进行录音时使用麦克风权限，以记录您的声音";
                    }

                    @Override
                    public String getTitle() {
                        return "麦克风权限";
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            callback.invoke(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            ToastUtil.showToast(getCurrentActivity(), "被永久拒绝授权，请手动授予麦克风权限");
                            callback.invoke(false, "被永久拒绝授权，请手动授予麦克风权限");
                        } else {
                            ToastUtil.showToast(getCurrentActivity(), "获取麦克风权限失败");
                            callback.invoke(false, "获取麦克风权限失败");
                        }
                    }
                });
    }
}
