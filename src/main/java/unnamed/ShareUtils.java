/*
 * Keeps one process-wide registry of share platforms keyed by an id computed from each platform's
 * class name. Platforms are registered once, initialized lazily the first time they are looked up,
 * and handed out either by class or by walking all of them with a filter.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

/**
 * 分享帮助类，管理SharePlatform的注册、查找和分发。
 */
public class ShareUtils {

    private static ShareUtils instance;
    private SparseArray<PlatformHolder> platforms = new SparseArray<PlatformHolder>();

    private ShareUtils(Context context) {

    }

    public static ShareUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static <T extends SharePlatform> T getPlatform(Context context, Class<T> platformClass) {
        // With nothing registered under that class's id, a new NullPlatform is returned instead of
        // null, so callers always get an object to share through.
        SharePlatform platform = ShareUtils.getInstance(context).findPlatform(platformId(platformClass));
        if (platform == null) {
            return (T) new NullPlatform();
        }
        return (T) platform;
    }

    private SharePlatform findPlatform(int id) {
        PlatformHolder platformHolder = platforms.get(id);
        SharePlatform platform = null;
        if (platformHolder != null) {
            // initialize runs at most once per holder; the holder is marked initialized whatever
            // initialize returns.
            if (!platformHolder.initialized) {
                platformHolder.platform.initialize();
                platformHolder.initialized = true;
            }
            platform = platformHolder.platform;
        }
        return platform;
    }

    public void forEachPlatform(PlatformFilter filter) {
        final int size = this.platforms.size();
        for (int i = 0; i < size; i++) {
            int key = this.platforms.keyAt(i);
            SharePlatform platform = findPlatform(key);
            if (platform != null) {
                // The walk stops at the first platform the filter accepts; every platform visited
                // on the way gets initialized by findPlatform.
                if (filter.accept(platform)) {
                    break;
                }
            }
        }
    }

    public boolean registerPlatform(SharePlatform platform) {
        boolean registered = false;
        // Registration is by runtime class, so a second instance of the same class is refused and
        // false returned, while a subclass gets its own id.
        if (platform != null && this.platforms.get(platformId(platform.getClass())) == null) {
            this.platforms.put(platformId(platform.getClass()), new PlatformHolder(platform));
            registered = true;
        }
        return registered;
    }

    public static int platformId(Class<? extends SharePlatform> platformClass) {
        return platformClass.getName().hashCode();
    }

    public interface PlatformFilter {
        boolean accept(SharePlatform platform);
    }

    class PlatformHolder {
        SharePlatform platform;
        boolean initialized;

        PlatformHolder(SharePlatform platform) {
            this.platform = platform;
            this.initialized = false;
        }
    }

}
