/*
 * These tests open the main screen through main() and drive the home page's WebViewClient
 * callbacks by hand through Robolectric's ShadowWebView, since no real page loads. They check the
 * URL that loads, the gs_session cookie, where the search and profile buttons lead, that a pull or
 * a new login reloads the page, the no-network tip, and which links leave the web view. Reload
 * counts add up within a test, so the order of steps matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.ui.activities.MainActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 29: the home tab shows the server's home page in a web view, with its search box, profile button and reloads. */
public class HomeFragmentTest extends AppTest {

    @Test
    public void homePageLoadsWithTheSessionAndReloadsOnPullAndLogin() {
        // Registering and logging in first puts a session cookie in CookieManager for SERVER
        // before the page loads.
        register("13800000001", "abc123");
        login("13800000001", "abc123");
        MainActivity main = main();
        WebView page = main.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(page);
        assertEquals(SERVER + "/general/wx_index_plus", web.getLastLoadedUrl());
        String session = CookieManager.getInstance().getCookie(SERVER);
        assertTrue(session.startsWith("gs_session="));

        main.findViewById(R.id.title_search_layout).performClick();
        // Tapping the search box starts FundSearchActivity, and the profile button starts an
        // intent with actionSetting.
        assertEquals(FundSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.profile_button).performClick();
        assertEquals(ActionNames.actionSetting, shadowOf(main).getNextStartedActivity().getAction());

        SwipeRefreshLayout pullLayout = main.findViewById(R.id.web_container);
        pull(pullLayout);
        // One pull gives exactly one reload.
        assertEquals(1, web.getReloadInvocations());
        // A page start is the signal that stops the pull spinner.
        web.getWebViewClient().onPageStarted(page, SERVER + "/general/wx_index_plus", null);
        idle();
        assertFalse(pullLayout.isRefreshing());

        // After clearing the prefs and logging in again, the page reloads a second time and the
        // session cookie is a new gs_session value.
        AppPrefs.clearAll(); // logged out
        login("13800000001", "abc123");
        idle();
        assertEquals(2, web.getReloadInvocations());
        assertNotEquals(session, CookieManager.getInstance().getCookie(SERVER));
        assertTrue(CookieManager.getInstance().getCookie(SERVER).startsWith("gs_session="));
    }

    @Test
    public void loadErrorShowsTheNoNetworkTipUntilAPageStarts() {
        MainActivity main = main();
        WebView page = main.findViewById(R.id.web_view);
        View tip = main.findViewById(R.id.rl_tip_no_network);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // an image of the page failing to load is no error of the page
        shadowOf(page).getWebViewClient().onReceivedError(page, request(SERVER + "/static/logo.png", false), error);
        idle();
        assertEquals(View.GONE, tip.getVisibility());
        // The same error on a main-frame request for the home page shows the tip and hides the web
        // view.
        shadowOf(page).getWebViewClient().onReceivedError(page, request(SERVER + "/general/wx_index_plus"), error);
        idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // The check-network button opens the system settings screen, and tapping the tip itself
        // reloads the page.
        main.findViewById(R.id.check_network).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        tip.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).getWebViewClient().onPageStarted(page, SERVER + "/general/wx_index_plus", null);
        idle();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void otherWebLinksOpenAsWebPages() {
        MainActivity main = main();
        WebView page = main.findViewById(R.id.web_view);
        // Earlier starts are cleared so the null check below only sees what these link calls
        // start.
        shadowOf(app).clearNextStartedActivities();
        // false means the web view loads the URL itself. The home page and a URL with no scheme
        // both stay inside the web view.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(SERVER + "/general/wx_index_plus")));
        assertFalse("no scheme", shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("fund/160011")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Any other server path is taken over (true) and opened in a new screen with
        // actionWebBrowse.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(SERVER + "/fund/160011")));
        assertEquals(ActionNames.actionWebBrowse, shadowOf(app).getNextStartedActivity().getAction());
    }

    private MainActivity main() {
        // Marks the guide as seen for the current version, then launches and lets 800 ms pass
        // before next() returns the main screen.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        advance(800);
        return next();
    }

    /** A finger drags the page down from its top and lets go; the spinner's animation (Robolectric runs none) ends. */
    private static void pull(SwipeRefreshLayout view) {
        // Each obtain call gives downTime, eventTime, action, x, y and metaState. The finger goes
        // down at y 10 and moves in 20 px steps to 600 (30 moves), far enough to trigger a
        // refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(view.isRefreshing());
        // mRefreshListener is a private field of the support SwipeRefreshLayout, read by name.
        // Ending its animation is what calls the layout's refresh listener and so reloads the
        // page.
        ReflectionHelpers.<Animation.AnimationListener>getField(view, "mRefreshListener").onAnimationEnd(null);
        idle();
    }

    /**
     * A main-frame request unless stated otherwise.
     */
    private static WebResourceRequest request(final String url) {
        return request(url, true);
    }

    /**
     * Only the URL and the main-frame flag vary. The method is always GET, with no headers, no
     * redirect and a user gesture.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
