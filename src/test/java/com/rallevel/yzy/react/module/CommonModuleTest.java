/*
 * Tests for common module calls. has is shared with the other module tests and passes when all
 * given lines appear anywhere in the output, in any order. The permission test runs four
 * permission kinds in sequence on one host. It uses deny steps to make a permission missing first,
 * then clicks the explanation popup's buttons and gives a simulated system answer.
 */
package com.rallevel.yzy.react.module;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.rxjava.RxBusUtils;
import com.rallevel.yzy.rxjava.event.InitRNCompleteEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {

    static void has(HostRunner host, String... lines) {
        assertTrue(host.out.toString(), host.out.containsAll(Arrays.asList(lines)));
    }

    @Test
    public void initRNCompletePostsTheEvent() throws Exception {
        HostRunner host = new HostRunner().boot();
        List<Object> seen = new ArrayList<>();
        // Subscribing just before the step and disposing right after it counts only the events
        // posted by that one call.
        Disposable d = RxBusUtils.getDefault().toObservable(InitRNCompleteEvent.class).subscribe(seen::add);
        host.step("WUCommonModule.initRNComplete []");
        d.dispose();
        assertEquals(1, seen.size());
    }

    @Test
    public void toastShowsTheText() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUCommonModule.toast [\"已保存\"]");
        has(host, "toast: 已保存");
    }

    @Test
    public void finishClosesTheScreen() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUAppConfModule.setLocalRnFileVersion [\"12\"]");
        host.step("WUCommonModule.finish []");
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void permissionRequestsExplainThenReportTheAnswer() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUCommonModule.requestStoragePermission []");
        // Index 1 comes right after the echoed call. The storage answer arrives with no popup line
        // printed before it.
        assertEquals("callback: [true]", host.out.get(1));

        host.step("deny android.permission.CAMERA");
        host.step("WUCommonModule.requestCameraPermission []");
        has(host, "popup: PermissionPopWindow [权限申请, 移动助手将在您上传头像使用系统拍照功能时使用您的相机权限, 取消, 确定]");
        host.step("click tv_confirm");
        // A plain denial gives the failure message. The later "never" answer gives a different
        // text and also shows it as a toast.
        host.step("answer deny");
        has(host, "callback: [false, 获取相机权限失败]");

        host.step("deny android.permission.RECORD_AUDIO");
        host.step("WUCommonModule.requestAudioPermission []");
        host.step("click tv_confirm");
        host.step("answer never");
        has(host, "callback: [false, 被永久拒绝授权，请手动授予麦克风权限]", "toast: 被永久拒绝授权，请手动授予麦克风权限");

        host.step("deny android.permission.ACCESS_FINE_LOCATION");
        host.step("WUCommonModule.requestLocationPermission []");
        // Cancelling the explanation popup fails without asking the system. The second request,
        // confirmed and granted, must end the output with true.
        host.step("click tv_cancel");
        has(host, "callback: [false, 获取定位权限失败]");
        host.step("WUCommonModule.requestLocationPermission []");
        host.step("click tv_confirm");
        host.step("answer grant");
        assertEquals("callback: [true]", host.out.get(host.out.size() - 1));
    }
}
