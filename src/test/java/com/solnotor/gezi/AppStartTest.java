/*
 * Checks what a fresh process start leaves in place, and that Umeng analytics joins only after the
 * main screen gets its permission result. The first test inspects the Application, the Tinker
 * delegate and log implementation, the main action name and the registered platforms. It then
 * waits for a connectivity receiver that the core service's tasks register, and pauses an activity
 * to see a background time stored. The second test reads Analytics' platform map before and after
 * the permission result.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.mitato.lib_core.base.BaseApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActionNames;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.GoogleAnalyticsPlatform;
import unnamed.PatchLogger;
import unnamed.TinkerManager;
import unnamed.UmengAnalyticsPlatform;

/** Job 1: the process start sets the app up (Tinker delegate, patch logger, monitor, core service, analytics). */
public class AppStartTest extends AppTest {

    @Test
    public void processStartRunsTheAppsSetUp() {
        assertTrue(app instanceof GeziApplication);
        assertTrue(TinkerManager.getApplicationLike() instanceof GeziApplicationLike);
        assertSame(app, BaseApplicationLike.getAppContext());
        assertTrue(Tinker.isTinkerInstalled());
        assertTrue(TinkerLog.getImpl() instanceof PatchLogger);
        assertEquals("com.solnotor.gezi.action.MAIN", ActionNames.actionMain);
        assertTrue(platforms().containsKey(GoogleAnalyticsPlatform.class));
        // CoreService, bound at start, runs the registry's tasks: the connection task listens for network changes
        await("the connection task", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        // the activity monitor records when the app went to the background
        Robolectric.buildActivity(Activity.class).setup().pause();
        // A positive value shows that pausing the built activity was recorded as going to the
        // background.
        assertTrue(AppPrefs.getPersistentTime() > 0);
    }

    @Test
    public void umengJoinsTheAnalyticsOnceTheMainScreenHasItsPermissions() {
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        advance(800);
        Activity main = next();
        assertFalse(platforms().containsKey(UmengAnalyticsPlatform.class));
        grant("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Request code 129 and the phone-state permission are what the main screen is expected to
        // have asked for; the result is delivered directly because Robolectric shows no dialog
        // that could answer it.
        main.onRequestPermissionsResult(129, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(platforms().containsKey(UmengAnalyticsPlatform.class));
    }

    private static Map<Class<?>, Object> platforms() {
        // The map is keyed by platform class, so containsKey tells whether a platform of that type
        // is registered.
        return ReflectionHelpers.getField(Analytics.getInstance(), "platforms");
    }
}
