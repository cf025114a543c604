/*
 * Exposes four actions to React Native JavaScript: showing a toast, starting PlayActivity with a
 * video URL, showing a zoomable dialog over a list of images, and switching the window's
 * keep-screen-on flag. Each action first checks that a current activity exists and is not
 * finishing, and does nothing otherwise. Work that touches views or the window is posted with
 * runOnUiThread, because bridge methods are called on a background thread rather than the UI
 * thread.
 */
package com.rallevel.yzy.react.module;

import android.view.Window;

import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.rallevel.yzy.PlayActivity;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import java.util.ArrayList;

public class WUVideoModule extends ReactContextBaseJavaModule {
    public WUVideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return "WUVideoModule";
    }

    @ReactMethod
    public void toast(final String s) {
        if (null == getCurrentActivity() || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(() -> ToastUtil.showToast(getCurrentActivity(), s));
    }

    @ReactMethod
    public void openVideo(final ReadableMap params) {
        if (null == getCurrentActivity() || getCurrentActivity().isFinishing() || null == params) {
            return;
        }
        try {
            // A map without a "url" key makes getString throw NoSuchKeyException, which is caught
            // here, so the call just does nothing.
            PlayActivity.toActivity(getCurrentActivity(), params.getString("url"));
        } catch (NoSuchKeyException e) {
            return;
        }
    }

    @ReactMethod
    public void openImage(final ReadableMap params) {

        ReadableArray arrays = params.getArray("data");
        int position = params.getInt("position");
        ArrayList<Object> objectArrayList = arrays.toArrayList();
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (Object o : objectArrayList) {
            // Elements become strings through toString, so a JavaScript number arrives as a Double
            // and turns into text such as "3.0".
            stringArrayList.add(o.toString());
        }
        if (null == getCurrentActivity() || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(() -> {
            ShowPicturesZoomDialog picturesZoomDialog = new ShowPicturesZoomDialog(getCurrentActivity());
            picturesZoomDialog.showDialog(stringArrayList, position);
        });

    }

    /**
     * 屏幕常亮
     *
     * @param isLongLight
     */
    @ReactMethod
    public void keepScreenLongLight(boolean isLongLight) {
        Logger.d("---keepScreenLongLight---params:" + isLongLight);
        if (null == getCurrentActivity() || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(() -> {
            Window window = getCurrentActivity().getWindow();
            if (isLongLight) {
                // The flag keeps the display awake only while this activity's window is visible;
                // clearing it restores the normal screen timeout.
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        });

    }

}
