package com.rallevel.yzy.react.module;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.VideoView;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.PlayActivity;
import com.rallevel.yzy.R;
import com.rallevel.yzy.widget.piczoom.ShowPicturesZoomDialog;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    @Test
    public void toastShowsTheText() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.toast [\"视频已上传\"]");
        CommonModuleTest.has(host, "toast: 视频已上传");
    }

    @Test
    public void openVideoPlaysTheUrlAndNeedsOne() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.openVideo [{}]");
        assertFalse(host.out.toString(), host.out.toString().contains("start activity"));
        host.step("WUVideoModule.openVideo [{\"url\":\"http://127.0.0.1:1/v.mp4\"}]");
        assertTrue(host.top() instanceof PlayActivity);
        ShadowVideoView video = shadowOf((VideoView) host.top().findViewById(R.id.play_video_view));
        assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void openImageShowsTheZoomViewerAtThePosition() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.openImage [{\"data\":[\"http://127.0.0.1:1/a.png\",\"http://127.0.0.1:1/b.png\",\"http://127.0.0.1:1/c.png\"],\"position\":1}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShowPicturesZoomDialog && dialog.isShowing());
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.viewpager)).getCurrentItem());
        CommonModuleTest.has(host, "dialog: ShowPicturesZoomDialog [2/3]");
    }

    @Test
    public void keepScreenLongLightSetsAndClearsTheFlag() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUVideoModule.keepScreenLongLight [true]");
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        host.step("WUVideoModule.keepScreenLongLight [false]");
        assertEquals(0, host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
