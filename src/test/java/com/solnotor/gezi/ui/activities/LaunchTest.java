/*
 * Checks the launch order: the splash opens the guide when the guide version stored in AppPrefs is
 * older than AppConfig.VERSION_CODE, and opens the main screen otherwise. The guide's last page
 * stores the version and opens the main screen. Each test starts the launcher activity, advances
 * time and takes each activity that the previous one started, so the timing assertions read
 * against those calls.
 */
package com.solnotor.gezi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.AppPrefs;

/** Jobs 2 and 3: the splash screen opens the guide once per app version, the guide pages to its start button. */
public class LaunchTest extends AppTest {

    @Test
    public void splashOpensTheGuideWhenTheAppIsNewerThanTheGuideSeen() {
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE - 1);
        // A non-zero value is set here so that the test can show the splash resets it to 0 on
        // start.
        AppPrefs.setPersistentTime(42);
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals("no channel logo: its space is kept", View.INVISIBLE, splash.findViewById(R.id.channel_defined_logo).getVisibility());
        assertEquals(0, AppPrefs.getPersistentTime());

        // At 700 nothing has started yet; the next 100 cross the splash's delay.
        advance(700);
        assertNull(shadowOf(app).peekNextStartedActivity());
        advance(100);
        assertTrue(next() instanceof GuideActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensTheMainScreenOnceThisVersionsGuideWasSeen() {
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        // Built by hand with the launcher intent, so that the controller can pause and resume the
        // splash in the middle of its delay.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // paused and resumed before it moves on (the screen turned off and on): the main screen opens once
        advance(400);
        splash.pause().resume();
        // 400 plus 800 passes the delay even if the resume restarted it, and the assertions below
        // still find only one main screen.
        advance(800);
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("flag_show_popup", false));
        assertTrue(next() instanceof MainActivity);
        // The main screen's permission request is also recorded as a started activity, so it is
        // taken before checking that nothing else started.
        assertEquals("the main screen's own request", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull("the main screen opens once", shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void guidePagesToTheStartButtonThatStoresTheVersionAndOpensTheMainScreen() {
        launch();
        advance(800);
        GuideActivity guide = next();
        ViewPager pager = guide.findViewById(R.id.pager);
        ViewGroup indicator = guide.findViewById(R.id.indicator);
        assertEquals(4, indicator.getChildCount());
        View start = null;
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle();
            // Each page is a fragment found by its tag, pager:<pager id>:<page>; idle first lets
            // the pager attach it.
            start = guide.getFragmentManager().findFragmentByTag("pager:" + R.id.pager + ":" + page).getView().findViewById(R.id.start);
            assertEquals("start button on page " + page, page == 3 ? View.VISIBLE : View.INVISIBLE, start.getVisibility());
            // Every dot is built from the same drawable, whichever page is current.
            assertEquals("dot of page " + page, R.drawable.indicator_radius, shadowOf(indicator.getChildAt(page).getBackground()).getCreatedFromResId());
        }
        // start still holds page 3's button from the last pass of the loop.
        start.performClick();
        assertEquals(AppConfig.VERSION_CODE, AppPrefs.getGuideVersion());
        assertTrue(guide.isFinishing());
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("flag_show_popup", false));
        assertTrue(next() instanceof MainActivity);
    }
}
