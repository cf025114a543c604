/*
 * Tests RecordAudioDialog opened through HostRunner: its record button starts and stops
 * RecordService, the time label follows a timer driven by an RxJava TestScheduler, and a
 * RecordView wave redraws on its own thread while recording. setUp installs the scheduler handler
 * before boot so that the timer ticks only when tests call tick, and tearDown resets it. The
 * recording, last and tick helpers are shared with RecordTest, and stop results are read back from
 * the listener's onFinish line.
 */
package com.rallevel.yzy.record;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;
import com.rallevel.yzy.record.view.RecordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.rallevel.yzy.record.RecordTest.last;
import static com.rallevel.yzy.record.RecordTest.recording;
import static com.rallevel.yzy.record.RecordTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioDialogTest {
    static final String OPEN = "open com.rallevel.yzy.record.dialog.RecordAudioDialog";
    /**
     * Time advances only through tick, so the label and the 3 s minimum are controlled by the
     * test, not by real time.
     */
    final TestScheduler clock = new TestScheduler();
    HostRunner host;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        host = new HostRunner().boot();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * This assumes at least one output line; on an empty list it throws.
     */
    private String lastLine() {
        return host.out.get(host.out.size() - 1);
    }

    /** The threads running a RecordView's redraw loop. */
    static Set<Thread> waveThreads() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) if (e.getClassName().equals(RecordView.MyRunnable.class.getName())) found.add(thread);
        });
        return found;
    }

    @Test
    public void recordsFullScreenForAtLeastThreeSecondsAndTellsTheListenerWhatItRecorded() throws Exception {
        host.step(OPEN);
        assertEquals("dialog: AlertDialog [00:00, 会议进行中，开始录音吧～, 开始]", lastLine());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both window dimensions are MATCH_PARENT, so the dialog fills the screen.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        RecordView wave = dialog.findViewById(R.id.voice_view);

        long before = System.currentTimeMillis();
        // This snapshot is taken before the click, so removeAll leaves only threads started by
        // this recording.
        Set<Thread> worker = waveThreads();
        host.step("click record_audio_fab_record");
        String path = recording(host);
        Set<Thread> started = waveThreads();
        started.removeAll(worker);
        assertTrue(wave.playStatus());
        // One virtual second is under the minimum: stop is refused with a toast, back is refused
        // while recording, and the dialog stays open.
        tick(host, clock, 1);
        host.step("click record_audio_fab_record");
        assertEquals("toast: 录音时间不能少于3s", lastLine());
        host.step("back");
        assertEquals("toast: 录音中不可操作，请先暂停录音噢~", lastLine());
        assertTrue(dialog.isShowing());

        // RecordView redraws every pointer_speed (300 ms) while recording, and no more once stopped.
        shadowOf(wave).clearWasInvalidated();
        // 700 ms covers two redraw periods, so at least one invalidate is expected during
        // recording.
        host.step("wait 700");
        assertTrue(shadowOf(wave).wasInvalidated());

        // 1 + 2 = 3 virtual seconds reaches the minimum, so the next click stops.
        tick(host, clock, 2);
        assertEquals("00:03", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        host.step("click record_audio_fab_record");
        String finish = last(host, "listener: onFinish [" + path + ", ");
        // The onFinish arguments are path, start millis and length millis. Start must not precede
        // the click, length must be non-negative and no longer than the time since start, and the
        // file is named after start.
        String[] told = finish.substring(finish.indexOf('[') + 1, finish.length() - 1).split(", ");
        long start = Long.parseLong(told[1]), length = Long.parseLong(told[2]);
        assertTrue(start >= before && length >= 0 && length <= System.currentTimeMillis() - start);
        assertEquals(path, told[0]);
        assertTrue(path.endsWith("/" + start + ".aac"));
        assertEquals("stop service: .record.service.RecordService", lastLine());
        assertEquals("00:00", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(wave.playStatus());
        // Running pending posts before clearing keeps a redraw queued before the stop from
        // counting against the check that redraws have stopped.
        host.step("wait 0");
        shadowOf(wave).clearWasInvalidated();
        host.step("wait 700");
        assertFalse(shadowOf(wave).wasInvalidated());
        assertEquals(1, started.size());
        started.iterator().next().join(1000);
        assertFalse(started.iterator().next().isAlive()); // the wave's thread ended with the recording

        // A second start records again and restarts the wave's redraws.
        host.step("click record_audio_fab_record");
        assertTrue(lastLine().startsWith("start service: .record.service.RecordService"));
        assertTrue(wave.playStatus());
        host.step("wait 700");
        assertTrue(shadowOf(wave).wasInvalidated());
    }

    @Test
    public void closingWhileRecordingEndsTheRecordingAndReportsItsLength() throws Exception {
        host.step(OPEN);
        RecordView wave = ShadowDialog.getLatestDialog().findViewById(R.id.voice_view);
        host.step("click record_audio_fab_record");
        String path = recording(host);
        // The 100 ms of real time give the reported length, the last onFinish argument, a lower
        // bound of 100.
        host.step("wait 100");
        tick(host, clock, 1);
        host.step("click record_audio_iv_close");
        assertEquals("stop service: .record.service.RecordService", lastLine());
        String finish = last(host, "listener: onFinish [" + path + ", ");
        assertTrue(finish, Long.parseLong(finish.substring(finish.lastIndexOf(", ") + 2, finish.length() - 1)) >= 100);
        assertFalse(wave.playStatus());
        // Three more virtual seconds leave the label at 00:01, showing that closing disposed the
        // timer.
        tick(host, clock, 3); // the timer ended too
        assertEquals("00:01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void aWaveBuiltInCodeDrawsItsBars() {
        // A RecordView built in code without XML attributes, laid out at 300×400, must paint at
        // least 20 pure red pixels along its middle row (y = 200).
        RecordView wave = new RecordView(RuntimeEnvironment.getApplication());
        wave.layout(0, 0, 300, 400);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < 300; x++) if (bitmap.getPixel(x, 200) == Color.RED) red++;
        assertTrue("red pixels " + red, red >= 20);
    }

    @Test
    public void withoutStorageOrMicrophoneTheButtonOnlyToasts() throws Exception {
        // Storage is checked first. The dialog is then dismissed and reopened with storage granted
        // but the microphone denied, and the final check shows that neither attempt started any
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.step(OPEN);
        host.step("click record_audio_fab_record");
        assertEquals("toast: 内存权限没有开启,无法录音", lastLine());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowDialog.getLatestDialog().dismiss();
        host.step(OPEN);
        host.step("click record_audio_fab_record");
        assertEquals("toast: 麦克风权限没有开启,无法录音", lastLine());
        assertTrue(last(host, "start service:") == null);
    }
}
