/*
 * EnsuranceActivity stands in for any LoadingBarActivity subclass. The tests check its title bar
 * and content container, the loading dialog that WindowStyler's showLoading and hideLoading calls
 * switch, and runWithPermissions. The show and hide requests are only handled once the main looper
 * runs, which is why each one is followed by idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.glory.EnsuranceActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The base screen: a titled page opens with its title and content; loading bar and permission-gated work follow their rules. */
public class LoadingBarActivityTest extends com.solnotor.gezi.AppTest {

    @Test
    public void titledPageShowsItsTitleAndContent() {
        EnsuranceActivity activity = Robolectric.setupActivity(EnsuranceActivity.class);
        ViewGroup nav = (ViewGroup) activity.findViewById(R.id.nav_layout);
        String title = null;
        // The title is taken from the nav bar's child TextViews other than the back button. If
        // there are several, the last one wins.
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i) instanceof TextView && nav.getChildAt(i).getId() != R.id.back_button) {
                title = ((TextView) nav.getChildAt(i)).getText().toString();
            }
        }
        assertEquals("安全保障", title);
        // the page's own layout sits in the content container, below the title bar
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_container);
        assertTrue(content.findViewById(R.id.recycler_view) instanceof RecyclerView);
    }

    @Test
    public void loadingBarFollowsBroadcastsOnlyWhileResumed() {
        ActivityController<EnsuranceActivity> controller = Robolectric.buildActivity(EnsuranceActivity.class).setup();
        LoadingBarActivity activity = controller.get();
        Application app = activity.getApplication();

        WindowStyler.showLoading(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.loadingDialog.isShowing());
        // the wave laid out with no height yet (it sizes its image from width over height)
        activity.loadingDialog.findViewById(R.id.loading_bar).layout(0, 0, 144, 0);
        WindowStyler.hideLoading(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loadingDialog.isShowing());

        // A show request that arrives while the screen is paused is dropped, and resuming does not
        // show the dialog late.
        controller.pause();
        WindowStyler.showLoading(app);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void permissionGatedWorkRunsOnceGranted() {
        EnsuranceActivity activity = Robolectric.setupActivity(EnsuranceActivity.class);
        final AtomicInteger runs = new AtomicInteger();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        String[] permission = {"android.permission.READ_PHONE_STATE"};
        // The same request code is used in the request and in every answer. With false, the work
        // waits for a grant answer.
        activity.runWithPermissions(129, false, work);
        activity.onRequestPermissionsResult(129, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, runs.get());
        // Two grants in a row still run the work only once, so the pending work is gone after its
        // first run.
        activity.onRequestPermissionsResult(129, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(129, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs.get());
        // With true the work runs at once, which brings the count to 2.
        activity.runWithPermissions(129, true, work);
        assertEquals(2, runs.get());
    }
}
