/*
 * Checks CoreService's background work end to end under Robolectric: network changes and incoming
 * push broadcasts must surface as log lines and notifications, and the delayed patch check must
 * fetch, verify and hand a patch to Tinker. The helpers follow one pattern. They wait until
 * CoreService has registered its ConnectionReceiver, then idle the looper of the thread named
 * CoreService_WorkerThread, since work queued there runs only when the test drains it. Patch tests
 * publish a configuration over HTTP, call check() to pass the start delay and finish the download,
 * then inspect the cache file, the stored md5 preference and the TinkerPatchService start. Result
 * tests run Tinker's intent services by hand and read the toast and process-kill shadows.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;

import com.google.gson.JsonParser;
import com.solnotor.gezi.background.services.connectionservice.ConnectionReceiver;
import com.solnotor.gezi.background.services.patchservice.PatchResultService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.DownloadInfo;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadRunnable;
import unnamed.FileDownloadTask;

/**
 * Jobs 52 to 56: the tasks CoreService runs for the app from its start. The network monitor and the
 * push receiver pass what they get back to the app, a push becomes a notification; 30 s after start
 * the app reads the patch configuration from static.example (the stand-in, through the JVM's https
 * proxy), downloads the patch for its Tinker id, checks its md5 and hands it to Tinker, whose patch
 * service hands its result to PatchResultService.
 */
public class BackgroundTest extends AppTest {
    /**
     * Account that the tests needing a logged-in tester register and log in with before the patch
     * check or result handling runs.
     */
    private static final String TESTER = "13000000001";

    /**
     * Where the downloaded patch must land; tests assert on its existence and md5, so it has to
     * match the path the app writes.
     */
    private File patchFile() {
        return new File(app.getCacheDir(), "patch/gezi-patch.7heaven");
    }

    /** The stand-in lists a patch (fields of json over its defaults); its md5. */
    private static String publish(String json) {
        // Posts json to /stub/patch and returns data.md5 from the reply, so a test can compare the
        // announced md5 with the file on disk and the stored preference.
        return new JsonParser().parse(http("POST", "/stub/patch", json)).getAsJsonObject()
                .getAsJsonObject("data").get("md5").getAsString();
    }

    private void wifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as active; the release patch tests call this first,
        // and publishedPatchWaitsForWifi leaves it out to show the download does not start without
        // it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The check 30 s after start, with the download it starts: both are over when this returns. */
    private void check() throws Exception {
        // The 30 s delay counts from when CoreService starts its tasks, so the clock is advanced
        // only after they are known to be registered.
        awaitCoreTasks();
        advance(30_000);
        // Runs the check that became due; it may start a thread named patch_thread, which the loop
        // below joins so its work is done before any assertion.
        idleWorkers();
        // getAllStackTraces lists only live threads, so a patch_thread that already ended is
        // skipped rather than waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("patch_thread")) {
                thread.join();
            }
        }
        // Runs whatever patch_thread posted back to the worker looper before the download wait
        // begins.
        idleWorkers();
        // The tasks map empties once every enqueued download has finished; the idle after it runs
        // what the finished download queued on the worker.
        await("downloads", downloads()::isEmpty);
        idleWorkers();
    }

    /** The downloads DownloadManager holds, by URL. */
    private static Map<?, ?> downloads() throws Exception {
        // Reads DownloadManager's private tasks field by reflection, so renaming that field breaks
        // this helper at run time, not at compile time.
        Field tasks = DownloadManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        return (Map<?, ?>) tasks.get(DownloadManager.getInstance());
    }

    /** A download into memory of what stream gives, once hold is down. */
    private static DownloadRunnable download(CountDownLatch hold, InputStream stream, DownloadListener listener) {
        // Overrides both stream hooks so no network or file is touched: input comes from stream,
        // output goes to a buffer that is thrown away, and the DownloadInfo strings are only
        // labels.
        return new DownloadRunnable(new DownloadInfo("patch", "memory"), listener) {
            protected InputStream openStream() {
                try {
                    // Blocks the download thread until hold reaches zero, letting a test keep the
                    // workers busy; a latch created at zero passes at once.
                    hold.await();
                } catch (InterruptedException e) {
                    // The override declares no checked exception, so an interrupt while waiting is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                return stream;
            }

            protected OutputStream openOutput() {
                return new ByteArrayOutputStream();
            }
        };
    }

    /** What a download's listener hears: its length, or its error. */
    private static class Heard implements DownloadListener {
        /**
         * Only length and error events are recorded, each ending in ';', so a whole run compares
         * as one string such as "length 5;" or "error;".
         */
        final StringBuilder events = new StringBuilder();

        public void onStart(DownloadInfo info) {}
        public void onProgress(DownloadInfo info, float progress) {}
        public void onResume(DownloadInfo info, long length) {}
        public void onError(Throwable e) { events.append("error;"); }
        public void onLengthGot(DownloadInfo info, long length) { events.append("length ").append(length).append(';'); }
    }

    /** Waits until CoreService, which the app binds at start, runs the tasks the app registers with it. */
    private void awaitCoreTasks() {
        // The ConnectionReceiver registration is the visible sign that CoreService's start-up
        // tasks have run, so polling for it avoids racing the service bind.
        await("core service tasks", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof ConnectionReceiver));
        idleWorkers();
    }

    /** Runs what is due on CoreService's worker thread, where the tasks live. */
    private static void idleWorkers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only CoreService's worker looper is drained, and loopers whose thread has already
            // ended are skipped.
            if (looper.getThread().getName().equals("CoreService_WorkerThread") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** A push as the push service hands it in: a broadcast to the app's receiver. */
    private void push(String content) {
        // The content extra carries the raw JSON message; idle() then runs the main looper so the
        // receiver has handled it before the caller asserts.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", content));
        idle();
    }

    private Notification notification() {
        // Every assertion reads notification id 1, so each push that shows something is expected
        // to replace the one posted before it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The last start of that service the app asked for (null without one). */
    private Intent started(Class<?> service) {
        // The scan runs to the end so the last matching start wins when a service was started more
        // than once.
        Intent last = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void networkChangeReachesTheAppThroughTheCoreService() {
        awaitCoreTasks();
        wifi();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The first "message" log entry must equal the active NetworkInfo's toString, showing that
        // what the receiver saw was passed on to the app.
        assertEquals(manager.getActiveNetworkInfo().toString(), ShadowLog.getLogsForTag("message").get(0).msg);

        // With no active network the second broadcast must log nothing more, so the count stays at
        // one.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("message").size());
    }

    @Test
    public void pushedTextBecomesANotification() {
        awaitCoreTasks();
        push("{\"msg_type\":\"text\",\"msg_body\":\"--enable true --title 申购确认 --content 份额已到账\"}");
        // A text push with --enable true and both --title and --content fills both the title and
        // the text of the notification.
        assertEquals("申购确认", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("份额已到账", notification().extras.getString(Notification.EXTRA_TEXT));

        // -c names the category; the body is --content alone
        push("{\"msg_type\":\"text\",\"msg_body\":\"--enable true -c text --title 赎回确认\"}");
        assertEquals("赎回确认", notification().extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushedLinkBannerAndCombinedMessages() {
        awaitCoreTasks();
        push("{\"msg_type\":\"link\",\"msg_body\":{\"enable\":\"true\",\"title\":\"新基金\",\"subtitle\":\"今日开售\","
                + "\"link\":\"" + SERVER + "/fund\"}}");
        // For a link push the subtitle becomes the notification text, and tapping it fires
        // ACTION_VIEW on the link.
        assertEquals("今日开售", notification().extras.getString(Notification.EXTRA_TEXT));
        Intent link = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SERVER + "/fund", link.getDataString());

        push("{\"msg_type\":\"banner\",\"msg_body\":{\"enable\":\"true\",\"title\":\"春季活动\",\"img\":\"" + SERVER + "/static/promo/spring.png\"}}");
        // The banner image is fetched asynchronously, so the test polls until the notification
        // gains its custom contentView.
        await("banner image", () -> notification().contentView != null);
        assertEquals("春季活动", notification().extras.getString(Notification.EXTRA_TITLE));
        push("{\"msg_type\":\"banner\",\"msg_body\":{\"enable\":\"true\",\"title\":\"夏季活动\",\"img\":\"" + SERVER + "/static/promo/gone.jpg\"}}");
        // This image URL fails, yet the notification is still posted with the new title, which is
        // what the wait detects.
        await("the banner without its image", () -> "夏季活动".equals(notification().extras.getString(Notification.EXTRA_TITLE)));

        String text = "{\"msg_type\":\"text\",\"msg_body\":\"--enable true --title 合并一\"}";
        // A combine push carries whole messages as JSON strings inside its array, hence
        // JSONObject.quote to escape the inner text message.
        push("{\"msg_type\":\"combine\",\"msg_body\":{\"messages\":[" + JSONObject.quote(text) + "]}}");
        assertEquals("合并一", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushesWithNothingToShowAreDropped() {
        awaitCoreTasks();
        // A text push without --enable true is not shown.
        push("{\"msg_type\":\"text\",\"msg_body\":\"--title 未开启\"}");
        // Pushes of type message with a video category, favorite and patch each end without a
        // notification.
        push("{\"msg_type\":\"message\",\"msg_body\":\"--enable true --category video --title 视频\"}");
        push("{\"msg_type\":\"favorite\",\"msg_body\":\"--enable true --title 自选\"}");
        push("{\"msg_type\":\"patch\",\"msg_body\":\"--enable true\"}");
        // a message with no body at all, in a release and in a debuggable build
        push("{\"msg_type\":\"message\"}");
        // Setting FLAG_DEBUGGABLE on the app's own ApplicationInfo sends the second bodiless
        // message down the debuggable path.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        push("{\"msg_type\":\"message\"}");
        // None of the pushes above may have posted anything under id 1.
        assertNull(notification());
    }

    @Test
    public void downloadFollowsARelativeRedirectTellsAFailedTransferAndStartsOnce() throws Exception {
        // A local server on a free port answers /old with a 302 to the relative path /new, and
        // every other path with the five bytes of "patch".
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/", exchange -> {
            byte[] body = "patch".getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/old")) {
                exchange.getResponseHeaders().set("Location", "/new");
                // A length of -1 tells HttpServer that no response body follows.
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        cdn.start();
        File file = new File(app.getCacheDir(), "moved");
        Heard heard = new Heard();
        try {
            // run() executes on the test thread, so the file is complete when it returns and the
            // server can be stopped.
            new FileDownloadTask("http://127.0.0.1:" + cdn.getAddress().getPort() + "/old", file, heard).run();
        } finally {
            cdn.stop(0);
        }
        idle();
        // The length is 5, the byte count of the redirected body, which proves the relative
        // Location was resolved; no error event appears.
        assertEquals("length 5;", heard.events.toString());
        assertEquals("patch", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Heard broken = new Heard();
        // A zero latch lets the download start at once, and the stream then fails on its first
        // read.
        download(new CountDownLatch(0), new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }, broken).run();
        idle();
        // The failed transfer reaches the listener as a single error event with no length event
        // before it.
        assertEquals("error;", broken.events.toString());

        // while the three threads are busy, a download waiting for one is not started again
        CountDownLatch hold = new CountDownLatch(1);
        // Four distinct URLs are accepted with 0: three take the worker threads and block on hold,
        // and the fourth waits in line.
        for (int i = 0; i < 4; i++) {
            assertEquals(0, DownloadManager.getInstance().enqueue("http://cdn/" + i, download(hold, new ByteArrayInputStream(new byte[0]), null)));
        }
        assertEquals(1, DownloadManager.getInstance().enqueue("http://cdn/3", download(hold, new ByteArrayInputStream(new byte[0]), null)));
        // Releasing the latch lets every download read its empty stream and finish, which empties
        // the tasks map.
        hold.countDown();
        await("downloads", downloads()::isEmpty);
    }

    @Test
    public void publishedPatchIsDownloadedOverWifiCheckedAndHandedToTinker() throws Exception {
        wifi();
        // In these tests 1.5.1 is treated as this build's version and 1.4.0 as another.
        String md5 = publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        // The hand-over to Tinker is the patch path extra of the TinkerPatchService start.
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
        assertEquals(md5, SharePatchFileUtil.getMD5(patchFile()));
        // The downloaded md5 is stored under last_downloaded_patch_file_version, and the next test
        // seeds that key to make a patch count as already downloaded.
        assertEquals(md5, AppPrefs.getGlobalPrefs().getString("last_downloaded_patch_file_version", null));
    }

    @Test
    public void publishedPatchWaitsForWifi() throws Exception {
        publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        assertFalse(patchFile().exists());
        assertNull(started(TinkerPatchService.class));
    }

    @Test
    public void patchForAnotherBuildOrAlreadyDownloadedIsLeft() throws Exception {
        wifi();
        // Storing the first patch's md5 makes it look already downloaded; the next publish lists a
        // patch for another version, and neither may be fetched.
        AppPrefs.getGlobalPrefs().edit().putString("last_downloaded_patch_file_version",
                publish("{\"version_to_patch\":\"1.5.1\"}")).apply();
        publish("{\"version_to_patch\":\"1.4.0\"}");
        check();
        assertFalse(patchFile().exists());
        assertNull(started(TinkerPatchService.class));
    }

    @Test
    public void testPatchReachesWhitelistedTester() throws Exception {
        register(TESTER, "abc12345");
        login(TESTER, "abc12345");
        // A debug patch still reaches Tinker for the logged-in tester, and no wifi() call precedes
        // this check.
        publish("{\"version_to_patch\":\"1.5.1\",\"debug\":true}");
        check();
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
    }

    @Test
    public void patchArrivingWhileTinkerPatchesIsTriedAgainAMinuteLater() throws Exception {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Reporting a second process of the app with the :patch suffix makes the check see Tinker
        // as busy.
        shadowOf(manager).setProcesses(Arrays.asList(main, new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":patch", 2, null)));
        wifi();
        publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        // While that process is listed, nothing is handed to Tinker.
        assertNull(started(TinkerPatchService.class));

        shadowOf(manager).setProcesses(Arrays.asList(main));
        // With only the main process left, one more minute runs the retry, and the hand-over
        // follows.
        advance(60_000);
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
    }

    @Test
    public void patchWithOtherMd5IsDeletedNotApplied() throws Exception {
        wifi();
        // The md5 field makes the announced md5 disagree with the bytes served, so the download
        // must be deleted, Tinker not started and no md5 stored.
        publish("{\"version_to_patch\":\"1.5.1\",\"md5\":\"0123456789abcdef0123456789abcdef\"}");
        check();

        assertFalse(patchFile().exists());
        assertNull(started(TinkerPatchService.class));
        assertNull(AppPrefs.getGlobalPrefs().getString("last_downloaded_patch_file_version", null));
    }

    @Test
    public void tinkerRejectsTheUnsignedPatchAndTellsTheTester() throws Exception {
        register(TESTER, "abc12345");
        login(TESTER, "abc12345");
        wifi();
        publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        // Runs Tinker's patch service on the intent the app started; its result goes out as a
        // start of PatchResultService, which is run the same way.
        Robolectric.buildIntentService(TinkerPatchService.class, started(TinkerPatchService.class)).create().handleIntent();
        Robolectric.buildIntentService(PatchResultService.class, started(PatchResultService.class)).create().handleIntent();
        idle();
        // The latest toast must be the app's install-failure text for the logged-in tester.
        assertEquals("有新的补丁安装失败,请与开发人员联系~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedPatchRestartsTheAppWhenTheScreenGoesOff() throws Exception {
        register(TESTER, "abc12345");
        login(TESTER, "abc12345");
        File raw = new File(app.getCacheDir(), "raw.apk");
        assertTrue(raw.createNewFile());
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        // The raw patch file exists so the test can see the result service delete it.
        result.rawPatchFilePath = raw.getPath();
        result.patchVersion = "0123456789abcdef0123456789abcdef";

        // runResultService only asks for a start of PatchResultService; the next line runs that
        // start.
        AbstractResultService.runResultService(app, result, PatchResultService.class.getName());
        Robolectric.buildIntentService(PatchResultService.class, started(PatchResultService.class)).create().handleIntent();
        idle();
        assertFalse(raw.exists());
        assertEquals("有新的补丁安装成功,重启应用即可使补丁生效~~", ShadowToast.getTextOfLatestToast());
        // Success alone does not kill the process; the screen-off broadcast after it does.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
