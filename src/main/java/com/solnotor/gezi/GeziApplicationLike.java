/*
 * Application delegate that the patch loader creates and drives through the platform callbacks.
 * When the base context attaches, it installs multidex and configures and installs the patch
 * framework. In onCreate, only in the main process, it registers activity lifecycle tracking and
 * starts core services. Those services are a bound service client, action names, an analytics
 * platform fed with channel, version, package and user id, and either Stetho in debuggable builds
 * or crash reporting otherwise. getAppContext wraps the base application context once and caches
 * the wrapper in a static field, so every later caller shares it.
 */
package com.solnotor.gezi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.stetho.Stetho;
import com.mitato.lib_core.base.BaseApplicationLike;
import com.solnotor.gezi.tools.Keystore;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import unnamed.ActionNames;
import unnamed.ActivityMonitor;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.Analytics;
import unnamed.ChannelHelper;
import android.support.multidex.MultiDex;
import unnamed.CoreServiceClient;
import unnamed.GoogleAnalyticsPlatform;
import unnamed.InflaterContextWrapper;
import unnamed.PatchLogger;
import unnamed.TinkerManager;
import unnamed.WindowStyler;

public class GeziApplicationLike extends BaseApplicationLike {
    /**
     * Filled on the first getAppContext call and reused afterwards.
     */
    private static Context mGZContext;

    public GeziApplicationLike(Application application,
                               int tinkerFlags,
                               boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime,
                               long applicationStartMillisTime,
                               Intent tinkerResultIntent) {
        // All launch values go to the base class unchanged.
        super(
            application
                , tinkerFlags
                , tinkerLoadVerifyFlag
                , applicationStartElapsedTime
                , applicationStartMillisTime
                , tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Runs first in this callback so classes outside the primary dex can load before the patch
        // setup below touches them.
        MultiDex.install(base);
        base.getApplicationContext();
        // The delegate, crash handler, auto-clean and logger are all set up before installTinker,
        // which is the last step here.
        TinkerManager.setApplicationLike(this);
        TinkerManager.installUncaughtHandler();
        TinkerManager.setAutoCleanEnabled(true);
        TinkerInstaller.setLogIml(new PatchLogger());
        TinkerManager.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once in each process of the app, so this check keeps activity tracking and
        // service binding in the main process only.
        if (WindowStyler.isMainProcess(getAppContext())) {
            registerActivityLifecycleCallbacks(ActivityMonitor.getInstance());
            initCoreServices();
        }
    }

    /**
     * Created and bound in initCoreServices, then held for the life of this delegate.
     */
    private CoreServiceClient mCoreServiceProxy;

    private void initCoreServices() {
        Context context = getAppContext();
        mCoreServiceProxy = new CoreServiceClient();
        mCoreServiceProxy.bindService(context);

        ActionNames.init(context);

        String channel = ChannelHelper.getInstance().getChannel();
        // The tracker id is read from Keystore by key; the other fields come from the channel,
        // build config and stored user id.
        Analytics.register(new GoogleAnalyticsPlatform( Keystore.obtainStoredContent("google_analytics_tracker_id")
                                                      , channel
                                                      , AppConfig.VERSION_NAME
                                                      , AppConfig.PACKAGE_NAME
                                                      , AppPrefs.getUserId()));

        // Stetho 调试工具
        if (WindowStyler.isDebuggable(context)) {
            // Stetho is set up only when the app is debuggable; otherwise Bugly crash reporting
            // starts, with its debug flag passed as false.
            Stetho.initialize(
                    Stetho.newInitializerBuilder(context)
                            .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                            .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(context))
                            .build());
        } else {
            // bugly 日志上传工具
            CrashReport.initCrashReport(getAppContext(), Keystore.obtainStoredContent("bugly_app_id"), false);
        }
    }

    /**
     * This static method hides the base-class one, so the calls inside this class get the wrapped
     * context rather than the raw one.
     */
    public static Context getAppContext() {
        if (mGZContext == null) {
            Context cxt = BaseApplicationLike.getAppContext();
            mGZContext = new InflaterContextWrapper(cxt);
        }
        return mGZContext;
    }
}
