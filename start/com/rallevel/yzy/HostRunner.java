/*
 * Replays text steps against the booted app under Robolectric, acting as the JavaScript side: a
 * step is either a keyword command (open, click, result, view, page and so on) or a module.method
 * call with JSON arguments. After every step, settle runs pending main-thread work, draws frames,
 * starts and stops the services the app asked for, follows started and finished screens, and
 * prints new toasts, dialogs, popups and page loads into out. Shared state across steps includes a
 * stack of activity controllers, maps of request codes, services and per-WebView counters, and
 * lists of UI already reported so each item prints once. The static shadow classes replace device
 * parts and exchange data through static fields, several of which boot resets. boot must run
 * before step.
 */
package com.rallevel.yzy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSEvents;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import libcore.io.Linux;
import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its Android host here): boots MainApplication and MainActivity
 * and replays a calls file (-Dcalls=FILE), playing the JavaScript side only, and prints what
 * comes back. The line format is in README.md. Tests drive it the same way through {@link #step}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    /** Every line printed, for tests. */
    public final List<String> out = new ArrayList<>();
    /** The replacement servers (stubs/server), serving the files of the calls file's folder (tests: a new folder). */
    public ReplacementServer server;
    /**
     * The NetworkInfo captured on the first network step, kept so "network on" can restore it
     * after "network off" cleared it.
     */
    private NetworkInfo network;
    /**
     * The head is the current screen: boot pushes MainActivity, launch pushes each started
     * activity, pop removes the head.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Keyed by identity and holding only activities started for a result (request code >= 0). When
     * such an activity finishes, its result goes to the screen below; the result step also uses it
     * to decide whether to pop.
     */
    private final Map<Activity, Integer> forResult = new IdentityHashMap<>();
    /**
     * Keyed by service class name: a controller is created on the first start and destroyed and
     * removed on a stop.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Per WebView, what has already been printed: the count of loaded urls, reloads and back
     * calls.
     */
    private final Map<WebView, Object[]> seenWeb = new IdentityHashMap<>();
    /**
     * Toasts, dialogs, popups and the last finished screen that have been printed; entries are
     * never removed, so each prints only once.
     */
    private final List<Object> seenUi = new ArrayList<>();
    /**
     * Dialogs and popups printed as showing and not yet printed as closed.
     */
    private final List<Object> openUi = new ArrayList<>();
    /**
     * Permission requests already answered, so the same request cannot be answered twice.
     */
    private final List<Object> answered = new ArrayList<>();
    private ReactContext react;
    /**
     * The RN view made by the first view command on a screen; it is replaced once a different
     * screen is on top.
     */
    private View rnView;
    /**
     * Tags handed to createView, counting up from 1.
     */
    private int nextTag = 1;
    /**
     * The EXTRA_OUTPUT uri of the last image-capture intent; the next result step writes the
     * picture there and clears it.
     */
    private Uri cameraOutput;
    /** React Native's module thread and the WebView's bridge thread: each has its own Looper. */
    private final Map<String, Handler> callThreads = new HashMap<>();

    /**
     * Reads the calls file named by the "calls" system property. Blank lines and lines starting
     * with # are skipped, and a failing line prints an error without stopping the replay.
     */
    @Test
    public void run() throws Exception {
        boot();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            try {
                step(line.trim());
            } catch (Exception e) { // a line the runner cannot take: say so, go on
                // Argument and state errors show only their message; any other exception shows its
                // class and message through toString.
                print("error: " + (e instanceof IllegalArgumentException || e instanceof IllegalStateException ? e.getMessage() : e));
            }
        }
    }

    /**
     * Every permission the manifest requests is granted up front, so the app starts fully
     * permitted and "deny" removes permissions later. The server serves the calls file's folder,
     * or a fresh temp folder when there is no calls file. Static state of the shadows is reset
     * before MainActivity is set up, and the first settle prints what startup shows.
     */
    public HostRunner boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        ShadowShownPopupWindow.shown.clear();
        // RowsProvider answers three authorities, so contacts, media and calendar queries and
        // inserts reach rows the steps create.
        Robolectric.buildContentProvider(RowsProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(RowsProvider.class).create("media");
        Robolectric.buildContentProvider(RowsProvider.class).create("com.android.calendar");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String calls = System.getProperty("calls");
        server = ReplacementServer.start(calls != null ? new File(calls).getAbsoluteFile().getParentFile()
                : Files.createTempDirectory("files").toFile());
        System.out.println("server: " + server.url() + " files " + server.files);
        // Gives shake an accelerometer to send events to.
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowChoreographer.setPaused(true); // frames come as time passes: a drawn spinner does not run the clock ahead
        ProcessEnd.running = this;
        ServiceOrder.asked.clear();
        Camera.sees = null;
        // A negative tag marks a module event ("event NAME data"); any other tag is a view event
        // ("view event TAG NAME data"), as in the tests' WESHOP_SHARE_ARTICLE_EVENT line.
        JSEvents.setJSEventListener((tag, name, data) -> out.add((tag < 0 ? "event " : "view event " + tag + " ") + name + " " + data));
        react = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        return this;
    }

    public ReactContext react() {
        return react;
    }

    public Activity top() {
        return screens.peek().get();
    }

    /** Runs one line of a calls file. */
    public void step(String line) throws Exception {
        line = line.replace("{server}", server.url()).replace("{host}", server.url().replace("https://127.0.0.1", "localhost").replace("/", ""));
        print("> " + line);
        // Splits the line into the keyword and the rest at the first run of whitespace.
        String[] p = line.split("\\s+", 2);
        String rest = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "open": {
                String[] q = rest.split("\\s+", 2);
                // A name starting with "com." is used as is; otherwise the app package is
                // prefixed, so "MainActivity" becomes com.rallevel.yzy.MainActivity.
                Class<?> cls = Class.forName(q[0].startsWith("com.") ? q[0] : "com.rallevel.yzy." + q[0]);
                if (DialogFragment.class.isAssignableFrom(cls)) {
                    showDialog(cls);
                    break;
                }
                // startActivity only records the intent; settle's started-activity loop launches
                // it.
                Intent intent = new Intent(top(), cls);
                // Extras are stored as strings by bundle.
                if (q.length > 1) intent.putExtras(bundle(q[1]));
                top().startActivity(intent);
                break;
            }
            case "result": {
                String[] q = rest.split("\\s+", 3);
                // True only when the top screen was started for a result with this same request
                // code. In that case it is popped and the screen below receives the result;
                // otherwise the top screen receives it.
                boolean returns = Integer.valueOf(q[0]).equals(forResult.get(top())); // else the screen on top gets it
                // q holds request code, result code, and optional data; a data intent exists only
                // when the third part is given.
                Intent data = q.length > 2 ? new Intent() : null;
                if (q.length > 2 && !q[2].startsWith("{")) { // a data Uri first, e.g. a picked row
                    String[] u = q[2].split("\\s+", 2);
                    data.setData(Uri.parse(u[0]));
                    // What follows the uri is the extras JSON, or an empty map when nothing
                    // follows.
                    q[2] = u.length > 1 ? u[1] : "{}";
                }
                if (data != null) data.putExtras(bundle(q[2]));
                if (returns) pop();
                // -1 is RESULT_OK: only a successful capture writes the last camera bytes to the
                // output uri; the uri is dropped either way.
                if (cameraOutput != null && Camera.sees != null && q[1].equals("-1")) { // the camera app saves the picture taken
                    try (OutputStream os = top().getContentResolver().openOutputStream(cameraOutput)) {
                        os.write(Camera.sees);
                    }
                }
                cameraOutput = null;
                shadowOf(top()).callOnActivityResult(Integer.parseInt(q[0]), Integer.parseInt(q[1]), data);
                break;
            }
            case "insert": {
                String[] q = rest.split("\\s+", 2);
                ContentValues values = new ContentValues();
                Bundle b = bundle(q[1]);
                // Every value is inserted as a string; the uri returned by the provider is
                // printed.
                for (String k : b.keySet()) values.put(k, b.getString(k));
                print("inserted: " + top().getContentResolver().insert(Uri.parse(q[0]), values));
                break;
            }
            case "install": {
                PackageInfo info = new PackageInfo();
                info.packageName = rest;
                info.signatures = new Signature[]{new Signature(new byte[]{1})}; // signed, as every installed app
                shadowOf(top().getPackageManager()).installPackage(info);
                break;
            }
            case "back": { // the key goes to the dialog on top, else to the screen
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A down event and then an up event are dispatched, each on the dialog's window
                // thread when a dialog is showing.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null && dialog.isShowing()) onThread(dialog.getWindow().getDecorView().getHandler(), () -> dialog.dispatchKeyEvent(key));
                    else top().dispatchKeyEvent(key);
                }
                break;
            }
            case "click":
                click(rest);
                break;
            case "wait":
                // Advances in 50 ms slices of both real time and looper time, so background
                // threads also get real time. For example, "wait 120" runs three slices (120, 70,
                // 20), which is 150 ms in total.
                for (long t = Long.parseLong(rest); t > 0; t -= 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            case "shot":
                shot(rest);
                break;
            case "view":
                view(rest);
                break;
            case "page":
                page(rest);
                break;
            case "network":
                network(rest.equals("on"));
                break;
            case "download":
                // Fires the page's download listener with the url, empty user agent, disposition
                // and mime type, and length -1.
                shadowOf(find(top().getWindow().getDecorView(), WebView.class)).getDownloadListener()
                        .onDownloadStart(rest, "", "", "", -1);
                break;
            case "deny":
                // Takes space-separated permission names.
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(rest.split("\\s+"));
                break;
            case "answer":
                answer(rest);
                break;
            case "location":
                location(rest.split("\\s+"));
                break;
            case "shake":
                shake();
                break;
            case "camera":
                // The file's bytes become the next picture the camera takes.
                Camera.sees = Files.readAllBytes(Paths.get(rest));
                break;
            default:
                // Any other keyword is taken as target.method; a call with no arguments gets an
                // empty JSON array.
                call(p[0], rest.isEmpty() ? "[]" : rest);
        }
        // Every step ends with settle, so its effects are printed before the next step.
        settle();
    }

    private void call(String target, String json) throws Exception {
        String[] tm = target.split("\\.", 2);
        Object receiver;
        if (tm[0].equals("android")) {
            receiver = shadowOf(web()).getJavascriptInterface("android");
        } else {
            receiver = react.getNativeModules().get(tm[0]);
            if (receiver == null) throw new IllegalArgumentException("no module " + tm[0]);
        }
        List<?> args = new Gson().fromJson(json, List.class);
        for (Method m : receiver.getClass().getMethods()) {
            // A module method needs @ReactMethod and a bridge method needs @JavascriptInterface.
            if (m.getName().equals(tm[1]) && m.isAnnotationPresent(receiver instanceof NativeModule ? ReactMethod.class : JavascriptInterface.class)
                    && countData(m) == args.size()) { // a page sees only @JavascriptInterface methods
                invoke(tm[0], receiver, m, args);
                return;
            }
        }
        for (Method m : receiver.getClass().getDeclaredMethods()) {
            if (m.getName().equals(tm[1]) && m.isAnnotationPresent(ReactMethod.class) && countData(m) == args.size()) {
                m.setAccessible(true);
                invoke(tm[0], receiver, m, args);
                return;
            }
        }
        throw new IllegalArgumentException("no method " + target + " taking " + args.size() + " arguments");
    }

    /**
     * Callback and Promise parameters are supplied by the runner, so they are not counted against
     * the JSON arguments.
     */
    private static int countData(Method m) {
        int n = 0;
        for (Class<?> t : m.getParameterTypes()) if (t != Callback.class && t != Promise.class) n++;
        return n;
    }

    /** Calls on the module's (or the page bridge's) own Looper thread, as the RN bridge and a WebView do, while the main looper runs. */
    private void invoke(String target, Object receiver, Method m, List<?> json) throws Exception {
        // JSON arguments are consumed left to right, skipping the Callback and Promise slots the
        // runner fills in.
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        int j = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class && i < types.length - 1) { // as React Native, which takes a promise only last
                throw new IllegalArgumentException(m.getName() + " takes a Promise before its last parameter");
            }
            // A callback invocation prints its arguments, for example "callback: [ok]".
            if (types[i] == Callback.class) args[i] = (Callback) a -> print("callback: " + Arrays.toString(a));
            else if (types[i] == Promise.class) args[i] = new PromiseImpl(a -> print("resolve: " + a[0]),
                    a -> print("reject: " + a[0] + " " + a[1]));
            else args[i] = convert(json.get(j++), types[i]);
        }
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // Bridge calls and module calls each run on their own named thread.
        String name = target.equals("android") ? "JavaBridge" : "mqt_native_modules";
        callThreads.computeIfAbsent(name, n -> {
            HandlerThread thread = new HandlerThread(n);
            thread.start();
            return new Handler(thread.getLooper());
        }).post(() -> {
            try {
                m.invoke(receiver, args);
            } catch (Throwable e) {
                // Reflection wraps the method's exception, so its cause is what gets printed.
                failed[0] = e.getCause() != null ? e.getCause() : e;
            }
            done.countDown();
        });
        // While the call runs, the main looper is idled every 10 ms, up to 1000 rounds, so module
        // work that posts to the main thread (showing a dialog, for example) can finish. After
        // that the step goes on whether or not the call has returned.
        for (int i = 0; done.getCount() > 0 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        // A failing call prints an error and the step still settles.
        if (failed[0] != null) print("error: " + failed[0]);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Class<?> t) {
        if (v == null) return null;
        if (t == String.class) return v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v.toString();
        if (t == int.class || t == Integer.class) return ((Number) v).intValue();
        if (t == long.class || t == Long.class) return ((Number) v).longValue();
        if (t == double.class || t == Double.class) return ((Number) v).doubleValue();
        if (t == float.class || t == Float.class) return ((Number) v).floatValue();
        if (t == ReadableMap.class) return Arguments.makeNativeMap((Map<String, Object>) v);
        if (t == ReadableArray.class) return Arguments.makeNativeArray((List<?>) v);
        return v;
    }

    /**
     * Every value is stored as a string through convert, so {"n":3} puts the string "3" under "n".
     */
    private static Bundle bundle(String json) {
        Bundle b = new Bundle();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) new Gson().fromJson(json, Map.class)).entrySet()) {
            b.putString((String) e.getKey(), (String) convert(e.getValue(), String.class));
        }
        return b;
    }

    private void view(String rest) throws Exception {
        // The format is MANAGER COMMAND [JSON args]; the command must be in the manager's command
        // map.
        String[] q = rest.split("\\s+", 3);
        ViewManager manager = react.getViewManagers().get(q[0]);
        if (manager == null || manager.getCommandsMap() == null || !manager.getCommandsMap().containsKey(q.length > 1 ? q[1] : "")) {
            throw new IllegalArgumentException("no view command " + rest);
        }
        // One RN view per screen: it is created on the first command with the next tag and added
        // full-size to the top screen, then reused while it sits in that screen's window.
        if (rnView == null || rnView.getRootView() != top().getWindow().getDecorView()) { // none yet on this screen
            rnView = manager.createView(nextTag++, new ThemedReactContext((ReactApplicationContext) react, top()));
            top().addContentView(rnView, new ViewGroup.LayoutParams(-1, -1));
        }
        Integer id = (Integer) manager.getCommandsMap().get(q[1]);
        ReadableArray args = Arguments.makeNativeArray(new Gson().fromJson(q.length > 2 ? q[2] : "[]", List.class));
        manager.receiveCommand(rnView, id, args);
    }

    private WebView web() {
        // Prefers the first WebView inside the RN view when that view is on the top screen;
        // otherwise uses the first WebView in the top window. This is why a page on a screen
        // opened over an RN page gets the calls.
        return rnView != null && rnView.getRootView() == top().getWindow().getDecorView()
                ? find(rnView, WebView.class) : find(top().getWindow().getDecorView(), WebView.class);
    }

    /** What the current page's WebView does on its own: link, start, finish, title or error, on a url or title. */
    private void page(String rest) {
        String[] q = rest.split("\\s+", 2);
        WebView web = web();
        ShadowWebView s = shadowOf(web);
        // Without a second word, the event uses the WebView's current url.
        String arg = q.length > 1 ? q[1] : web.getUrl();
        switch (q[0]) {
            case "link": // a tapped link
                s.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, arg));
                // The link is loaded only when the WebViewClient does not take it over.
                if (!s.getWebViewClient().shouldOverrideUrlLoading(web, arg)) web.loadUrl(arg);
                break;
            case "start": // the page at arg starts loading
                s.getWebViewClient().onPageStarted(web, arg, null);
                break;
            case "finish":
                s.getWebViewClient().onPageFinished(web, arg);
                break;
            case "file": // the page's <input type=file> is tapped; what it is given is printed
                // Whatever the page's chooser is given is printed as "file chosen: [...]".
                s.getWebChromeClient().onShowFileChooser(web, v -> print("file chosen: " + Arrays.toString(v)), null);
                break;
            case "video": // the page's video goes full screen ("video"), or leaves it ("video end")
                View video = new View(top());
                video.setBackgroundColor(Color.BLACK);
                // Any second word means the video leaves full screen.
                if (q.length > 1) s.getWebChromeClient().onHideCustomView();
                else s.getWebChromeClient().onShowCustomView(video, () -> print("video: full screen left"));
                break;
            case "title":
                s.getWebChromeClient().onReceivedTitle(web, arg);
                break;
            case "error": // the main frame at arg fails (host not found)
                s.getWebViewClient().onReceivedError(web, new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(arg); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
                }, new WebResourceError() {
                    public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                    public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
                break;
            default:
                throw new IllegalArgumentException("no page event " + q[0]);
        }
    }

    /** Shows a dialog screen on the current one; what its listeners are told is printed. */
    private void showDialog(Class<?> cls) throws Exception {
        // Needs a no-argument constructor. Each public setXxxListener method taking one interface
        // gets a proxy that prints every call as "listener: NAME [args]" and returns null. The
        // fragment is shown under its simple class name, which requires the top screen to be a
        // FragmentActivity.
        DialogFragment f = (DialogFragment) cls.getDeclaredConstructor().newInstance();
        for (Method m : cls.getMethods()) {
            Class<?>[] t = m.getParameterTypes();
            if (m.getName().matches("set.*Listener") && t.length == 1 && t[0].isInterface()) m.invoke(f, Proxy.newProxyInstance(t[0].getClassLoader(), t,
                    (proxy, call, a) -> { print("listener: " + call.getName() + " " + Arrays.toString(a)); return null; }));
        }
        f.show(((FragmentActivity) top()).getSupportFragmentManager(), cls.getSimpleName());
    }

    /** The device's network goes (ConnectivityManager has none, callbacks get onLost) or comes back. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the change, so callbacks get onLost with the network that was actually lost.
        Network net = cm.getActiveNetwork();
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        shadowOf(cm).setDefaultNetworkActive(on);
        // Iterates over a copy, because callbacks may unregister while they are being told.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (on) callback.onAvailable(cm.getActiveNetwork());
            else callback.onLost(net);
        }
    }

    /** The user answers the system permission request of the current screen: grant, deny or never (deny, don't ask again). */
    private void answer(String how) {
        Application app = RuntimeEnvironment.getApplication();
        // Answers only the most recent request; anything other than "grant" is a denial for every
        // permission in it.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || answered.contains(request)) throw new IllegalStateException("no permission request on screen");
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, how.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String p : request.requestedPermissions) {
            if (how.equals("grant")) shadowOf(app).grantPermissions(p);
            // "deny" makes the app see that it may explain and ask again; "never" and "grant"
            // leave that false.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, how.equals("deny"));
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivered through Activity's own dispatch path with the result intent the framework
        // builds, so the screen's usual permission-result handling runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    /** The device gets a GPS fix: lat lng [city address], the address being what the geocoder finds there. */
    private void location(String[] a) throws Exception {
        // Takes latitude and longitude. An address is set only when both a city and an address
        // word follow (more than three words); the city fills both admin area and locality, and
        // since the line is split on whitespace the address is a single word.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(a[0]));
        fix.setLongitude(Double.parseDouble(a[1]));
        fix.setTime(System.currentTimeMillis());
        Geocoding.found.clear();
        if (a.length > 3) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(a[2]);
            address.setLocality(a[2]);
            address.setAddressLine(0, a[3]);
            Geocoding.found.add(address);
        }
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits 200 ms of real time before the step settles.
        Thread.sleep(200);
    }

    /** Robolectric's Geocoder knows no addresses: this one gives the address of the last `location` line. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final List<Address> found = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Returns a copy of the last location's addresses whatever coordinates and limit are
            // asked for, which is an empty list when none was given.
            return new ArrayList<>(found);
        }
    }

    /** The camera is a device that is not here: a picture it takes is the file of the last `camera` line (none: an empty one). */
    @Implements(android.hardware.Camera.class)
    public static class Camera extends ShadowCamera {
        static byte[] sees;

        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            // Without a camera step, ShadowCamera's own behaviour applies.
            if (sees == null) super.takePicture(shutter, raw, jpeg);
            else jpeg.onPictureTaken(sees, null);
        }
    }

    /** Robolectric opens every file read-write, so reading a missing file made an empty one: a device finds none (ENOENT). */
    @Implements(value = Linux.class, isInAndroidSdk = false)
    public static class FileOpen extends ShadowLinux {
        @Implementation
        protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
            // Only an open without O_CREAT on a path that does not exist fails; creating opens and
            // existing files go through to ShadowLinux.
            if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists()) throw new ErrnoException("open", OsConstants.ENOENT);
            return super.open(path, flags, mode);
        }
    }

    /** Robolectric's WebView lacks FileChooserParams.parseResult: a file picked for the page is the result's data uri. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with a data uri gives a one-element array; a cancel or a result without a
            // uri gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /** Services are started and stopped in the order the app asks (Robolectric keeps the two in separate lists). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceOrder extends ShadowContextImpl {
        static final String STOP = "(stop)";
        /**
         * Starts and stops in call order; each stop is marked with the STOP extra. settle drains
         * the list from the front.
         */
        static final List<Intent> asked = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Records a copy, so the app changing its intent later does not change the recorded
            // one.
            asked.add(new Intent(service));
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            asked.add(new Intent(service).putExtra(STOP, true));
            return super.stopService(service);
        }
    }

    /** The process ends (blankj's relaunchApp kills it, then exits): the relaunch it asked for is printed first. */
    @Implements(android.os.Process.class)
    public static class ProcessEnd extends ShadowProcess {
        /**
         * Set by boot so killProcess can print into the runner's output.
         */
        static HostRunner running;

        @Implementation
        protected static void killProcess(int pid) {
            // Drains every activity start still pending before the kill and prints each one.
            for (Intent i; running != null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                running.print("start activity: " + describe(i));
            }
            ShadowProcess.killProcess(pid);
        }
    }

    /** The device is shaken: three strong jolts of the accelerometer within 0.2 s. */
    private void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
        // The three events are 100 ms apart (0, 100 and 200 ms), each with 20 on x and 9.8 on z.
        long t = System.nanoTime();
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    new float[]{20f, 0f, 9.8f}).setTimestamp(t + i * 100_000_000L).build());
        }
    }

    private void click(String name) throws InterruptedException {
        // The search root is the top window, replaced by a showing dialog's window, then by a
        // popup over that window when there is one.
        View root = top().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        if (popupOver(root) != null) root = popupOver(root);
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        // The id is looked up in the app's package first, then in android's, so framework ids such
        // as button1 also match.
        View v = root.findViewById(id != 0 ? id : top().getResources().getIdentifier(name, "id", "android"));
        // When no view matches, a showing AlertDialog is searched for a list item with the name as
        // its text.
        if (v == null && dialog instanceof android.app.AlertDialog && dialog.isShowing()) { // an item of a list dialog, by its text
            ShadowAlertDialog list = shadowOf((android.app.AlertDialog) dialog);
            list.clickOnItem(Arrays.asList(list.getItems()).indexOf(name));
            return;
        }
        if (v == null) throw new IllegalArgumentException("no view " + name);
        // The click runs on the view's window thread.
        onThread(v.getHandler(), v::performClick);
    }

    /** Runs work on a window's thread (a view's getHandler(); a dialog made on a module's thread gets its taps there), as a device does. */
    private static void onThread(Handler thread, Runnable work) throws InterruptedException {
        // No handler or the main looper means the work runs inline; otherwise the caller waits up
        // to 10 s and then continues even if the work has not run.
        if (thread == null || thread.getLooper() == Looper.getMainLooper()) {
            work.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        Message message = Message.obtain(thread, () -> {
            work.run();
            done.countDown();
        });
        message.setAsynchronous(true); // as input and vsync are: a layout still to come does not hold it back
        thread.sendMessage(message);
        done.await(10, TimeUnit.SECONDS);
    }

    private void shot(String file) throws Exception {
        Bitmap bitmap = frame();
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Written as a PNG at quality 100, followed by its pixel size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        print("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Lays out and draws the screen on top and its dialog, as a device draws a frame. */
    private Bitmap frame() {
        View root = top().getWindow().getDecorView();
        // At least 1x1, so a screen that has not been laid out still produces a picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        draw(popupOver(root), canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            Rect at = new Rect();
            // Places the dialog by its window gravity inside the screen: a centred 400x300 dialog
            // on 1080x1920 lands at left 340, top 810.
            Gravity.apply(dialog.getWindow().getAttributes().gravity, d.getWidth(), d.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at);
            canvas.translate(at.left, at.top); // where the window manager puts the dialog
            d.draw(canvas);
            draw(popupOver(d), canvas);
        }
        return bitmap;
    }

    /** The content of the popup window on top of those shown over a window (a popup is over the window it is shown on), or null. */
    private static View popupOver(View window) {
        View over = null;
        for (PopupWindow popup : ShadowShownPopupWindow.shown.keySet()) {
            // A popup counts for this window when its anchor root is this window; the last showing
            // match in the map's order wins.
            if (popup.isShowing() && ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchorRoot")).get() == window) over = popup.getContentView();
        }
        return over;
    }

    /** Draws a popup's content over the whole picture: it is in no window here, so it is laid out as a full-screen one. */
    private static void draw(View popup, Canvas canvas) {
        if (popup == null) return;
        popup.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        // Clears the dialog's translation, so the popup covers the whole picture.
        canvas.setMatrix(null);
        popup.draw(canvas);
    }

    /** The display's vsync for this thread's Choreographer. */
    private static void vsync() {
        // Reaches this thread's Choreographer display receiver through reflection and calls its
        // native doVsync, so a frame runs on the calling thread; settle therefore calls it on each
        // call thread through onThread.
        Object receiver = ReflectionHelpers.getField(Choreographer.getInstance(), "mDisplayEventReceiver");
        NativeObjRegistry<?> natives = ReflectionHelpers.getStaticField(ShadowDisplayEventReceiver.class, "nativeObjRegistry");
        ReflectionHelpers.callInstanceMethod(natives.getNativeObject(ReflectionHelpers.<Long>getField(receiver, "mReceiverPtr")), "doVsync");
    }

    /** Runs what the main thread is given, a few times over, so work that hops through a background thread comes back too. */
    private static void runPosted() throws InterruptedException {
        // Three rounds, each followed by 20 ms of real time, so work that a background thread
        // posts back to the main thread also runs.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs posted work, then reports and follows what the step started. */
    private void settle() throws Exception {
        // Order: posted work, three frames, services, finished screens and their results, started
        // screens, then reports of toasts, dialogs, popups and page loads. launch calls settle
        // again for each new screen.
        runPosted();
        for (int i = 0; i < 3; i++) { // a device lays out and draws frames before the next tap can come
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            for (Handler thread : callThreads.values()) onThread(thread, HostRunner::vsync); // windows of the call threads too (Robolectric's paused frames reach the main thread only)
            frame();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while (!ServiceOrder.asked.isEmpty()) { // started and stopped in the order the app asked
            intent = ServiceOrder.asked.remove(0);
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            // A stop destroys the service's controller if one exists; a stop for a service never
            // started is only printed.
            if (intent.getBooleanExtra(ServiceOrder.STOP, false)) {
                intent.removeExtra(ServiceOrder.STOP);
                print("stop service: " + describe(intent));
                if (s != null) services.remove(name).destroy();
                continue;
            }
            print("start service: " + describe(intent));
            // The controller is created on the first start; each start, including the first, then
            // runs startCommand with flags 0 and start id 1.
            if (s == null) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            s.withIntent(intent).startCommand(0, 1);
            // The microphone is a device that is not here: bytes stand for what it records to the path given.
            if (intent.hasExtra("mFilePath")) Files.write(Paths.get(intent.getStringExtra("mFilePath")), new byte[1024]);
        }
        // Finished screens above the first are popped one by one. A screen started for a result
        // passes its result code and intent to the screen below it.
        while (top().isFinishing() && screens.size() > 1) {
            Activity done = top();
            Integer code = forResult.get(done);
            pop();
            print("finished: " + done.getClass().getSimpleName() + (code == null ? "" : " result " + shadowOf(done).getResultCode()
                    + " " + describe(shadowOf(done).getResultIntent())));
            if (code != null) shadowOf(top()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            runPosted(); // a result's answer may hop through a background thread, as a step's does
        }
        if (top().isFinishing() && screens.size() == 1 && !seenUi.contains(top())) { // the last screen closes: the app is left
            seenUi.add(top());
            print("finished: " + top().getClass().getSimpleName());
        }
        ShadowActivity.IntentForResult started;
        // Launches each pending start in turn; a plain start has a negative request code and
        // prints without " for result".
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            print("start activity: " + describe(started.intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            // Remembered so the next successful result step can write the camera picture there.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) cameraOutput = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            launch(started.intent, started.requestCode);
        }
        app.clearNextStartedActivities(); // each start is in both lists: followed above
        for (Toast toast : app.getShownToasts()) {
            if (!seenUi.contains(toast)) {
                seenUi.add(toast);
                // Uses the toast's TextView text, or else the text stored in its shadow.
                print("toast: " + (toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : ReflectionHelpers.getField(shadowOf(toast), "text")));
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            report("dialog", d, d.getClass().getSimpleName(), d.isShowing(), d.getWindow().getDecorView());
        }
        for (Map.Entry<PopupWindow, String> w : new ArrayList<>(ShadowShownPopupWindow.shown.entrySet())) {
            report("popup", w.getKey(), w.getValue(), w.getKey().isShowing(), w.getKey().getContentView());
        }
        List<WebView> webs = new ArrayList<>();
        collect(top().getWindow().getDecorView(), WebView.class, webs);
        for (WebView web : webs) {
            ShadowWebView s = shadowOf(web);
            // A WebView seen for the first time starts from zero counts.
            Object[] seen = seenWeb.getOrDefault(web, new Object[]{0, 0, 0});
            List<String> loaded = ((ShadowPageWebView) Shadow.extract(web)).loaded;
            // Prints only urls loaded since the last step, marking "javascript:" urls as js.
            for (int i = (int) seen[0]; i < loaded.size(); i++) {
                print((loaded.get(i).startsWith("javascript:") ? "js: " : "page: ") + loaded.get(i));
            }
            if (s.getReloadInvocations() > (int) seen[1]) print("reload: " + web.getUrl());
            if (s.getGoBackInvocations() > (int) seen[2]) print("back: " + web.getUrl());
            seenWeb.put(web, new Object[]{loaded.size(), s.getReloadInvocations(), s.getGoBackInvocations()});
        }
    }

    /** Prints a dialog or popup window shown (its texts) and closed. */
    private void report(String kind, Object ui, String name, boolean showing, View root) {
        // Already printed and closed now prints nothing; printed as open and now closed prints
        // "closed"; otherwise it prints with its texts and a "(closed)" mark when it was shown and
        // closed within one step. A showing item already printed as open prints nothing.
        boolean open = openUi.contains(ui);
        if (!open && !showing && seenUi.contains(ui)) return;
        if (open && !showing) {
            openUi.remove(ui);
            print(kind + " closed: " + name);
        } else if (!open) { // shown (again), or shown and closed within the step
            seenUi.add(ui);
            if (showing) openUi.add(ui);
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            print(kind + ": " + name + " " + texts + (showing ? "" : " (closed)"));
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        // Implicit intents, such as a share SEND, are only printed; only explicit intents naming
        // an Activity class present here are launched.
        if (intent.getComponent() == null) return;
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        if (!Activity.class.isAssignableFrom(cls)) return;
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        // The current screen is paused before the new one is set up and pushed, as when a screen
        // is covered.
        screens.peek().pause();
        screens.push(c.setup());
        List<SurfaceView> surfaces = new ArrayList<>();
        collect(c.get().getWindow().getDecorView(), SurfaceView.class, surfaces);
        for (SurfaceView view : surfaces) { // its surfaces come up, as on a device (a camera preview opens the camera)
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            // Iterates over a copy of the callbacks, because a callback may add or remove
            // callbacks.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
        }
        // Recorded only for starts made for a result, so a later finish knows where its result
        // goes.
        if (requestCode >= 0) forResult.put(c.get(), requestCode);
        settle();
    }

    private void pop() {
        // The top screen goes through pause, stop and destroy, and the screen uncovered below it
        // is resumed.
        ActivityController<? extends Activity> c = screens.pop();
        c.pause().stop().destroy();
        screens.peek().resume();
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    private static String describe(Intent intent) {
        if (intent == null) return "";
        StringBuilder s = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(" ").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) for (String k : extras.keySet()) s.append(" ").append(k).append("=").append(extras.get(k) instanceof Object[] ? Arrays.toString((Object[]) extras.get(k)) : extras.get(k));
        return s.toString();
    }

    private static void collectTexts(View v, List<String> texts) {
        // Skips hidden and gone subtrees, which is how rows of missing clients stay out of a
        // sheet's text list; non-empty texts are gathered depth-first.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }

    private static <T> void collect(View v, Class<T> type, List<T> found) {
        // Pre-order, depth-first, including the root itself.
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // The message is what run prints when a step finds no such view.
        if (found.isEmpty()) throw new IllegalStateException("no " + type.getSimpleName() + " on this screen");
        return found.get(0);
    }
}
