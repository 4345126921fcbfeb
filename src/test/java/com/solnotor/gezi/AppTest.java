/*
 * Base class of the app tests; it gives each test a freshly started app talking to the local
 * server at SERVER. Before each test it clears the server, switches on the debug build and grants
 * the install-time permissions. It then lets a subclass place files and creates the Application
 * lazily, pointing its global host at the server. After each test it waits until the app's HTTP
 * calls and Rx io threads are quiet, then nulls the statics in PROCESS_STATE, drops the services
 * cached by ServiceRegistry's factories and turns ButterKnife's click guard back on, so the next
 * test meets a new process. The helpers drive the paused main looper, start activities as the
 * system would, read view texts and call the server with a session cookie of their own.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import okhttp3.OkHttpClient;
import stubs.server.StubServer;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.HttpClientProvider;

/**
 * The harness every job test extends: the app as its host starts it, against the backend stand-in.
 *
 * <p>Before each test the real Application of the manifest (GeziApplication, whose Tinker delegate
 * GeziApplicationLike runs the app's whole set-up) starts afresh, the way a device starts it:
 * <ul>
 * <li>as a debug build: {@code AppSettings.DEBUG} is on before the Application, and so AppConfig,
 *     exists (the Application is created lazily, in {@link #startApp}), and the debug host
 *     {@code globalHost} is the stand-in server: one per JVM on a free loopback port, its state
 *     started over before each test (GET /debug/clear); the fixed patch host static.example is
 *     the same stand-in, through the JVM's https proxy (https.proxyHost, https.proxyPort);</li>
 * <li>as an installed package: signed (SecurePreferences derives its key from the certificate),
 *     its install-time permissions granted, and bound services really bound (Robolectric's
 *     {@code robolectric.bindRealServices}: CoreServiceClient gets CoreService's binder);</li>
 * <li>as a new process: what a process keeps in statics (cached contexts, singletons, Tinker's
 *     install) is set back after each test, as Robolectric reuses classes within a sandbox.
 *     A class that keeps such state joins {@link #PROCESS_STATE}.</li>
 * </ul>
 * The main looper is paused: nothing posted runs until {@link #idle}, {@link #advance} or
 * {@link #await} runs it. Robolectric starts no activity by itself: {@link #launch} and
 * {@link #next} do what the system would.
 *
 * <p>API:
 * <ul>
 * <li>{@link #app}: the started Application; {@link #SERVER}: the stand-in's base URL.</li>
 * <li>{@link #idle()}: runs what is due on the main looper; {@link #advance(long)}: moves the
 *     clock on, running what falls due; {@link #await(String, BooleanSupplier)}: runs the main
 *     looper until the condition holds while Rx io threads and AsyncTasks talk to the server,
 *     failing after 10 s.</li>
 * <li>{@link #launch()}: starts the launcher activity as the home screen does;
 *     {@link #next()}: starts the activity the app asked for last (explicit or by action), or hands
 *     the intent to the live one through onNewIntent when it carries FLAG_ACTIVITY_SINGLE_TOP.</li>
 * <li>{@link #beforeStart()}: overridden, puts files an earlier install left in place before the
 *     start (the app's data folder: {@code RuntimeEnvironment.getTempDirectory()
 *     .createIfNotExists("com.solnotor.gezi-dataDir")}).</li>
 * <li>{@link #grant(String...)}: the user accepts runtime permissions (a request shows as a started
 *     REQUEST_PERMISSIONS intent).</li>
 * <li>{@link #http(String, String, String)}: a call to the stand-in, as the user's other device
 *     (its reply body; keeps the session of its last register or login);
 *     {@link #smsCode(String)}: the last code sent to a phone (/stub/sms);
 *     {@link #register(String, String)}: a registered user on the stand-in, through its API;
 *     {@link #login(String, String)}: logs the app in as a registered user through its own
 *     LoginFragment (in a plain host activity), as the user does.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AppTest.InstalledPackageManager.class)
public abstract class AppTest {
    /** Base URL of the stand-in server (one per JVM, shared by every sandbox). */
    protected static final String SERVER = server();

    static {
        // the JVM binds a native library to one class loader: each sandbox binds its own copy of the keystore stand-in
        // (Surefire's java.library.path: target/native)
        try {
            // A new temporary copy is made each time this class is initialised, since a library
            // file already loaded through one class loader cannot be loaded through another;
            // deleteOnExit removes the copies when the JVM ends.
            Path copy = Files.createTempFile("keystore", ".so");
            copy.toFile().deleteOnExit();
            // Resolves the platform file name (libkeystore.so on Linux) inside java.library.path;
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // target file.
            Files.copy(Paths.get(System.getProperty("java.library.path"), System.mapLibraryName("keystore")), copy, StandardCopyOption.REPLACE_EXISTING);
            // System.load takes an absolute path, which the temp file's path is.
            System.load(copy.toString());
        } catch (java.io.IOException e) {
            // Failing here aborts class initialisation, so every test of the class fails instead
            // of running without the library.
            throw new IllegalStateException(e);
        }
    }

    /** Statics a new process starts without ("class#field"), set back to null/false after each test. */
    private static final String[] PROCESS_STATE = {
            "com.solnotor.gezi.GeziApplicationLike#mGZContext",
            "com.solnotor.gezi.background.services.connectionservice.ConnectionReceiver#receiver",
            "com.solnotor.gezi.background.services.pushservice.MessageReceiver#listener",
            "com.tencent.tinker.lib.tinker.Tinker#sInstance", "com.tencent.tinker.lib.tinker.Tinker#sInstalled",
            "unnamed.TinkerManager#installed", "unnamed.TinkerSettings#instance",
            "unnamed.Analytics#instance", "unnamed.Analytics#platform",
            "unnamed.ChannelHelper#instance", "unnamed.AppInfoManager#instance", "unnamed.AdDialog#instance",
            "unnamed.DatabaseHelper#instance", "unnamed.FundSearchCache#instance", "unnamed.FavoriteManager#instance",
            "unnamed.UserProfileManager#instance", "unnamed.GlideImageLoader#instance", "unnamed.ShareUtils#instance",
            "unnamed.CustomerServiceHelper#initialized", "unnamed.HttpClientProvider#client", "unnamed.RetrofitClient#retrofit",
            "unnamed.AmountFormatter#instance"};

    /** Permissions a device grants at install (normal protection level); the others wait for the user. */
    private static final String[] INSTALL_PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.VIBRATE"};

    /** The started Application (GeziApplication), new for each test. */
    protected Application app;
    /** The stand-in session cookie of http's last register or login. */
    private static String session;
    /**
     * Controllers of the activities that start() built in this test; start() searches them for a
     * live instance to hand a SINGLE_TOP intent to. JUnit makes a new list for each test instance.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public final void startApp() throws Exception {
        // Cleared first, so the /debug/clear call below carries no cookie from the previous test.
        session = null;
        // Runs before the Application exists; http() needs only SERVER, and a reply code other
        // than 0 fails the test before the app starts.
        http("GET", "/debug/clear", null);
        // Must precede RuntimeEnvironment.getApplication() below, where @LazyApplication creates
        // the Application and its set-up runs.
        AppSettings.DEBUG = true;
        // Makes Robolectric hand over the real service binder on bindService, so the app's client
        // of its core service gets a working connection.
        System.setProperty("robolectric.bindRealServices", "true");
        // Only the normal-level permissions are granted here; runtime ones such as
        // READ_PHONE_STATE stay denied until a test calls grant().
        for (String permission : INSTALL_PERMISSIONS) {
            InstrumentationRegistry.getInstrumentation().getUiAutomation().grantRuntimePermission(R.class.getPackage().getName(), permission);
        }
        // Subclass hook, still before the Application is created, so anything it writes is in
        // place when the set-up runs.
        beforeStart();
        // a background thread of the last test may have cached the last process's context since its end
        Field context = GeziApplicationLike.class.getDeclaredField("mGZContext");
        context.setAccessible(true);
        // A static field, hence the null target. It is cleared here although endProcess also
        // clears it, because a background thread may have set it again after endProcess ran.
        context.set(null, null);
        // a device's process has a default handler that ends it on a crash: here the crash fails the test, with its cause
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Wraps the crash with the crashing thread's name and keeps the original exception as
            // its cause.
            throw new AssertionError("the app crashed on " + thread.getName(), e);
        });
        // Creates the Application here, running its whole set-up with the flag, property and
        // permissions above already in place.
        app = RuntimeEnvironment.getApplication();
        // Points the app's debug host at the local server once the Application exists.
        AppPrefs.setGlobalHost(SERVER);
        // Runs what the set-up posted to the paused main looper, so each test begins from a
        // settled start.
        idle();
    }

    /** Runs before the Application is created: a test puts in place what the device holds before the process starts. */
    protected void beforeStart() throws Exception {
    }

    @After
    public final void endProcess() throws Exception {
        // the replies of calls still in flight reach the test that made them, not the next test's process
        Field clientField = HttpClientProvider.class.getDeclaredField("client");
        // The field is static, hence get(null); it is still null if the app never built its HTTP
        // client, a case the wait below allows for.
        clientField.setAccessible(true);
        OkHttpClient client = (OkHttpClient) clientField.get(null);
        // Quiet means OkHttp has no running call and no RxIoScheduler thread is RUNNABLE; an io
        // thread that is blocked or waiting counts as quiet. Like every await, it fails after 10
        // s.
        await("the app's calls in flight", () -> (client == null || client.dispatcher().runningCallsCount() == 0)
                && Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("RxIoScheduler-")
                        && thread.getState() == Thread.State.RUNNABLE));
        // Each entry is class#field: the part before '#' is the class to load and the part after
        // is the static field, e.g. unnamed.Analytics#instance. Booleans go back to false and
        // everything else to null, so every entry must name a boolean or a reference field.
        for (String name : PROCESS_STATE) {
            Field field = Class.forName(name.substring(0, name.indexOf('#'))).getDeclaredField(name.substring(name.indexOf('#') + 1));
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // ServiceRegistry's factories keep the services they made (bound to the last CoreServiceClient)
        Field services = Class.forName("unnamed.ServiceRegistry").getDeclaredField("services");
        services.setAccessible(true);
        // Each factory's direct superclass must declare the cached field instance; nulling it
        // makes the next test's factories build new services.
        for (Object factory : ((Map<?, ?>) services.get(null)).values()) {
            Field instance = factory.getClass().getSuperclass().getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(factory, null);
        }
        // ButterKnife's click guard turns itself back on from the main looper: a test may end first
        Field clickGuard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clickGuard.setAccessible(true);
        // Forcing this static flag back to true keeps the next test's first click from being
        // swallowed by a guard this test's last click left off.
        clickGuard.set(null, true);
    }

    protected static void idle() {
        // Runs only the tasks already due at the current fake clock time; delayed tasks wait for
        // advance().
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the paused looper's clock forward and runs delayed tasks as they fall due;
        // advance(800), for example, runs a task posted with an 800 ms delay but not one posted at
        // 801 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void await(String what, BooleanSupplier done) {
        // The 10 s deadline is measured in real nanoseconds, not on the looper's fake clock,
        // because the work on other threads takes real time.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Main-looper tasks run only on this thread, so callbacks that io threads post run
            // only when this loop idles; yield gives those threads a turn between checks.
            idle();
            Thread.yield();
        }
    }

    /** The launcher activity of the manifest, started (created, resumed, shown) as the home screen starts it. */
    protected <T extends Activity> T launch() {
        // The package manager resolves the manifest's launcher activity, and start() builds it
        // from that intent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity the app started last, started in turn (or given the intent, for a live SINGLE_TOP one). */
    protected <T extends Activity> T next() {
        // Consumes the queued start request, so each call to next() handles a different intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        // An explicit intent names its class; an implicit one, such as an action-only intent, is
        // resolved through the manifest's intent filters.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // With FLAG_ACTIVITY_SINGLE_TOP, a live activity of the same class gets onNewIntent
        // instead of a second instance being built. The first match in start order wins.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            for (ActivityController<?> live : started) {
                // Finishing or destroyed instances are skipped, so a screen that was closed gets
                // built again.
                if (live.get().getClass().getName().equals(name) && !live.get().isFinishing() && !live.get().isDestroyed()) {
                    live.newIntent(intent);
                    return (T) live.get();
                }
            }
        }
        try {
            // setup() takes the new activity through create, start, resume and visible, as the
            // system would.
            ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
            // Recorded so that a later SINGLE_TOP intent can find it.
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void grant(String... permissions) {
        // Changes only what permission checks answer; the test still has to call the activity's
        // onRequestPermissionsResult itself.
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Calls the stand-in (path from its root, body JSON or null) and returns the reply body; fails on a reply code
     * other than 0. Keeps the session of its last register or login, as the user's other device would.
     */
    protected static String http(String method, String path, String json) {
        try {
            // A plain JDK connection rather than the app's OkHttp client, so these calls act as a
            // separate device with their own session.
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            connection.setRequestMethod(method);
            if (session != null) {
                // Sends back only the name=value part kept from the last Set-Cookie header.
                connection.setRequestProperty("Cookie", session);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // getInputStream throws IOException on an HTTP error status, which the catch below
                // turns into an AssertionError.
                in.transferTo(body);
            }
            if (connection.getHeaderField("Set-Cookie") != null) {
                // Only the first Set-Cookie header's part before ';' becomes the session; a reply
                // without the header keeps the previous session.
                session = connection.getHeaderField("Set-Cookie").split(";")[0];
            }
            String reply = body.toString("UTF-8");
            // The reply body is the assertion message, so a failing call shows the server's whole
            // answer. A body that is not a JSON object with a numeric code fails with an exception
            // instead.
            assertEquals(reply, 0, new JsonParser().parse(reply).getAsJsonObject().get("code").getAsInt());
            return reply;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown under the view, in order: the non-empty ones joined by "|". */
    protected static String texts(View view) {
        // A hidden or gone view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and edit texts are TextViews too, so their texts are included.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // For a plain view that is not a group, the instanceof check ends the loop at once and the
        // result is the empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                // Empty results are skipped, so separators never double: a group holding A, an
                // empty child and B gives A|B.
                texts.append(texts.length() > 0 ? "|" : "").append(text);
            }
        }
        return texts.toString();
    }

    /** The rows of a list, all laid out as scrolling shows them, each as its {@link #texts}. */
    protected static List<String> rows(RecyclerView list) {
        // Lets pending adapter updates run before the list is measured.
        idle();
        // An exact 1080 by 20000 px frame, tall enough that the rows fit and are all laid out at
        // once, so getChildCount covers them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The laid-out view as it is drawn (pixels under {@code @GraphicsMode(NATIVE)}). */
    protected static Bitmap shot(View view) {
        // Sized from the view's current layout; a view that was never laid out has a width or
        // height of 0, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger's tap (down and up) on the view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant at (5, 5) inside the view, so it reads as a tap rather
        // than a long press or a move; the idle afterwards runs the click the view posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The last code the stand-in sent to this phone (SMS, voice or card opening), as the phone shows it. */
    protected static String smsCode(String phone) {
        // Read back from the server's /stub/sms, with the phone number placed in the query as
        // given.
        JsonObject sms = new JsonParser().parse(http("GET", "/stub/sms?phone_number=" + phone, null)).getAsJsonObject();
        return sms.getAsJsonObject("data").get("code").getAsString();
    }

    /** Registers a user on the stand-in as its register page would, with the code the phone got. */
    protected static void register(String phone, String password) {
        // Has the server send a code for business type 4 before the register call reads it back
        // through smsCode.
        http("GET", "/api/v1/auth/code/sms?phone_number=" + phone + "&business_type=4", null);
        // The JSON is built by concatenation, so the phone and password must not contain quotes or
        // backslashes. The cookie the reply sets becomes http()'s session for later calls.
        http("POST", "/api/v1/auth/regist", "{\"phone_number\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"code\":\"" + smsCode(phone) + "\"}");
    }

    /** Logs the app in through its login dialog (hosted by a plain activity), as the user does. */
    protected void login(String phone, String password) {
        // A bare Activity is enough to host the dialog fragment through its framework
        // FragmentManager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFragment login = LoginFragment.newInstance(new Bundle());
        login.show(host.getFragmentManager(), "login");
        // Runs the show transaction, so getDialog() returns the created dialog.
        idle();
        ((TextView) login.getDialog().findViewById(R.id.et_phone_number)).setText(phone);
        ((TextView) login.getDialog().findViewById(R.id.enter_password)).setText(password);
        // The login goes through the app's own client; await then runs the looper until AppPrefs
        // reports the user logged in, failing after 10 s.
        login.getDialog().findViewById(R.id.btn_login).performClick();
        await("login", AppPrefs::isLoggedIn);
    }

    /** The package as installed: signed with a certificate, as every installed package is. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class InstalledPackageManager extends ShadowApplicationPackageManager {
        /**
         * A fixed certificate gives every test and every run the same signature.
         */
        private static final byte[] CERTIFICATE = Base64.decode("MIIBNzCB3aADAgECAghRmdZVWRJyuTAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwRHZXppMCAXDTI2MTIxNjAyMTgxOVoYDzIxMjYxMTIyMDIxODE5WjAPMQ0wCwYDVQQDEwRHZXppMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEa3m2t1HHJKoE0Xglezy+1JB/pBHpAmp1uPEDnZ08zSXAYOlkJ62FEbUHCew/TVHrevfgVEAam2P+Xqe0NbCdSqMhMB8wHQYDVR0OBBYEFAlXlsfIB6eAnL0PdD0HQqJQdxcIMAoGCCqGSM49BAMCA0kAMEYCIQCTJVQG5Z9l6A6pRmD9rc0WbkycRySYXD6uO/PshLmzLAIhAIVhXEnQtB1PJoS1zO95WzMG9w6yzea/wW1fbSlyH4uo", Base64.DEFAULT);

        @Override
        public void installPackage(PackageInfo packageInfo) {
            // Only a package info with no signatures gets the certificate; one that already
            // carries signatures keeps them.
            if (packageInfo.signatures == null) {
                packageInfo.signatures = new Signature[] {new Signature(CERTIFICATE)};
            }
            super.installPackage(packageInfo);
        }
    }

    private static String server() {
        // System.class comes from the bootstrap loader that all sandboxes share, so sandboxes
        // racing here start a single server.
        synchronized (System.class) {
            // The system property holds the URL JVM-wide; every later sandbox loads AppTest again
            // and finds it already set.
            if (System.getProperty("gezi.stub.server") == null) {
                try {
                    // Port 0 lets the operating system pick a free port.
                    StubServer server = StubServer.start(0);
                    System.setProperty("gezi.stub.server", server.baseUrl());
                    // the fixed patch host static.example is the stand-in's too: the JVM's https proxy
                    System.setProperty("https.proxyHost", "127.0.0.1");
                    // HTTPS clients that honour the JVM proxy properties reach the patch host
                    // through this second port of the server.
                    System.setProperty("https.proxyPort", String.valueOf(server.cdnProxyPort()));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return System.getProperty("gezi.stub.server");
        }
    }
}
