/*
 * Checks the main screen's three tabs (home, optional and assets), each a fragment tagged with its
 * index, with the assets tab behind a login. The tests also cover restoring the tab after
 * recreation, PageRouter's routes into an already running main screen, the first back press and
 * the five-tap gesture on the tab bar. main reaches the screen the way the app does, and tab finds
 * a tab's fragment. assertShown checks that exactly one tab is both visible and selected.
 */
package com.solnotor.gezi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.fragments.LoginFragment;
import com.solnotor.gezi.ui.fragments.OptionalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionNames;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.HomeFragment;
import unnamed.PageRouter;
import unnamed.PropertyFragment;

/** Jobs 4 to 7: the main screen's three tabs, the routes into it, back to exit and the debug tap gesture. */
public class MainScreenTest extends AppTest {
    /**
     * Tab buttons in tab index order; assertShown pairs TABS[i] with the fragment tagged i.
     */
    private static final int[] TABS = {R.id.ll_home_page, R.id.ll_discover, R.id.ll_assets};

    @Test
    public void tabsSwitchAndTheAssetsTabAsksForLoginFirst() {
        // Registered on the server but not logged in, so the assets tab must ask for a login
        // first.
        register("13800000001", "abc123");
        MainActivity main = main();
        assertTrue(tab(main, 0) instanceof HomeFragment);
        main.findViewById(R.id.ll_discover).performClick();
        idle();
        assertShown(main, 1);
        assertTrue(tab(main, 1) instanceof OptionalFragment);

        main.findViewById(R.id.rl_assets).performClick();
        idle();
        LoginFragment login = (LoginFragment) main.getFragmentManager().findFragmentByTag("login");
        assertTrue(login.getDialog().isShowing());
        // While the login dialog is up, the optional tab stays shown.
        assertShown(main, 1);
        ((TextView) login.getDialog().findViewById(R.id.et_phone_number)).setText("13800000001");
        ((TextView) login.getDialog().findViewById(R.id.enter_password)).setText("abc123");
        login.getDialog().findViewById(R.id.btn_login).performClick();
        // The assets fragment exists only once the login has finished and the tab has switched.
        await("the login", () -> tab(main, 2) != null);
        assertShown(main, 2);
        assertTrue(tab(main, 2) instanceof PropertyFragment);
    }

    @Test
    public void savedTabIsRestoredButTheAssetsTabOnlyWhileLoggedIn() {
        // Built directly, with no splash, so that the activity can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ll_discover).performClick();
        // recreate returns the new instance, which restores the optional tab from its saved state.
        assertShown(controller.recreate().get(), 1);

        register("13800000001", "abc123");
        login("13800000001", "abc123");
        controller.get().findViewById(R.id.rl_assets).performClick();
        assertShown(controller.recreate().get(), 2);
        // Clearing the prefs ends the session, so the saved assets tab falls back to home.
        AppPrefs.clearAll();
        assertShown(controller.recreate().get(), 0);
    }

    @Test
    public void pageRouterRoutesReachTheRunningMainScreen() {
        register("13800000001", "abc123");
        login("13800000001", "abc123");
        MainActivity main = main();
        PageRouter.openMainTab(main, 2);
        // The route's intent reaches the running instance: next hands back the same activity, not
        // a new screen.
        assertSame(main, next());
        assertShown(main, 2);
        PageRouter.openHomeTabWithReload(app, 5, false);
        next();
        assertShown(main, 0);
        // Tab 5 shows home and removes the assets fragment entirely, rather than just hiding it.
        assertNull("tab 5 drops the assets page", tab(main, 2));

        PageRouter.openHomeToLogin(app);
        next();
        idle();
        LoginFragment login = (LoginFragment) main.getFragmentManager().findFragmentByTag("login");
        // The login route opens the dialog in login mode and the register route below opens it in
        // register mode; the button's text tells them apart.
        assertEquals("登录", ((TextView) login.getDialog().findViewById(R.id.btn_login)).getText().toString());
        PageRouter.openMainTab(main, 1);
        next();
        idle();
        assertFalse("changing tab closes the login dialog", login.isAdded());
        assertShown(main, 1);
        PageRouter.openHomeToRegister(app);
        next();
        idle();
        login = (LoginFragment) main.getFragmentManager().findFragmentByTag("login");
        assertEquals("注册", ((TextView) login.getDialog().findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void firstBackOnlyWarns() {
        MainActivity main = main();
        main.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void fiveQuickReleasesOnTheTabBarOpenAnotherMainScreenInADebugBuild() {
        MainActivity main = main();
        // Otherwise the main screen's permission request would be taken as the tap's result.
        shadowOf(app).clearNextStartedActivities(); // the permission request
        View bar = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < 4; i++) {
            tap(bar);
        }
        // Four releases start nothing; the fifth starts the main action.
        assertNull(shadowOf(app).peekNextStartedActivity());
        tap(bar);
        assertEquals(ActionNames.actionMain, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** The main screen as the app reaches it: launcher, splash, then main (the guide already seen). */
    private MainActivity main() {
        // With the guide version already seen, the splash goes to main; 800 passes the splash's
        // delay.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        advance(800);
        return next();
    }

    private static Fragment tab(MainActivity main, int index) {
        return main.getFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    private static void assertShown(MainActivity main, int shown) {
        // idle runs first, so that pending fragment transactions and clicks are applied before the
        // checks.
        idle();
        for (int index = 0; index < 3; index++) {
            // A tab that was never created counts as not shown.
            assertEquals("tab " + index + " shown", index == shown, tab(main, index) != null && tab(main, index).isVisible());
            assertEquals("tab " + index + " selected", index == shown, main.findViewById(TABS[index]).isSelected());
        }
    }
}
