/*
 * Checks that RNShakeEvent forwards a shake to JavaScript as a ShakeEvent only after its init
 * call: a shake before init prints no event line, and one after it does.
 */
package com.rallevel.yzy.react.module;

import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class JSEventsTest {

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
