/*
 * React Native view event named onReLogin for the view tag given at construction. dispatch sends
 * the tag, the name and an empty payload map to the JS event emitter, so JS learns only that a
 * re-login was requested.
 */
package com.rallevel.yzy.react.module.web.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ReLoginEvent extends Event<ReLoginEvent> {

    public ReLoginEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return "onReLogin";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
