/*
 * Lets JS download a list of apps, measure and clear the cache directory, and delete single files
 * or whole directories. downloadMyApp turns the JS list into MyAppInfoBean objects and asks for
 * storage permission. On consent it hands the beans to DownloadMyApp, drives the activity's
 * download dialog from its progress, and converts the result back to a JS array with
 * getWriteArrayParams. The file methods resolve or reject their promise at once, with fixed
 * messages. Every UI call checks that the current activity exists and is not finishing, then casts
 * it to BaseActivity.
 */
package com.rallevel.yzy.react.module;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.bean.MyAppInfoBean;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.files.FileUtils;
import com.rallevel.yzy.net.NetworkHelper;
import com.rallevel.yzy.utils.PermissionCallback;
import com.rallevel.yzy.utils.XPermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  功能：APP下载
 */

@SuppressWarnings("unused")
public class WUFileManagerModule extends ReactContextBaseJavaModule {

    public WUFileManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUFileManagerModule";
    }

    @ReactMethod
    public void downloadMyApp(ReadableArray appInfoArray, final Promise promise) {
        // The listener is registered before any download starts. If the network is lost, the
        // promise is rejected. Every exit path (network loss, success, permission refused) removes
        // the listener and dismisses the download dialog; an empty list removes it at once. Each
        // call has its own listener, so one call's exit never removes another's.
        // 网络监听
        final NetworkHelper.NetworkInductor networkInductor = new NetworkHelper.NetworkInductor() {
            @Override
            public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
                switch (status) {
                    case NetworkNotReachable:
                        if (promise != null) {
                            promise.reject("0004", "网络无法使用，请稍后再试。");
                        }
                        NetworkHelper.sharedHelper().removeNetworkInductor(this);
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissDownLoading());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        NetworkHelper.sharedHelper().addNetworkInductor(networkInductor);
        if (appInfoArray != null && appInfoArray.size() != 0) {
            final ArrayList<MyAppInfoBean> appInfoBeans = new ArrayList<>();
            for (int i = 0; i < appInfoArray.size(); i++) {
                ReadableMap map = appInfoArray.getMap(i);
                HashMap<String, Object> entry = map.toHashMap();
                // Each value is cast straight from the JS map. A key that is missing gives null,
                // and a value of another JS type, such as a number for "id", throws
                // ClassCastException here.
                MyAppInfoBean bean = new MyAppInfoBean((String) entry.get("id"), (String) entry.get("name"), (String) entry.get("ver"), (String) entry.get("logo"), (String) entry.get("url"), (String) entry.get("path"), (String) entry.get("dirName"), (String) entry.get("type"), (Boolean) entry.get("downloaded"));
                appInfoBeans.add(bean);
            }
            // Exactly one of agree or disagree settles the promise. Downloading starts only after
            // consent.
            XPermissionUtils.requestStoragePermission(getCurrentActivity(), new PermissionCallback() {
                @Override
                public void agree() {
                    DownloadMyApp app = new DownloadMyApp(appInfoBeans, new DownloadMyApp.ResultListener() {
                        @Override
                        public void success(ArrayList<MyAppInfoBean> appInfoBeans) {
                            // The list handed to success is converted back with the same keys that
                            // were read above, so JS gets the same shape of data it sent.
                            WritableArray writableArray = getWriteArrayParams(appInfoBeans);
                            promise.resolve(writableArray);
                            NetworkHelper.sharedHelper().removeNetworkInductor(networkInductor);
                            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                                getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissDownLoading());
                            }
                        }

                        @Override
                        public void onAppProgress(int progress, int max) {
                            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                                // Progress arrives from the downloader and is posted to the UI
                                // thread before the dialog is touched.
                                getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).setProgress(progress, max));
                            }
                        }
                    });
                    // Both runnables go through runOnUiThread in order, so the dialog is shown
                    // before its progress is set. For 3 apps the dialog starts at 0 of 3.
                    if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                        getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).showDownLoading());
                        getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).setProgress(0, appInfoBeans.size()));
                    }
                    // Started after the dialog calls are queued. When there is no live activity,
                    // the download still runs without a dialog.
                    app.startDownload();
                }

                @Override
                public void disagree() {
                    promise.reject("0004", "获取存储权限失败");
                    NetworkHelper.sharedHelper().removeNetworkInductor(networkInductor);
                    if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                        getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissDownLoading());
                    }
                }
            });
        } else {
            NetworkHelper.sharedHelper().removeNetworkInductor(networkInductor);
            // An empty or null list resolves an empty array, and no permission request is made.
            promise.resolve(Arguments.createArray());
        }
    }

    /**
     * ArrayList 转换为 WritableArray
     */
    private WritableArray getWriteArrayParams(ArrayList<MyAppInfoBean> myAppInfoBeans) {
        // Writes the same nine keys that downloadMyApp reads, with downloaded as a boolean and all
        // the others as strings.
        WritableArray writableArray = Arguments.createArray();
        for (MyAppInfoBean bean : myAppInfoBeans) {
            WritableMap map = Arguments.createMap();
            map.putString("id", bean.getId());
            map.putString("name", bean.getName());
            map.putString("ver", bean.getVer());
            map.putString("logo", bean.getLogo());
            map.putString("url", bean.getUrl());
            map.putString("path", bean.getPath());
            map.putString("dirName", bean.getDirName());
            map.putString("type", bean.getType());
            map.putBoolean("downloaded", bean.isDownloaded());
            writableArray.pushMap(map);
        }
        return writableArray;
    }


    @ReactMethod
    public void getFileSize(final Promise promise) {
        // Sums the cache directory's size with FileUtils and resolves it as the formatted string
        // from getFormatSize.
        double fileSize = FileUtils.getFolderSize(new File(GlobeContext.getDirectoryPath(DirType.cache)));
        String size = FileUtils.getFormatSize(fileSize);
        promise.resolve(size);
    }

    @ReactMethod
    public void clearFile(final Promise promise) {
        // Resolves an empty string whatever the delete did. The promise never rejects here.
        FileUtils.deleteFolderFile(GlobeContext.getDirectoryPath(DirType.cache), false);
        promise.resolve("");
    }

    @ReactMethod
    public void clearOneFile(ReadableMap params, final Promise promise) {
        try {
            // fileName is used as a path. A directory or a missing path is rejected as not
            // existing, and any exception, such as a missing key, is rejected with the generic
            // message.
            String fileName = params.getString("fileName");
            File mFile = new File(fileName);
            if (mFile.exists() && mFile.isFile()) {
                if (mFile.delete()) {
                    Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + fileName + "成功！");
                    promise.resolve("删除成功");
                } else {
                    promise.reject("-1", "删除失败");
                }
            } else {
                promise.reject("-1", "文件：" + fileName + "不存在！");
            }
        } catch (Exception e) {
            promise.reject("-1", "文件不存在！");
        }
    }


    /**
     * 删除某个文件夹下的所有文件夹和文件
     *
     * @param params dirName
     */
    @ReactMethod
    private void clearFileDir(ReadableMap params, final Promise promise) {
        try {
            String dirName = params.getString("dirName");
            // Makes sure the path ends with a separator, e.g. "/a/b" becomes "/a/b/".
            if (!dirName.endsWith(File.separator)) {
                dirName = dirName + File.separator;
            }
            File dirFile = new File(dirName);
            // Rejects when the path is missing or is not a directory. The delete is not attempted
            // in that case.
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                promise.reject("-1", "文件：" + dirName + "不存在！");
                return;
            }

            // Deletes the directory's contents through FileUtils, then resolves.
            FileUtils.deleteFolderFile(dirName, false);
            promise.resolve("删除成功");
        } catch (Exception e) {
            promise.reject("-1", "文件不存在！");
        }
    }
}
