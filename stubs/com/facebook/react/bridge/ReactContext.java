// Stand-in for React Native's ReactContext: a Context that carries the react instance (current
// activity, ActivityEventListeners, native modules, view managers). A ThemedReactContext shares
// the state of its ReactApplicationContext. getJSModule gives the JS side of JSEvents.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final ReactContext mState;
    private volatile Activity mCurrentActivity;
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();

    public ReactContext(Context base) {
        super(base);
        mState = this;
    }

    /** A context over base that shares the react instance of state. */
    protected ReactContext(Context base, ReactContext state) {
        super(base);
        mState = state.mState;
    }

    public Activity getCurrentActivity() {
        return mState.mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mState.mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mState.mCurrentActivity = null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mState.mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mState.mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(JSEvents.INSTANCE);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mState.mNativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** The native modules by JS name (getName()). */
    public Map<String, NativeModule> getNativeModules() {
        return mState.mNativeModules;
    }

    /** The view managers by name (getName()). */
    public Map<String, ViewManager> getViewManagers() {
        return mState.mViewManagers;
    }
}
