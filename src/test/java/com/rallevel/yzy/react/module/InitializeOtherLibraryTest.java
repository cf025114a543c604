package com.rallevel.yzy.react.module;

import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;
import com.rallevel.yzy.HostRunner;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation;
import com.sensorsdata.analytics.android.sdk.advert.utils.SAAdvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Its own sandbox (instrumentedPackages): SensorsData must not have been started by another test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sensorsdata.analytics.android.sdk.advert")
public class InitializeOtherLibraryTest {

    @Test
    public void startsTheLibrariesAndTracksTheInstallOnceSensorsDataRuns() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUCommonModule.initializeOtherLibrary []");
        host.step("wait 1000");
        assertFalse(SensorsDataAPI.sharedInstance() instanceof SensorsDataAPIEmptyImplementation);
        // the install event reached the started SDK (it is lost when sent before the start)
        assertFalse(SAAdvertUtils.isFirstTrackInstallation(false));
        assertTrue(MobSDK.isPolicyGranted());
        assertTrue(SDKInitializer.isInitialized());
    }
}
