// Stand-in for React Native's DeviceEventManagerModule: only its JS-side emitter interface
// (ReactContext.getJSModule gives bridge.JSEvents for it).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
