/*
 * Bridges login state between JS and native. setUserInfo takes the JSON string under
 * "dataDicJson", parses it with Gson into a UserBean, stores it in PreferencesHelper, and then
 * posts a LoginEvent on the RxBus. clearUserInfo clears the stored login data and calls
 * RetrofitUtils.setRetrofitUtils.
 */
package com.rallevel.yzy.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.rallevel.yzy.bean.UserBean;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.RetrofitUtils;
import com.rallevel.yzy.preference.PreferencesHelper;
import com.rallevel.yzy.rxjava.RxBusUtils;
import com.rallevel.yzy.rxjava.event.LoginEvent;

@SuppressWarnings("unused")
public class WULoginModule extends ReactContextBaseJavaModule {


    public WULoginModule(ReactApplicationContext context) {
        super(context);

    }

    @Override
    public String getName() {
        return "WULoginModule";
    }

    /**
     * rn传用户数据到原生
     *
     * @param m       传递的数据
     * @param promise 回调js
     */
    @ReactMethod
    public void setUserInfo(ReadableMap m, final Promise promise) {
        try {
            // A missing key or JSON that does not fit UserBean throws, and the catch below rejects
            // with that exception.
            String userInfoStr = m.getString("dataDicJson");
            Logger.d("--------RN传递的登入数据------");

            if (!TextUtils.isEmpty(userInfoStr)) {
                Gson gson = new Gson();
                UserBean userBean = gson.fromJson(userInfoStr, UserBean.class);
                Logger.d("--------RN传递的登入数据UserBean------");
                // Stored before the LoginEvent is posted, so subscribers that read preferences see
                // the new user.
                PreferencesHelper.getInstance().setUserBean(userBean);
                RxBusUtils.getDefault().post(new LoginEvent());
                promise.resolve("success");
            } else {
                // A null or empty string is rejected with a plain "fail" Throwable.
                promise.reject(new Throwable("fail"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     *
     * 注销登录
     */
    @ReactMethod
    public void clearUserInfo() {
        // Login data is cleared first, then RetrofitUtils.setRetrofitUtils runs. Nothing is
        // reported back to JS.
        PreferencesHelper.getInstance().clearLoginData();
        RetrofitUtils.setRetrofitUtils();

    }
}
