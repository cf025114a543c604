/*
 * Gives the JS side the server host it should use and lets it change that host. getServerUrlHost
 * reads the stored merchant base URL from PreferencesHelper and resolves a map with urlHost and
 * WS_BASE_URL. setServerUrlHost stores a new host, then calls RetrofitUtils.setRetrofitUtils, so
 * the network helper runs its setup again after the preference has changed.
 */
package com.rallevel.yzy.react.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.rallevel.yzy.net.RetrofitUtils;
import com.rallevel.yzy.preference.PreferencesHelper;

/**
 *  功能：获取环境配置
 */

@SuppressWarnings("unused")
public class WUEnviConfigurationModule  extends ReactContextBaseJavaModule {
    public WUEnviConfigurationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUEnviConfigurationModule";
    }

    @ReactMethod
    public void getServerUrlHost(final Promise promise) {
        String str = PreferencesHelper.getInstance().getMerchantBaseUrl();
        // An empty stored value falls back to the built-in backend host. WS_BASE_URL is the same
        // in both branches.
        if (str.isEmpty()) {
            WritableMap map = Arguments.createMap();
            map.putString("urlHost", "https://backend.service.example/");
            // 去掉末尾的 "/"
            map.putString("WS_BASE_URL", "https://socketservice.example/".substring(0,29));
            promise.resolve(map);
        } else {
            WritableMap map = Arguments.createMap();
            map.putString("urlHost", str);
            // The socket URL is 30 characters long, so substring(0,29) keeps everything except the
            // final slash.
            map.putString("WS_BASE_URL", "https://socketservice.example/".substring(0,29));
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void setServerUrlHost(String str, final Promise promise) {
        PreferencesHelper.getInstance().setMerchantBaseUrl(str);
        // Called only after the new host is stored, so anything it reads from preferences already
        // sees the new value.
        RetrofitUtils.setRetrofitUtils();
        // Resolves with the saved string appended to the message. This method never rejects.
        promise.resolve("保存成功"+str);
    }
}
