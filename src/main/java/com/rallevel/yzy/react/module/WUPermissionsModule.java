/*
 * Native module that React Native exposes to JavaScript under the name "WUPermissionsModule",
 * which getName returns.
 */
package com.rallevel.yzy.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class WUPermissionsModule extends ReactContextBaseJavaModule {

    public WUPermissionsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WUPermissionsModule";
    }
}
