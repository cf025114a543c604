// Stand-in for React Native's ReactInstanceManager: builds the single ReactApplicationContext at
// once, with the UIManager module and each package's native modules (by getName()) and view
// managers (by getName()), each created once; then calls initialize() on every module.
// Runner access: ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
//     .getCurrentReactContext().getNativeModules() / .getViewManagers()
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(context);
        Map<String, NativeModule> modules = mReactContext.getNativeModules();
        UIManagerModule uiManager = new UIManagerModule(mReactContext);
        modules.put(uiManager.getName(), uiManager);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
                mReactContext.getViewManagers().put(viewManager.getName(), viewManager);
            }
        }
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }
}
