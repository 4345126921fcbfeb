package com.solnotor.gezi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.facebook.stetho.Stetho;
import com.mitato.lib_core.base.BaseApplicationLike;
import com.solnotor.gezi.tools.Keystore;
import com.tencent.bugly.crashreport.CrashReport;

import unnamed.ActionNames;
import unnamed.ActivityMonitor;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.Analytics;
import unnamed.ChannelHelper;
import unnamed.ContextInstaller;
import unnamed.CoreServiceClient;
import unnamed.GoogleAnalyticsPlatform;
import unnamed.InflaterContextWrapper;
import unnamed.PatchLogRegistry;
import unnamed.PatchLogger;
import unnamed.TinkerManager;
import unnamed.WindowStyler;

/**
 * Application delegate that Tinker loads; holds the app's startup work.
 */
public class GeziApplicationLike extends BaseApplicationLike {
    private static Context mGZContext;

    public GeziApplicationLike(Application application,
                               int tinkerFlags,
                               boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime,
                               long applicationStartMillisTime,
                               Intent tinkerResultIntent,
                               Resources[] resources,
                               ClassLoader[] classLoader,
                               AssetManager[] assetManager) {
        super(
            application
                , tinkerFlags
                , tinkerLoadVerifyFlag
                , applicationStartElapsedTime
                , applicationStartMillisTime
                , tinkerResultIntent
                , resources
                , classLoader
                , assetManager);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // The base class runs first, then context setup, then patch setup in the order below.
        super.onBaseContextAttached(base);
        ContextInstaller.install(base);
        base.getApplicationContext();
        TinkerManager.setApplicationLike(this);
        TinkerManager.initialize();
        TinkerManager.setEnabled(true);
        // The patch logger is set before install runs, so install sees it.
        PatchLogRegistry.setLogger(new PatchLogger());
        TinkerManager.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the main process registers lifecycle callbacks and starts core services; other
        // processes of the app skip both.
        if (WindowStyler.isMainProcess(getAppContext())) {
            registerActivityLifecycleCallbacks(ActivityMonitor.getInstance());
            initCoreServices();
        }
    }

    private CoreServiceClient mCoreServiceProxy;

    private void initCoreServices() {
        Context context = getAppContext();
        mCoreServiceProxy = new CoreServiceClient();
        mCoreServiceProxy.bindService(context);

        ActionNames.init(context);

        String channel = ChannelHelper.getInstance().getChannel();
        // The tracker id comes from Keystore; channel and client id are read when this runs.
        Analytics.register(new GoogleAnalyticsPlatform( Keystore.get("google_analytics_tracker_id")
                                                      , channel
                                                      , AppConfig.VERSION_NAME
                                                      , AppConfig.PACKAGE_NAME
                                                      , AppPrefs.getUserId()));

        // Stetho 调试工具
        if (WindowStyler.isDebuggable(context)) {
            // Debuggable builds get Stetho and no crash reporting; other builds get Bugly only,
            // never both.
            Stetho.a(
                    Stetho.a(context)
                            .a(Stetho.b(context))
                            .a(Stetho.c(context))
                            .a());
        } else {
            // bugly 日志上传工具
            CrashReport.initCrashReport(getAppContext(), Keystore.get("bugly_app_id"), false);
        }
    }

    /**
     * Built on the first call and reused, so every caller gets the same InflaterContextWrapper
     * around the base app context.
     */
    public static Context getAppContext() {
        if (mGZContext == null) {
            Context cxt = BaseApplicationLike.getAppContext();
            mGZContext = new InflaterContextWrapper(cxt);
        }
        return mGZContext;
    }
}
