/*
 * Wraps one private SharedPreferences file holding the merchant base URL, the logged-in user as
 * Gson JSON, a record callback name and local React Native version strings. init must run before
 * getInstance, which otherwise returns null. Writes use apply, so reads see them at once while the
 * disk write finishes in the background.
 */
package com.rallevel.yzy.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rallevel.yzy.bean.UserBean;

/**
 * 本地存储（SharedPreferences），Application.onCreate 里 init
 */
public class PreferencesHelper {
    private static final String KEY_MERCHANT_BASE_URL = "merchantBaseUrl";
    private static final String KEY_USER = "userBean";
    private static final String KEY_RECORD_CALLBACK = "recordCallback";
    private static final String KEY_RN_FILE_VERSION = "localRnFileVersion";
    private static final String KEY_RN_VERSION = "localRnVersion";

    private static PreferencesHelper instance;
    private final SharedPreferences sp;

    private PreferencesHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("yzy_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the instance, but every instance reads the same
        // "yzy_preferences" file.
        instance = new PreferencesHelper(context);
    }

    public static PreferencesHelper getInstance() {
        return instance;
    }

    public String getMerchantBaseUrl() {
        return sp.getString(KEY_MERCHANT_BASE_URL, "");
    }

    public void setMerchantBaseUrl(String url) {
        sp.edit().putString(KEY_MERCHANT_BASE_URL, url).apply();
    }

    public void setUserBean(UserBean userBean) {
        sp.edit().putString(KEY_USER, new Gson().toJson(userBean)).apply();
    }

    /**
     * 没有登录数据时返回空的 UserBean
     */
    public UserBean getUserBean() {
        String json = sp.getString(KEY_USER, "");
        // Gson returns null for the JSON text "null", and the next line maps that to an empty bean
        // as well. Malformed JSON throws JsonSyntaxException.
        UserBean bean = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
        return bean == null ? new UserBean() : bean;
    }

    public void clearLoginData() {
        sp.edit().remove(KEY_USER).apply();
    }

    public void setRecordCallback(String fnName) {
        sp.edit().putString(KEY_RECORD_CALLBACK, fnName).apply();
    }

    public String getRecordCallback() {
        return sp.getString(KEY_RECORD_CALLBACK, "");
    }

    public void setLocalRnFileVersion(String version) {
        sp.edit().putString(KEY_RN_FILE_VERSION, version).apply();
    }

    public String getLocalRnFileVersion() {
        // Defaults to "0" when nothing was saved, so a bundle that was never updated reads as
        // version 0.
        return sp.getString(KEY_RN_FILE_VERSION, "0");
    }

    public String getLocalRnVersion() {
        return sp.getString(KEY_RN_VERSION, "0");
    }
}
