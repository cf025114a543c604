/*
 * Sends named events from native code to JS through the device event emitter. The constructor
 * stores the React context in a static field, so the static sendEvent methods can be called from
 * anywhere without a module instance. They work only after a module has been constructed, and they
 * use the most recently stored context.
 */
package com.rallevel.yzy.react.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@SuppressWarnings({"unused","StringBufferReplaceableByString"})
public class WUJumpModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext mRAC;
    private static final String TAG = "WUJumpModule";

    public WUJumpModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Each new instance overwrites the static context, so events go to the context of the last
        // module created.
        mRAC = reactContext;
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true allows this module to replace an already registered module with the same
        // name.
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public void onCatalystInstanceDestroy(){
        super.onCatalystInstanceDestroy();

    }

    @Override
    public String getName() {
        return "WUJumpModule";
    }


    /**
     * 跳转到带看记录 页面
     */
    public static final String EVENT_TYPE_GO_TO_RECORD_PAGE = "goToTakeLookRecordPage";

    // Builds a two-key map. For example, sendEvent(name, "1", "title", "u") emits {type: "1",
    // title: "u"}, because titleName becomes the key and titleUrl its value.
    public static void sendEvent(String eventName, String type, String titleName, String titleUrl) {
        WritableMap params = Arguments.createMap();
        params.putString("type", type);
        params.putString(titleName, titleUrl);
        sendEvent(eventName, params);

    }

    // JS receives the event by subscribing to eventName on DeviceEventEmitter.
    public static void sendEvent(String eventName, WritableMap params) {
        mRAC
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }




}
