/*
 * Static helpers that apply one fixed set of WebView settings and read the app's own version from
 * PackageManager for the H5 side.
 */
package com.rallevel.yzy.web.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 的通用设置，以及给H5的版本信息
 */
public class WebViewUtils {

    /**
     * 开启 JS、DOM 存储和本地文件访问（本地 www 页面和 assets/webpdf 需要）
     */
    public static WebView initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        // These two flags also let pages loaded from file URLs read other files and reach content
        // from any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        return webView;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the legacy int versionCode field; a failed package lookup gives 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty string when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with flags 0; a NameNotFoundException is printed and becomes
     * null, which both callers turn into a default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
