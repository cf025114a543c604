/*
 * Native module that React Native exposes to JavaScript under the name "WUShareModule", which
 * getName returns.
 */
package com.rallevel.yzy.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class WUShareModule extends ReactContextBaseJavaModule {

    public WUShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUShareModule";
    }
}
