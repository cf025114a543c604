package com.rallevel.yzy.react.module;

import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class JSEventsTest {

    @Test
    public void takeLookRecordPageEventReachesJS() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUWebViewModule.startMyAppWeb [{\"url\":\"http://127.0.0.1:1/x.html\"}]");
        host.step("android.goToTakeLookRecord [\"42\", \"/takesee\", \"cb\"]");
        CommonModuleTest.has(host, "event goToTakeLookRecordPage {\"id\":\"42\",\"pagePath\":\"/takesee/dist/index.html\"}");
    }

    @Test
    public void shakeIsSentOnlyAfterInit() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("shake");
        assertFalse(host.out.toString(), host.out.contains("event ShakeEvent null"));
        host.step("RNShakeEvent.init []");
        host.step("shake");
        CommonModuleTest.has(host, "event ShakeEvent null");
    }
}
