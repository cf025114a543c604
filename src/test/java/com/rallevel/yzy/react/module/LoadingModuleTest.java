/*
 * Checks the two WULoadingModule dialogs: the loading dialog closes only after a delay, and the
 * download progress dialog closes as soon as it is hidden.
 */
package com.rallevel.yzy.react.module;

import android.app.Dialog;

import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingModuleTest {

    @Test
    public void loadingHidesOnly300msAfterTheLastHide() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WULoadingModule.showLoading []");
        CommonModuleTest.has(host, "dialog: Dialog [加载中...]");
        Dialog loading = ShadowDialog.getLatestDialog();
        host.step("WULoadingModule.hiddenLoading []");
        host.step("wait 200");
        host.step("WULoadingModule.hiddenLoading []");
        host.step("wait 200");
        assertTrue(loading.isShowing());
        // Two hides 200 ms apart, then 200 ms later the dialog still shows; 150 ms more puts the
        // second hide 350 ms back, past 300 ms, so the delay is counted from the last hide, not
        // the first.
        host.step("wait 150");
        assertFalse(loading.isShowing());
    }

    @Test
    public void downloadDialogShowsAndHidesAtOnce() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WULoadingModule.showDownLoading []");
        CommonModuleTest.has(host, "dialog: Dialog [正在下载…, 0/100]");
        Dialog download = ShadowDialog.getLatestDialog();
        host.step("WULoadingModule.hiddenDownLoading []");
        assertFalse(download.isShowing());
    }
}
