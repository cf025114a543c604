/*
 * Tests recording from the take-look page: bridge steps named android.* on RecordWebViewActivity
 * open RecordActivity, which starts RecordService and NotificationService, while a TestScheduler
 * drives the time label. On stop, each recording is uploaded and returned to the page callback as
 * a JSON list of entries with audioPath, aliyunAddress, uploadDate and, when given, duration.
 * setUp points the server URL at a closed local port so that uploads fail; tests that expect
 * uploads to succeed send SERVER and LOGIN first. The static helpers here are also used by
 * RecordAudioDialogTest.
 */
package com.rallevel.yzy.record;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallevel.yzy.HostRunner;
import com.rallevel.yzy.R;
import com.rallevel.yzy.ShadowPageWebView;
import com.rallevel.yzy.common.GlobeContext;
import com.rallevel.yzy.files.DirType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording from the take-look page: RecordWebViewActivity, RecordActivity, RecordService, NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Successful-upload tests send SERVER, then LOGIN, then PAGE, and read the resulting
     * aliyunAddress back as a URL.
     */
    static final String SERVER = "WUEnviConfigurationModule.setServerUrlHost [\"{server}\"]";
    static final String LOGIN = "WULoginModule.setUserInfo [{\"dataDicJson\":\"{\\\"token\\\":\\\"u-1\\\"}\"}]";
    static final String PAGE = "open com.rallevel.yzy.record.RecordWebViewActivity {\"linkURL\":\"file:///www/takesee/dist/index.html\"}";
    /** The recording timer's seconds: RxRecordTimerUtil ticks on the computation scheduler. */
    final TestScheduler clock = new TestScheduler();
    HostRunner host;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        host = new HostRunner().boot();
        int port;
        // Port 0 makes the OS pick a free port, and the try block closes the socket before the
        // port is used.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Nothing listens there: every upload fails, unless a test points the app at the replacement server.
        host.step("WUEnviConfigurationModule.setServerUrlHost [\"http://127.0.0.1:" + port + "\"]");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Advancing the virtual clock only schedules the timer's work; the wait 0 step lets the
     * resulting UI updates run before the caller reads the label.
     */
    static void tick(HostRunner host, TestScheduler clock, int seconds) throws Exception {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        host.step("wait 0");
    }

    /** Lets real time pass until a line starting so is printed; returns the last such line. */
    static String waitFor(HostRunner host, String start) throws Exception {
        // The loop waits up to 100 × 100 ms = 10 s of real time, and the failure message lists all
        // output seen.
        for (int i = 0; i < 100 && last(host, start) == null; i++) host.step("wait 100");
        assertTrue("no " + start + " in " + host.out, last(host, start) != null);
        return last(host, start);
    }

    /**
     * The last matching line wins, and the result is null when no line matches.
     */
    static String last(HostRunner host, String start) {
        String found = null;
        for (String line : host.out) if (line.startsWith(start)) found = line;
        return found;
    }

    /** The path RecordService was last given. */
    static String recording(HostRunner host) {
        // The path is everything after mFilePath= up to the end of the line. This assumes a start
        // line exists; otherwise line is null and substring throws.
        String line = last(host, "start service: .record.service.RecordService");
        return line.substring(line.indexOf("mFilePath=") + "mFilePath=".length());
    }

    /** The list a page's callback got: javascript:fn("<json>"). */
    static List<Map<String, Object>> sentTo(HostRunner host, String fn) throws Exception {
        // The callback argument is a quoted JSON string, e.g.
        // javascript:cb("[{\"audioPath\":\"/a.aac\"}]"). The first fromJson unquotes it and the
        // second parses the list; Gson yields numbers as Double inside these maps.
        String line = waitFor(host, "js: javascript:" + fn + "(");
        String literal = line.substring(line.indexOf('(') + 1, line.length() - 1);
        return new Gson().fromJson(new Gson().fromJson(literal, String.class), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    private String time() {
        return ((TextView) host.top().findViewById(R.id.tv_time)).getText().toString();
    }

    @Test
    public void stopAfterThreeSecondsReturnsTheRecordingToThePageAndKeepsItWhenTheUploadFails() throws Exception {
        host.step(PAGE);
        long before = System.currentTimeMillis();
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        assertTrue(host.top() instanceof RecordActivity);
        assertTrue(host.out.contains("start service: .keeplive.service.NotificationService"));
        String path = recording(host);
        Matcher m = Pattern.compile(Pattern.quote(GlobeContext.getDirectoryPath(DirType.audio)) + "/(\\d+)\\.aac").matcher(path);
        assertTrue(path, m.matches());
        long start = Long.parseLong(m.group(1));
        assertTrue(start >= before && start <= System.currentTimeMillis());

        // At 2 s, stop and back are both refused and the recorder stays open; one more second
        // makes the stop succeed.
        tick(host, clock, 2);
        assertEquals("00:02", time());
        host.step("click record_audio_fab_record");
        assertEquals("toast: 录音时间不能少于3s", host.out.get(host.out.size() - 1));
        host.step("back");
        assertEquals("toast: 录音中不可操作，请先暂停录音噢~", host.out.get(host.out.size() - 1));
        assertTrue(host.top() instanceof RecordActivity);

        tick(host, clock, 1);
        assertEquals("00:03", time());
        host.step("click record_audio_fab_record");
        assertTrue(last(host, "stop service: .record.service.RecordService") != null);
        waitFor(host, "finished: RecordActivity result -1");
        // The upload fails against the closed port, so the single entry has an empty
        // aliyunAddress, keeps its local file, and reports uploadDate as start cast to double to
        // match Gson's number type.
        List<Map<String, Object>> list = sentTo(host, "cbRecord");
        assertEquals(1, list.size());
        assertEquals("", list.get(0).get("aliyunAddress"));
        assertEquals(path, list.get(0).get("audioPath"));
        assertEquals((double) start, list.get(0).get("uploadDate"));
        assertTrue(new File(path).exists());
        waitFor(host, "stop service: .keeplive.service.NotificationService");
    }

    @Test
    public void aStopUploadsTheRecordingToTheServerAndDeletesTheLocalFile() throws Exception {
        host.step(SERVER);
        host.step(LOGIN);
        host.step(PAGE);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        String path = recording(host);
        // The bytes are read before stopping so that the uploaded copy can be compared after the
        // local file has been deleted.
        byte[] recorded = Files.readAllBytes(new File(path).toPath());
        tick(host, clock, 3);
        host.step("click record_audio_fab_record");
        String returned = waitFor(host, "finished: RecordActivity result -1");
        List<Map<String, Object>> list = sentTo(host, "cbRecord");
        assertEquals(1, list.size());
        assertEquals(path, list.get(0).get("audioPath"));
        String address = (String) list.get(0).get("aliyunAddress");
        assertTrue(returned, returned.contains("aliyunAddress='" + address + "'"));
        assertArrayEquals(recorded, new URL(address).openStream().readAllBytes());
        assertFalse(new File(path).exists());
    }

    @Test
    public void aRecorderTheSystemDestroysEndsItsRecordingAndTimer() throws Exception {
        host.step(PAGE);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        String path = recording(host);
        TextView time = host.top().findViewById(R.id.tv_time);
        // With the screen gone, the service for this path must stop, and two more virtual seconds
        // leave the detached label at 00:00, showing the timer was disposed.
        ReflectionHelpers.callInstanceMethod(host, "pop"); // paused, stopped and destroyed, as the system does to a screen
        host.step("wait 0");
        assertTrue(host.out.contains("stop service: .record.service.RecordService mFilePath=" + path));
        tick(host, clock, 2);
        assertEquals("00:00", time.getText().toString());
    }

    @Test
    public void aRecorderThatCannotMakeItsFolderClosesBackToThePage() throws Exception {
        File folder = new File(GlobeContext.getDirectoryPath(DirType.audio)).getParentFile();
        // Deleting in reverse path order removes children before their folders; the empty file
        // written afterwards makes creating the audio folder fail.
        Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Files.write(folder.toPath(), new byte[0]); // a file where the audio folder's parent should be
        host.step(PAGE);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        assertTrue(host.out.contains("toast: 录音文件夹创建失败，无法录音"));
        assertTrue(host.top() instanceof RecordWebViewActivity);
        assertTrue(last(host, "start service: .record.service.RecordService") == null);
    }

    @Test
    public void takeLookPageGetsBothUploadedAddressesInOrder() throws Exception {
        host.step(SERVER);
        host.step(LOGIN);
        host.step(PAGE);
        File a = File.createTempFile("one", ".aac"), b = File.createTempFile("two", ".aac");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(b.toPath(), "second".getBytes());
        // The argument is a JSON string inside the JSON argument array, written in Java source,
        // hence the triple escaping.
        host.step("android.uploadAudio [\"{\\\"data\\\":[{\\\"audioPath\\\":\\\"" + a + "\\\"},{\\\"audioPath\\\":\\\"" + b + "\\\"}]}\",\"cbUpload\"]");
        List<Map<String, Object>> list = sentTo(host, "cbUpload");
        // Entries come back in the order given, and each address serves exactly the bytes of its
        // own file.
        assertEquals(Arrays.asList(a.toString(), b.toString()), Arrays.asList(list.get(0).get("audioPath"), list.get(1).get("audioPath")));
        assertArrayEquals("first".getBytes(), new URL((String) list.get(0).get("aliyunAddress")).openStream().readAllBytes());
        assertArrayEquals("second".getBytes(), new URL((String) list.get(1).get("aliyunAddress")).openStream().readAllBytes());
    }

    @Test
    public void anHourOfRecordingIsUploadedAndRecordingGoesOnInANewFile() throws Exception {
        host.step(PAGE);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        String first = recording(host);
        // At 3600 s the label reads 60:00 and nothing has stopped; the next second stops the
        // service and starts a new file, polled for up to 10 s.
        tick(host, clock, 3600);
        assertEquals("60:00", time());
        assertTrue(last(host, "stop service: .record.service.RecordService") == null);
        tick(host, clock, 1);
        assertTrue(last(host, "stop service: .record.service.RecordService") != null);
        for (int i = 0; i < 100 && recording(host).equals(first); i++) host.step("wait 100");
        String second = recording(host);
        assertNotEquals(first, second);
        assertTrue(host.out.lastIndexOf("stop service: .record.service.RecordService mFilePath=" + first)
                < host.out.lastIndexOf("start service: .record.service.RecordService mFilePath=" + second)); // the old one stops, a new one records
        assertTrue(host.top() instanceof RecordActivity);

        // After three more seconds the user's stop returns both files, first and second, in one
        // list and in that order.
        tick(host, clock, 3);
        host.step("click record_audio_fab_record");
        List<Map<String, Object>> list = sentTo(host, "cbRecord");
        assertEquals(Arrays.asList(first, second), Arrays.asList(list.get(0).get("audioPath"), list.get(1).get("audioPath")));
    }

    @Test
    public void takeLookPageOpensFromTheAppAndUploadsTheRecordingsItIsGivenOneAfterAnother() throws Exception {
        File page = new File(GlobeContext.getDirectoryPath(DirType.www) + "/takesee/dist/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html></html>".getBytes());
        // The query string survives onto the loaded page URL.
        host.step("WUWebViewModule.startMyAppWeb [{\"path\":\"/takesee/dist/index.html?id=7\"}]");
        assertTrue(host.top() instanceof RecordWebViewActivity);
        assertTrue(host.out.contains("page: file://" + page + "?id=7"));
        host.step("android.setTitle [\"{\\\"title\\\":\\\"带看记录\\\"}\",\"cb\"]");
        assertEquals("带看记录", ((TextView) host.top().findViewById(R.id.view_center)).getText().toString());
        // With defBack set to "1", back calls cbBack('') instead of leaving the page.
        host.step("android.defBack [\"1\",\"cbBack\"]");
        host.step("back");
        assertEquals("js: javascript:cbBack('')", host.out.get(host.out.size() - 1));

        File a = File.createTempFile("one", ".aac"), b = File.createTempFile("two", ".aac");
        // Without a working server both uploads fail: the addresses are empty, the given duration
        // and uploadDate pass through (1700000100000 reads back as the double 1.7000001E12), and
        // both files are kept.
        host.step("android.uploadAudio [\"{\\\"data\\\":[{\\\"audioPath\\\":\\\"" + a + "\\\",\\\"duration\\\":4.5,\\\"uploadDate\\\":1700000000000},"
                + "{\\\"audioPath\\\":\\\"" + b + "\\\",\\\"duration\\\":7,\\\"uploadDate\\\":1700000100000}]}\",\"cbUpload\"]");
        List<Map<String, Object>> list = sentTo(host, "cbUpload");
        assertEquals(2, list.size());
        assertEquals(Arrays.asList(a.toString(), "", 4.5), Arrays.asList(list.get(0).get("audioPath"), list.get(0).get("aliyunAddress"), list.get(0).get("duration")));
        assertEquals(Arrays.asList(b.toString(), "", 1.7000001E12), Arrays.asList(list.get(1).get("audioPath"), list.get(1).get("aliyunAddress"), list.get(1).get("uploadDate")));
        assertTrue(a.exists() && b.exists());
    }

    @Test
    public void startRecordingAsksForTheMicrophoneThenStorageBeforeOpeningTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.step(PAGE);
        // With the microphone denied, only RECORD_AUDIO is requested. With only storage denied,
        // storage is the second entry of the request, and the recorder is not opened.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.step("android.startRecording [\"glh1\",\"cbRecord\"]");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[1]);
        assertTrue(host.top() instanceof RecordWebViewActivity);
        assertTrue(last(host, "start activity: .record.RecordActivity") == null);
    }

    @Test
    public void recodeServiceKeepsAForegroundNotificationUntilStopped() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
        // Stopping before any start prints nothing. Starting posts a foreground notification with
        // the recording text, and stopping removes it.
        host.step("WUCommonModule.stopRecodeService []");
        assertTrue(last(host, "stop service:") == null);
        host.step("WUCommonModule.startRecodeService []");
        assertEquals("start service: .keeplive.service.NotificationService", host.out.get(host.out.size() - 1));
        assertEquals("正在录音...", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        host.step("WUCommonModule.stopRecodeService []");
        assertEquals("stop service: .keeplive.service.NotificationService", host.out.get(host.out.size() - 1));
        assertFalse(shadowOf(notifications).getAllNotifications().size() > 0);
    }

    @Test
    public void takeLookPageIsClosedToInspectionAndPlainHttpAndTakesAPictureWithoutACutSize() throws Exception {
        host.step(PAGE);
        // The page has WebView debugging off and blocks mixed content, and a type 2 crop request
        // starts the camera writing to allens.png with request code 2019.
        assertFalse(ShadowPageWebView.debugging);
        WebView web = host.top().findViewById(R.id.main_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        host.step("android.cropImageView [\"{\\\"type\\\":\\\"2\\\"}\",\"cbCam\"]");
        assertTrue(last(host, "start activity: android.media.action.IMAGE_CAPTURE").endsWith("allens.png for result 2019"));
    }

    @Test
    public void takeLookPageGetsThePictureTapScriptAndPlaysVideos() throws Exception {
        host.step(PAGE);
        // Once the page finishes loading, a script is injected that passes image taps to
        // webPhotoBrowser2, and openPlayerView starts PlayActivity with the given URL.
        host.step("page finish");
        assertTrue(last(host, "js: javascript:(function(){").contains("window.android.webPhotoBrowser2(androidImgUrls.toString(), this.src);"));
        host.step("android.openPlayerView [\"{\\\"vedioUrl\\\":\\\"https://example.com/v.mp4\\\"}\",\"\"]");
        assertTrue(host.out.contains("start activity: .PlayActivity url=https://example.com/v.mp4"));
    }
}
