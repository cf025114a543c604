/*
 * React Native view event named onOpenNewWebView that carries one string. dispatch puts that
 * string under the key "data" in a fresh map and sends it, with the view tag and the event name,
 * to the JS event emitter.
 */
package com.rallevel.yzy.react.module.web.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OpenNewWebViewEvent extends Event<OpenNewWebViewEvent> {

    private final String data;

    public OpenNewWebViewEvent(int viewId, String data) {
        super(viewId);
        this.data = data;
    }

    @Override
    public String getEventName() {
        return "onOpenNewWebView";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        // JS reads the payload as event.data; the string is passed through exactly as it was given
        // to the constructor.
        map.putString("data", data);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
