package unnamed;

import android.content.SharedPreferences;

import com.mitato.lib_core.base.BaseApplicationLike;

/**
 * Plain, unencrypted "setting.xml" preferences in mode 0, opened lazily on the first
 * getPreferences() call.
 */
public class SettingPreferences {

    public static SharedPreferences getPreferences() {
        return Holder.PREFERENCES;
    }


    static class Holder {
        private static final SharedPreferences PREFERENCES = BaseApplicationLike.getAppContext()
                .getSharedPreferences("setting.xml", 0);
    }
}
