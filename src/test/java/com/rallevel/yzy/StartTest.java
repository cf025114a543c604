/*
 * Boot tests. After HostRunner starts the app, MainActivity must be on top with every listed
 * native module and exactly two view managers registered, and a module call given as script text
 * must be answered in order.
 */
package com.rallevel.yzy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersEveryModuleAndViewManager() throws Exception {
        HostRunner host = new HostRunner().boot();
        assertTrue(host.top() instanceof MainActivity);
        // containsAll allows other modules to be registered besides these.
        assertTrue(host.react().getNativeModules().keySet().containsAll(Arrays.asList("WUShareModule",
                "WULoadingModule", "WUFileManagerModule", "WUAppConfModule", "WUEnviConfigurationModule",
                "WULocationModule", "WUWebViewModule", "WULoginModule", "WUCommonModule", "WUVideoModule",
                "WUPermissionsModule", "WUJumpModule", "ImageCropPicker", "WeShopModule", "RNShakeEvent",
                "ImageFileDeleteModule")));
        // Exactly two view managers, one of which must be RNWebView.
        assertEquals(2, host.react().getViewManagers().size());
        assertTrue(host.react().getViewManagers().containsKey("RNWebView"));
    }

    @Test
    public void moduleAnswersACallMadeAsJavaScriptMakesIt() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUAppConfModule.getNativeVersionName []");
        // The output is exactly the echoed call, prefixed "> ", followed by its resolved value,
        // with nothing printed in between.
        assertEquals(Arrays.asList("> WUAppConfModule.getNativeVersionName []", "resolve: 2.1.9"), host.out);
    }
}
