/*
 * Gives JavaScript native hooks for app configuration. It can store the local RN file version in
 * preferences, install an APK, relaunch the app, and read constant native and database version
 * values.
 */
package com.rallevel.yzy.react.module;

import com.blankj.utilcode.util.AppUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.rallevel.yzy.preference.PreferencesHelper;

public class WUAppConfModule extends ReactContextBaseJavaModule {

  public WUAppConfModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "WUAppConfModule";
  }

  @ReactMethod
  public void updateAppInfo(ReadableArray appInfoBeanList, final Promise promise) {
  }

  @ReactMethod
  public void setLocalRnFileVersion(String localRnFileVersion) {
    System.out.println("rnFileVersion:" + localRnFileVersion);
    // Concatenating with "" turns a null argument into the string "null" before it is stored.
    PreferencesHelper.getInstance().setLocalRnFileVersion("" + localRnFileVersion);
  }

  @ReactMethod
  public void installApk(String apkPath) {
    System.out.println("APK.Path:" + apkPath);
    AppUtils.installApp(apkPath);
  }

  @ReactMethod
  public void reloadApp(String bundlePath) {
    System.out.println("BundleFile.Path:" + bundlePath);
    // bundlePath is only logged; the relaunch restarts the whole app, not just one bundle.
    AppUtils.relaunchApp(true);
  }

  @ReactMethod
  public void getNativeVersionName(final Promise promise) {
    // Resolves a constant string; the value is not read from the installed package.
    promise.resolve("2.1.9");
  }

  @ReactMethod
  public void getDBVersion(String code, final Promise promise) {
    // code is not used, and the promise always resolves the constant 110.
    promise.resolve(110);
  }

}
