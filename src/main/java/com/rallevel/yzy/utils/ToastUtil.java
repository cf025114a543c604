/*
 * Shows a short Toast from any thread, using the application context.
 */
package com.rallevel.yzy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast，任何线程都可调用（切到主线程显示）
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        // The application context keeps the Toast from holding a reference to an Activity.
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Calls from other threads are posted to the main looper, where the Toast must be
            // shown.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
