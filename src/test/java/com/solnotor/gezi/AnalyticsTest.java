/*
 * Checks the exact sequence of page views and events the app reports while the user skips the
 * guide, answers the main screen's permission request, taps the search box and cancels the search.
 * The Recorder is registered before launch. It writes every page view and event, in order, into
 * one list owned by the test instance, so the final assertion checks both what was reported and
 * the order.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.fenmero.lib_core.analytics.protocols.AnalyticsPlatform;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.PageViewEvent;

/**
 * Job 63: the pages the user sees, the taps they make and their answers to permission requests, as
 * the app reports them to its analytics platforms.
 */
public class AnalyticsTest extends AppTest {
    /**
     * Filled by the non-static Recorder, so each test instance collects only its own run.
     */
    private final List<String> sent = new ArrayList<>();

    /** Keeps what the app sends its platforms; registered the way the app registers its own. */
    private class Recorder extends AnalyticsPlatform {
        @Override
        public void setLogLevel(AnaLogLevel level) {
        }

        @Override
        public void trackEvent(AnalyticsEvent event) {
            // Events are flattened as category/action/label; the cancel tap, for example, arrives
            // as 基金搜索/点击/取消.
            sent.add(event.category + "/" + event.action + "/" + event.label);
        }

        @Override
        public void trackPageView(PageViewEvent event) {
            sent.add(event.pageName);
        }
    }

    @Test
    public void pagesTapsAndPermissionAnswersAreReported() {
        Analytics.register(new Recorder());
        // Marks the guide as seen for this version code, and the expected list goes from 启动
        // straight to 首页.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        // Runs 800 ms of work posted to the paused main looper, during which the launch screen
        // asks for the main activity that next() starts.
        advance(800);
        MainActivity main = next();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The shadow must answer granted before the result is delivered by hand, since nothing
        // answers a permission dialog here.
        grant(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        main.findViewById(R.id.title_search_layout).performClick();
        FundSearchActivity search = next();
        assertEquals("基金搜索", Analytics.getCurrentPage());
        search.findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList("启动", "首页", "permission request/permission:" + request.requestedPermissions[0] + "/result:granted",
                "首页/点击/搜索框", "基金搜索", "基金搜索/点击/取消"), sent);
    }
}
