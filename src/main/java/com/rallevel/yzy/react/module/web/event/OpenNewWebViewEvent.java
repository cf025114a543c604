package com.rallevel.yzy.react.module.web.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OpenNewWebViewEvent extends Event<OpenNewWebViewEvent> {

    private final String url;

    public OpenNewWebViewEvent(int viewId, String url) {
        super(viewId);
        this.url = url;
    }

    @Override
    public String getEventName() {
        return "onOpenNewWebView";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        map.putString("url", url);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
