/*
 * Static shortcuts for removing a key from, or reading every entry of, the shared
 * SecurePreferences instance.
 */
package unnamed;

import java.util.Map;

public class PreferencesUtil {

    public static void remove(String key) {
        SecurePreferences.getInstance().edit().remove(key).commit();
    }

    public static Map<String, ?> getAll() {
        return SecurePreferences.getInstance().getAll();
    }

}
