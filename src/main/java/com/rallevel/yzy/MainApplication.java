/*
 * Application entry point that acts as the React Native host and sets up shared static helpers
 * before any screen runs. The host serves the "index" JS module with developer support turned off
 * and registers only WUPackage. onCreate initialises the utility library, the directory tree and
 * the preferences store.
 */
package com.rallevel.yzy;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.react.module.WUPackage;

import java.util.Collections;
import java.util.List;

/**
 * 应用入口：RN宿主，初始化文件目录、偏好设置和工具库
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new WUPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        GlobeContext.init(this);
        // PreferencesHelper.getInstance returns null until this line runs, and RetrofitUtils reads
        // it when it builds, so neither may be used earlier.
        PreferencesHelper.init(this);
    }
}
