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
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.DownloadManager;

/**
 * Jobs 52 to 56: the tasks CoreService runs for the app from its start. The network monitor and the
 * push receiver pass what they get back to the app, a push becomes a notification; 30 s after start
 * the app reads the patch configuration from static.example (the stand-in, through the JVM's https
 * proxy), downloads the patch for its Tinker id, checks its md5 and hands it to Tinker, whose patch
 * service hands its result to PatchResultService.
 */
public class BackgroundTest extends AppTest {
    private static final String TESTER = "13000000001";

    private File patchFile() {
        return new File(app.getCacheDir(), "patch/gezi-patch.7heaven");
    }

    /** The stand-in lists a patch (fields of json over its defaults); its md5. */
    private static String publish(String json) {
        return new JsonParser().parse(http("POST", "/stub/patch", json)).getAsJsonObject()
                .getAsJsonObject("data").get("md5").getAsString();
    }

    private void wifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The check 30 s after start, with the download it starts: both are over when this returns. */
    private void check() throws Exception {
        awaitCoreTasks();
        advance(30_000);
        idleWorkers();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("patch_thread")) {
                thread.join();
            }
        }
        idleWorkers();
        Field tasks = DownloadManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        Map<?, ?> downloads = (Map<?, ?>) tasks.get(DownloadManager.getInstance());
        await("downloads", downloads::isEmpty);
        idleWorkers();
    }

    /** Waits until CoreService, which the app binds at start, runs the tasks the app registers with it. */
    private void awaitCoreTasks() {
        await("core service tasks", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof ConnectionReceiver));
        idleWorkers();
    }

    /** Runs what is due on CoreService's worker thread, where the tasks live. */
    private static void idleWorkers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CoreService_WorkerThread") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** A push as the push service hands it in: a broadcast to the app's receiver. */
    private void push(String content) {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", content));
        idle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The last start of that service the app asked for (null without one). */
    private Intent started(Class<?> service) {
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
        assertEquals(manager.getActiveNetworkInfo().toString(), ShadowLog.getLogsForTag("message").get(0).msg);

        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("message").size());
    }

    @Test
    public void pushedTextBecomesANotification() {
        awaitCoreTasks();
        push("{\"msg_type\":\"text\",\"msg_body\":\"--enable true --title 申购确认 --content 份额已到账\"}");
        assertEquals("申购确认", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("份额已到账", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushedLinkBannerAndCombinedMessages() {
        awaitCoreTasks();
        push("{\"msg_type\":\"link\",\"msg_body\":{\"enable\":\"true\",\"title\":\"新基金\",\"subtitle\":\"今日开售\","
                + "\"link\":\"" + SERVER + "/fund\"}}");
        assertEquals("今日开售", notification().extras.getString(Notification.EXTRA_TEXT));
        Intent link = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SERVER + "/fund", link.getDataString());

        push("{\"msg_type\":\"banner\",\"msg_body\":{\"enable\":\"true\",\"title\":\"春季活动\",\"img\":\"" + SERVER + "/static/promo/spring.png\"}}");
        await("banner image", () -> notification().contentView != null);
        assertEquals("春季活动", notification().extras.getString(Notification.EXTRA_TITLE));

        String text = "{\"msg_type\":\"text\",\"msg_body\":\"--enable true --title 合并一\"}";
        push("{\"msg_type\":\"combine\",\"msg_body\":{\"messages\":[" + JSONObject.quote(text) + "]}}");
        assertEquals("合并一", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushesWithNothingToShowAreDropped() {
        awaitCoreTasks();
        push("{\"msg_type\":\"text\",\"msg_body\":\"--title 未开启\"}");
        push("{\"msg_type\":\"message\",\"msg_body\":\"--enable true --category video --title 视频\"}");
        push("{\"msg_type\":\"favorite\",\"msg_body\":\"--enable true --title 自选\"}");
        push("{\"msg_type\":\"patch\",\"msg_body\":\"--enable true\"}");
        // a message with no body at all, in a release and in a debuggable build
        push("{\"msg_type\":\"message\"}");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        push("{\"msg_type\":\"message\"}");
        assertNull(notification());
    }

    @Test
    public void publishedPatchIsDownloadedOverWifiCheckedAndHandedToTinker() throws Exception {
        wifi();
        String md5 = publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
        assertEquals(md5, SharePatchFileUtil.getMD5(patchFile()));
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
        publish("{\"version_to_patch\":\"1.5.1\",\"debug\":true}");
        check();
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
    }

    @Test
    public void patchArrivingWhileTinkerPatchesIsTriedAgainAMinuteLater() throws Exception {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        shadowOf(manager).setProcesses(Arrays.asList(main, new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":patch", 2, null)));
        wifi();
        publish("{\"version_to_patch\":\"1.5.1\"}");
        check();
        assertNull(started(TinkerPatchService.class));

        shadowOf(manager).setProcesses(Arrays.asList(main));
        advance(60_000);
        assertEquals(patchFile().getPath(), TinkerPatchService.getPatchPathExtra(started(TinkerPatchService.class)));
    }

    @Test
    public void patchWithOtherMd5IsDeletedNotApplied() throws Exception {
        wifi();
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
        Robolectric.buildIntentService(TinkerPatchService.class, started(TinkerPatchService.class)).create().handleIntent();
        Robolectric.buildIntentService(PatchResultService.class, started(PatchResultService.class)).create().handleIntent();
        idle();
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
        result.rawPatchFilePath = raw.getPath();
        result.patchVersion = "0123456789abcdef0123456789abcdef";

        AbstractResultService.runResultService(app, result, PatchResultService.class.getName());
        Robolectric.buildIntentService(PatchResultService.class, started(PatchResultService.class)).create().handleIntent();
        idle();
        assertFalse(raw.exists());
        assertEquals("有新的补丁安装成功,重启应用即可使补丁生效~~", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
