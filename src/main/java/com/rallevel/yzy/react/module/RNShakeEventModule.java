/*
 * Lets JavaScript start shake detection through the device sensor service and forwards each
 * detected shake as a "ShakeEvent" device event with no payload. init must be called before any
 * event arrives, and once started the detector keeps running.
 */
package com.rallevel.yzy.react.module;

import android.content.Context;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.ShakeDetector;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNShakeEventModule extends ReactContextBaseJavaModule implements ShakeDetector.ShakeListener {
    /**
     * React context kept from construction, used to reach the sensor service.
     */
    private Context mContext;
    private ShakeDetector mShakeDetector;

    public RNShakeEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void init() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // A repeated init replaces the running detector instead of adding another.
        if (mShakeDetector != null) {
            mShakeDetector.stop();
        }
        mShakeDetector = new ShakeDetector(this);
        mShakeDetector.start(sensorManager);
    }

    /**
     * Emits through the JavaScript device event emitter, so listeners subscribe by event name.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @Override
    public void onShake() {
        sendEvent(getReactApplicationContext(), "ShakeEvent", null);
    }

    @Override
    public String getName() {
        return "RNShakeEvent";
    }
}
