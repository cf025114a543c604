// Stand-in for the GeTui React Native push module: there is no push service here, so initPush
// only takes the app's React context (from its ReactApplication) and sendEvent emits device
// events to JS through it; events sent before initPush are dropped.
package com.getui.reactnativegetui;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class WUPushModule {

    private static ReactContext reactContext;

    public static void initPush(Context context) {
        reactContext = ((ReactApplication) context.getApplicationContext()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        Log.i("WUPushModule", "push initialised (no push service here)");
    }

    public static void sendEvent(String eventName, WritableMap params) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
