/*
 * Base for the app's Tinker ApplicationLike. It stores itself in a static field once its base
 * context is attached and runs CoreInitializer in onCreate. Its static getters read that field, so
 * they work only after attachment.
 */
package com.mitato.lib_core.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import unnamed.CoreInitializer;

public abstract class BaseApplicationLike extends DefaultApplicationLike {

    private static ApplicationLike sApplicationLike = null;

    public BaseApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Set before onCreate runs, so CoreInitializer and any caller of the static getters can
        // reach the application from then on.
        sApplicationLike = this;
    }

    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallback) {
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreInitializer.init(getAppContext());
    }

    /**
     * Throws NullPointerException if called before onBaseContextAttached has set sApplicationLike.
     */
    public static Context getAppContext() {
        return sApplicationLike.getApplication();
    }

    public static ApplicationLike getApplicationLike() {
        return sApplicationLike;
    }
}
