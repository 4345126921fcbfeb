/*
 * Hooks views' accessibility events and hands each event type to at most one registered handler
 * before passing the event on to the default delegate. getInstance lazily builds one shared
 * delegate and registers a click reporter for TYPE_VIEW_CLICKED. On each click the reporter picks
 * a label from a String description tag, a TextView's text or the content description. It pairs
 * that label with Analytics.getCurrentPage() and tracks a reused click event. Reporting for a
 * single view is turned off by setStatisticEnabled(view, false).
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;

/**
 * 监听AccessibilityEvent，进行统计上报
 */
public class AccessibilityStatDelegate extends View.AccessibilityDelegate {
    /**
     * Keyed by accessibility event type. A second registration for the same type replaces the
     * first handler.
     */
    private SparseArray<EventHandler> handlers = new SparseArray<EventHandler>();
    private static AccessibilityStatDelegate instance = null;
    /**
     * Locking on the class means concurrent first calls create the instance and register the click
     * reporter only once. Every later call returns that same object.
     */
    public static AccessibilityStatDelegate getInstance() {
        synchronized (AccessibilityStatDelegate.class) {
            if (instance == null) {
                instance = new AccessibilityStatDelegate();
                instance.registerHandler(AccessibilityEvent.TYPE_VIEW_CLICKED,
                        new ClickReporter());
            }
        }
        return instance;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        GSLog.debug("receivedAccessibilityEvent", "host:" + host.getClass().getName() + ", type:" + AccessibilityEvent.eventTypeToString((eventType)));
        // Event types without a registered handler skip straight to the default delegate. When a
        // handler exists, it runs before the event is passed on.
        EventHandler handler = handlers.get(eventType);
        if (handler != null) {
            handler.handle(host);
        }
        super.sendAccessibilityEvent(host, eventType);
    }

    /**
     * Null handlers are ignored, so this method cannot remove a registration.
     */
    public void registerHandler(int type, EventHandler handler) {
        if (handler != null) {
            handlers.put(type , handler);
        }
    }

    public interface EventHandler {
        void handle(final View host);
    }

    /**
     * handle treats a missing tag as enabled, so a view is reported unless this was called with
     * false.
     */
    public static void setStatisticEnabled(View view, boolean isEnabled) {
        if (view != null) {
            view.setTag(R.id.statistic_enable_key, isEnabled);
        }
    }

    public static class ClickReporter implements EventHandler {
        /**
         * A single event object is shared by every ClickReporter and reused for each click. Its
         * category and label are overwritten every time, so it holds no per-click state.
         */
        static AnalyticsEvent sharedEvent = null;
        @Override
        public void handle(View host) {
            GSLog.debug("host:" + host.getClass().getName(), "clicked");
            // A view that was never tagged counts as enabled. A tag that is present is cast to
            // Boolean.
            final boolean isEnabled = (host.getTag(R.id.statistic_enable_key) == null ||
                    (Boolean) host.getTag(R.id.statistic_enable_key));
            // A disabled view still goes through the lookup and logging below when
            // WindowStyler.isDebuggable returns true. It is never tracked, because of the
            // isEnabled check further down.
            if (!isEnabled && !WindowStyler.isDebuggable(GeziApplicationLike.getAppContext())) return;
            Object tag = host.getTag(R.id.statistic_descrption_key);
            // A String description tag is kept unchanged as the label, which is why this branch is
            // empty.
            if (tag != null && tag instanceof String) {

            } else if (host instanceof TextView) {
                CharSequence charTag = ((TextView) host).getText();
                // If the text is null, the editable text is tried next.
                if (charTag == null) {
                    charTag = ((TextView) host).getEditableText();
                }
                tag = charTag == null ? null : charTag.toString();
            } else {
                CharSequence charTag = host.getContentDescription();
                tag = charTag == null ? null : charTag.toString();
            }
            String screen = Analytics.getCurrentPage();
            GSLog.debug("host:" + host.getClass().getName(), "screen:" + screen);
            // Clicks whose tag is not a String produce no event: for example a TextView with null
            // text, or a view with no content description.
            if (tag != null && tag instanceof String) {
                GSLog.debug("get tag", "host:" + host.getClass().getName() + ", tag:" + tag.toString());
                // Created lazily on the first labelled click and reused after that.
                if (sharedEvent == null) {
                    sharedEvent = AnalyticsEvent.createClickEvent(null, null);
                }
                sharedEvent.category = screen;
                sharedEvent.label = (String) tag;
                GSLog.debug("event", sharedEvent.toString());
                if (isEnabled) {
                    Analytics.track(sharedEvent);
                }
            }
        }
    }
}
