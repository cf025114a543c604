// Stand-in for React Native's JS side, which does not run on the JVM: the sink of every event Java
// sends to JS. getJSModule(RCTDeviceEventEmitter.class / RCTEventEmitter.class) returns it, so
// RCTDeviceEventEmitter.emit(name, data) and view events dispatched through UIManagerModule's
// EventDispatcher (RCTEventEmitter.receiveEvent) both end here. Each event is printed to System.out
//     JS event <name> <data as JSON>                 (device event)
//     JS view event <viewTag> <name> <data as JSON>  (view event)
// and handed to the listener set with JSEvents.setJSEventListener(listener) (null: none), as
// listener.onEvent(viewTag, name, data): viewTag -1 for a device event, data as sent (a
// WritableMap, whose toString() is JSON, or null).
package com.facebook.react.bridge;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public final class JSEvents implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {
    public interface Listener {
        void onEvent(int viewTag, String name, Object data);
    }

    static final JSEvents INSTANCE = new JSEvents();
    private static volatile Listener sListener;

    private JSEvents() {
    }

    public static void setJSEventListener(Listener listener) {
        sListener = listener;
    }

    @Override
    public void emit(String eventName, Object data) {
        System.out.println("JS event " + eventName + " " + ReadableNativeMap.json(data));
        deliver(-1, eventName, data);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        System.out.println("JS view event " + targetTag + " " + eventName + " " + ReadableNativeMap.json(event));
        deliver(targetTag, eventName, event);
    }

    private static void deliver(int viewTag, String name, Object data) {
        Listener listener = sListener;
        if (listener != null) {
            listener.onEvent(viewTag, name, data);
        }
    }
}
