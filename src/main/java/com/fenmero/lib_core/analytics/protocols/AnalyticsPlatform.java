/*
 * Defines what an analytics backend must provide: a log level, event tracking and page-view
 * tracking. The four lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.fenmero.lib_core.analytics.protocols;

import unnamed.AnalyticsEvent;
import unnamed.PageViewEvent;

/**
 * This is abstract class, describes what to do when analytics platform receives event
 */

public abstract class AnalyticsPlatform {

    public void onStart(Object activity){}

    public void onStop(Object activity){}

    public void onResume(Object activity){}

    public void onPause(Object activity){}

    public abstract void setLogLevel(AnaLogLevel logLevel);

    public abstract void trackEvent(AnalyticsEvent event);

    public abstract void trackPageView(PageViewEvent event);

    public enum AnaLogLevel{
        /**
         * Values rise with severity from VERBOSE at 0 to ERROR at 3. NONE stands apart at -1.
         */
        VERBOSE(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        NONE(-1);

        public int value;

        AnaLogLevel(int value) {
            this.value = value;
        }
    }

}
