package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitato.lib_core.base.BaseApplicationLike;

/**
 * Plain, unencrypted "setting.xml" preferences in private mode, opened lazily on the first
 * getPreferences() call.
 */
public class SettingPreferences {

    public static SharedPreferences getPreferences() {
        return Holder.PREFERENCES;
    }


    static class Holder {
        private static final SharedPreferences PREFERENCES = BaseApplicationLike.getAppContext()
                .getSharedPreferences("setting.xml", Context.MODE_PRIVATE);
    }
}
