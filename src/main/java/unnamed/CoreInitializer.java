/*
 * Must run before anything reads AppPrefs, since ActionNames holds the provider authority those
 * reads need.
 */
package unnamed;

import android.content.Context;

/**
 * Start-up work of the core that every process of the app needs, run from
 * BaseApplicationLike.onCreate. The preference store (AppPrefs over MultiProcessSharedPreferences)
 * is used from any process and needs its provider authority, which ActionNames reads from the
 * resources.
 */
public class CoreInitializer {

    public static void init(Context context) {
        ActionNames.init(context);
    }
}
