package unnamed;

import java.util.Map;

/**
 * Static shortcuts over the encrypted SecurePreferences store, keyed by plain string names.
 */
public class PreferencesUtil {

    public static void remove2(String k) {
        SecurePreferences.getInstance().edit().remove(k).commit();
    }

    public static Map<String, ?> getAll2() {
        return SecurePreferences.getInstance().getAll();
    }

}
