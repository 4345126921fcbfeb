/*
 * Caches one PromotionItem fetched from GlobalService and keeps the popup-count preferences in
 * step with it. getInstance lazily builds the single instance from the application context.
 * requestInfo first hands any cached item to onResult, then always starts a fresh fetch. That
 * fetch's handleResult replaces the cache, resets the current pop count when the promotion name
 * changes, records the new name and calls onUpdated. A failed fetch reaches onError with code -1.
 * getInfo returns whatever the last successful fetch stored, or null before the first one.
 */
package unnamed;

import android.content.Context;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.api.service.GlobalService;

/**
 * 应用信息管理器
 */
public class AppInfoManager {

    /**
     * Written by the subscriber's handleResult and read by requestInfo and getInfo; null until the
     * first successful response, so the first requestInfo gets only onUpdated or onError.
     */
    private PromotionItem config;
    private static AppInfoManager instance;
    private Context appContext;

    public static AppInfoManager getInstance() {
        // The whole check-and-create runs under the class lock, so concurrent first calls build
        // only one instance.
        synchronized (AppInfoManager.class) {
            if (instance == null) {
                instance = new AppInfoManager(GeziApplicationLike.getAppContext());
            }
        }
        return instance;
    }

    private AppInfoManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isAvailable(PromotionItem item) {
        // && binds tighter than ||, so this reads isActive || (isAlive && hasGold): an inactive
        // item qualifies only when it is both alive and has gold.
        return item != null && (item.isActive || item.isAlive && item.hasGold);
    }

    public void requestInfo(final InfoCallback callback) {
        if (callback != null && config != null) {
            callback.onResult(config);
        }
        RetrofitClient.createServiceWithResult(GlobalService.class)
            .rxGetActivity()
            .subscribe(new ResponseSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((ApiResponse) o);
                }

                @Override
                public void onCompleted() {
                    GSLog.warn("complete");
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }

                public void handleResult(ApiResponse<PromotionItem> result) {
                    GSLog.debug("result", "code:" + result.code + ", msg:" + result.msg);
                    // An active promotion stores its times as the maximum pop count; an inactive
                    // one stores -1.
                    AppPrefs.setMaxActivityPopCount(result.data.isActive ? result.data.times : -1);
                    config = result.data;
                    GSLog.warn("count" + config.times);
                    GSLog.warn("img"+ config.img);

                    String lastActiveName = AppPrefs.getLastActiveName();

                    // The counter resets only when a previous name was stored and differs from the
                    // new one, so the very first response leaves the existing count unchanged.
                    if (lastActiveName != null && !result.data.name.equals(lastActiveName)) {
                        AppPrefs.setCurrentActivityPopCount(0);
                    }
                    AppPrefs.setLastActiveName(result.data.name);

                    if (callback != null) {
                        callback.onUpdated(result.data);
                    }
                }
            });
    }

    public PromotionItem getInfo() {
        return config;
    }

    public interface InfoCallback {

        void onResult(PromotionItem configuration);

        void onUpdated(PromotionItem config);

        void onError(int code, String msg);
    }
}
