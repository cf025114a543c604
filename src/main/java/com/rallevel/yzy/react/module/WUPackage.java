/*
 * Registers this app's native modules and view managers with React Native. Each call creates new
 * instances bound to the given context, so modules with static state, such as WUJumpModule, take
 * the newest context. Module names returned by getName must not clash unless a module allows
 * overriding.
 */
package com.rallevel.yzy.react.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.rallevel.yzy.react.module.imagecroppicker.PickerModule;
import com.rallevel.yzy.react.module.video.VideoUploadManager;
import com.rallevel.yzy.react.module.web.WuWebViewManager;
import com.rallevel.yzy.react.module.weshop.WeShopModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
public class WUPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so modules are added by editing this argument
        // list, not by calling add.
        return Arrays.<NativeModule>asList(new WUShareModule(reactContext),
                new WULoadingModule(reactContext),
                new WUFileManagerModule(reactContext),
                new WUAppConfModule(reactContext),
                new WUEnviConfigurationModule(reactContext),
                new WULocationModule(reactContext),
                new WUWebViewModule(reactContext),
                new WULoginModule(reactContext),
                new WUCommonModule(reactContext),
                new WUVideoModule(reactContext),
                new WUPermissionsModule(reactContext),
                new WUJumpModule(reactContext),
                new PickerModule(reactContext),
                new WeShopModule(reactContext),
                new RNShakeEventModule(reactContext),
                new ImageFileDeleteModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A plain ArrayList is used, so view managers can be appended with add.
        List<ViewManager> managerList = new ArrayList<>();
        managerList.add(new WuWebViewManager(reactContext));
        managerList.add(new VideoUploadManager(reactContext));
        return managerList;
    }

}
