/*
 * Opens pages requested from React Native JavaScript and reports the outcome through the given
 * Promise: it resolves with a success text, or rejects with code "0004" and a message. A non-empty
 * "url" is shown directly in WebViewActivity. Otherwise a "path" is resolved under the www
 * directory and checked with isInsideDirectory to stay inside it and to exist. It is then opened
 * as a file URI in RecordWebViewActivity or WebViewActivity.
 */
package com.rallevel.yzy.react.module;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.record.RecordWebViewActivity;
import com.rallevel.yzy.web.activity.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class WUWebViewModule extends ReactContextBaseJavaModule {
    public WUWebViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUWebViewModule";
    }

    /**
     * 处理小程序页面跳转
     *
     * @param params
     */
    @ReactMethod
    public void startMyAppWeb(final ReadableMap params, final Promise promise) {
        Logger.d("---startMyAppWeb---params:" + params);

        if (null != getCurrentActivity()) {
            HashMap<String, Object> objectHashMap = params.toHashMap();
            // A "url" key wins over "path": when both keys are present, "path" is never read.
            if (objectHashMap.containsKey("url")) {
                if (!TextUtils.isEmpty(params.getString("url"))) {
                    WebViewActivity.toActivity(getCurrentActivity(), params.getString("url"));
                    if (null != promise) {
                        promise.resolve("成功");
                    }
                } else {
                    if (null != promise) {
                        promise.reject("0004", "页面不存在");
                    }
                }
            } else {
                if (objectHashMap.containsKey("path")) {
                    String path = params.getString("path");
                    if (!TextUtils.isEmpty(path)) {
                        // strip query and fragment to check the local file
                        String url = path;
                        // The query is cut before the fragment, so "a/b.html?x=1#top" and
                        // "a/b.html#s?x" both reduce to "a/b.html" for the file checks.
                        if (url.contains("?")) {
                            url = url.substring(0, url.indexOf("?"));
                        }
                        if (url.contains("#")) {
                            url = url.substring(0, url.indexOf("#"));
                        }
                        File file = new File(GlobeContext.getDirectoryPath(DirType.www) + url);
                        // Rejects paths whose ".." segments lead out of www, such as
                        // "/../other.html", before any existence check.
                        if (!isInsideDirectory(new File(GlobeContext.getDirectoryPath(DirType.www)), file)) {
                            if (null != promise) {
                                promise.reject("0004", "页面不存在");
                            }
                            return;
                        }
                        if (!file.exists()) {
                            if (null != promise) {
                                promise.reject("0004", "应用未下载，请下载后重新打开。");
                            }
                            return;
                        }
                        // The URI is built from the original path, so the query and fragment
                        // stripped for the checks are kept in the URI the page receives.
                        Uri uri = Uri.parse("file://" + GlobeContext.getDirectoryPath(DirType.www) + path);
                        Logger.d("---startMyAppWeb---uri:" + uri.toString());
                        // The choice of activity rests on a plain substring match anywhere in the
                        // full file URI.
                        if (uri.toString().contains("takesee/dist/")) {
                            RecordWebViewActivity.toActivity(getCurrentActivity(), uri.toString());
                        } else {
                            WebViewActivity.toActivity(getCurrentActivity(), uri.toString());
                        }
                        if (null != promise) {
                            promise.resolve("成功");
                        }
                        return;
                    }
                }
                // An empty "path", or neither key, names no page.
                if (null != promise) {
                    promise.reject("0004", "页面不存在");
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The
     * trailing separator on the prefix keeps a sibling such as "www2" from passing as inside
     * "www", and the base itself counts as inside. If either path cannot be resolved, the
     * IOException is treated as outside, so the caller rejects the page.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


}
