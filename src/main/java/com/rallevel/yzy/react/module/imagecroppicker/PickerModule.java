/*
 * Native module that React Native exposes to JavaScript as "ImageCropPicker", a name that differs
 * from the class name.
 */
package com.rallevel.yzy.react.module.imagecroppicker;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class PickerModule extends ReactContextBaseJavaModule {

    public PickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImageCropPicker";
    }
}
