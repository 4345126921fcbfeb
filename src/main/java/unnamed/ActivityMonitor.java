/*
 * Logs each activity lifecycle event, counts activities between resume and pause, and decides when
 * to show the gesture lock page. A pause stores System.nanoTime() in AppPrefs when recording is
 * allowed for that activity. A later resume of a LoadingBarActivity that allows it compares the
 * current time with that stored time. For a logged-in user with a gesture password, it opens the
 * gesture page once more than three minutes have passed. One shared instance comes from a holder
 * class.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenmero.lib_core.GSLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Raised on each resume and lowered on each pause; hasResumedActivities reads it as foreground
     * presence.
     */
    private AtomicInteger resumedCount = new AtomicInteger(0);

    public static ActivityMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ActivityMonitor() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        GSLog.info("activity created : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        GSLog.info("activity started : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        GSLog.info("activity resumed : " + activity.getClass().getSimpleName());
        boolean loadingBarAllowed = activity instanceof LoadingBarActivity && ((LoadingBarActivity) activity).isLoadingBarAllowed();
        // Checked before the count rises; the time read here was written by an earlier pause.
        if (shouldLock() && loadingBarAllowed) {
            PageRouter.openGesturePage(activity, null);
        }
        resumedCount.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        GSLog.info("activity paused : " + activity.getClass().getSimpleName());
        resumedCount.decrementAndGet();
        // Activities that are not LoadingBarActivity always record the time; LoadingBarActivity
        // ones record it only with statistics enabled.
        boolean recordAllowed = !(activity instanceof LoadingBarActivity) || ((LoadingBarActivity) activity).isStatisticsEnabled();
        if (recordAllowed) {
            recordBackgroundTime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        GSLog.info("activity stopped : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        GSLog.info("activity save instance state : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        GSLog.info("activity destroyed : " + activity.getClass().getSimpleName() + ", resumed activities count " + resumedCount.get());
    }

    private void recordBackgroundTime() {
        AppPrefs.setPersistentTime(System.nanoTime());
    }

    private boolean shouldLock() {
        // Must be login firstly.
        boolean result;
        if (AppPrefs.isLoggedIn() && AppPrefs.hasGesturePassword()) {
            long lastTime = AppPrefs.getPersistentTime();
            long startTime = System.nanoTime();
            long resultTime = startTime - lastTime;

            final long LOCK_TIME = 3 * 60 * (1000 * 1000 * 1000l);

            GSLog.info("Lock", "lastTime:" + lastTime + " startTime:" + startTime + " resultTime:" + resultTime + "  LOCK_TIME:" + LOCK_TIME);

            // The gap is absolute and in nanoseconds: a pause 200 s ago gives 2.0e11, which is
            // above 1.8e11 (three minutes), so the page locks.
            if (LOCK_TIME < Math.abs(resultTime)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public boolean hasResumedActivities() {
        return resumedCount.get() > 0;
    }

    /**
     * The JVM builds INSTANCE once, on the first getInstance call.
     */
    static class InstanceHolder {
        private static final ActivityMonitor INSTANCE = new ActivityMonitor();
    }
}
