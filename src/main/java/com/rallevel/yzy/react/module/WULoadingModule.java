/*
 * Lets JS show and hide the current activity's loading and download dialogs. The loading dialog is
 * driven through a Handler on the main looper, so a hide request waits 300 ms and repeated hides
 * merge into one. The download dialog methods call the activity directly, with no delay.
 */
package com.rallevel.yzy.react.module;

import android.os.Handler;
import android.os.Message;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.rallevel.yzy.base.BaseActivity;

@SuppressWarnings("unused")
public class WULoadingModule extends ReactContextBaseJavaModule {

    /**
     * Bound to the app's main looper in the constructor, so handleMessage always runs on the UI
     * thread.
     */
    private Handler mHandler;

    private final int SHOW = 0;
    private final int HIDDEN = 1;

    /**
     * 初始化
     */
    public WULoadingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        initHandler(reactContext);
    }

    private void initHandler(ReactApplicationContext reactContext) {
        // Because this runs on the main looper, runOnUiThread inside it executes immediately
        // rather than queuing.
        mHandler = new Handler(reactContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOW:
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).showLoading());
                        }
                        break;
                    case HIDDEN:
                        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissLoading());
                        }
                        break;

                }
            }
        };
    }

    @Override
    public String getName() {
        return "WULoadingModule";
    }


    @ReactMethod
    public void showLoading() {
        if (mHandler != null) {
            // Shows at once. A hide that is still pending is not cancelled, so it fires when its
            // 300 ms delay ends.
            mHandler.sendEmptyMessage(SHOW);
        }
    }

    @ReactMethod
    public void hiddenLoading() {
        if (mHandler != null) {
            // Dropping any pending hide first means that several calls in a row produce one hide,
            // 300 ms after the last call.
            mHandler.removeMessages(HIDDEN);
            mHandler.sendEmptyMessageDelayed(HIDDEN, 300);
        }
    }


    @ReactMethod
    public void showDownLoading() {
        // Calls the activity straight away rather than going through mHandler, so there is no
        // delay or merging of calls.
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).showDownLoading());
        }
    }

    @ReactMethod
    public void hiddenDownLoading() {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            getCurrentActivity().runOnUiThread(() -> ((BaseActivity) getCurrentActivity()).dismissDownLoading());
        }
    }

}
