/*
 * View manager that lets React Native render a native component named "VideoUploadView". Each
 * instance is a plain, empty Android View built from the themed context. The application context
 * passed in at construction is kept in a field.
 */
package com.rallevel.yzy.react.module.video;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import javax.annotation.Nonnull;

public class VideoUploadManager extends SimpleViewManager<View> {

    private ReactApplicationContext reactApplicationContext;

    public VideoUploadManager(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    @Nonnull
    @Override
    public String getName() {
        return "VideoUploadView";
    }

    @Nonnull
    @Override
    protected View createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
