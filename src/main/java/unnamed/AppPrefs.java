/*
 * Wraps two multi-process preference files: a main store for login state, profile, gesture lock
 * and pop-up counters, and a global store for the host and guide version, which clearAll leaves
 * alone. The static block runs once per class load in a process and copies values from the
 * PreferencesUtil and SettingPreferences stores into the main store, unless a completion flag is
 * already set. Each accessor fetches its store again through getPrefs or getGlobalPrefs, and both
 * set the content provider authority before every lookup. Setters that return a boolean write with
 * commit and report success; the void setters write with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.storage.MultiProcessSharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class AppPrefs {

    // Moves values from the old preference stores into the current one until both migrations are done
    static {
        // The flag lives in the main store. Once it is set, the migration is skipped; until then
        // it runs again on each first load of this class in a process.
        if (!isOldVersionTransactionComplete()) {
            Map<String, ?> prefs = PreferencesUtil.getAll();
            boolean hasOldPrefs = false;
            if (prefs != null) {
                hasOldPrefs = true;
                Iterator<String> iterator = prefs.keySet().iterator();

                ((MultiProcessSharedPreferences) getPrefs()).setNotifyEnabled(false);
                // Change notifications on the main store are switched off around this loop through
                // the casts before and after it, so getPrefs must return a
                // MultiProcessSharedPreferences.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = prefs.get(key);
                    GSLog.debug("remove", "key:" + key + ", value:" + value.toString());
                    boolean success = false;
                    // Values are matched by their exact runtime class, and any other type is
                    // neither copied nor removed from the old store. Each key is committed on its
                    // own, so one failed write does not stop the rest.
                    if (value.getClass() == Boolean.class || value.getClass() == boolean.class) {
                        success = getPrefs().edit().putBoolean(key, (Boolean) value).commit();
                    } else if (value.getClass() == Double.class || value.getClass() == double.class
                            || value.getClass() == Float.class || value.getClass() == float.class) {
                        success = getPrefs().edit().putFloat(key, (Float) value).commit();
                    } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                        success = getPrefs().edit().putInt(key, (Integer) value).commit();
                    } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                        success = getPrefs().edit().putLong(key, (Long) value).commit();
                    } else if (value.getClass() == String.class) {
                        success = getPrefs().edit().putString(key, (String) value).commit();
                    }
                    // The old key is removed only after its copy has committed, so a key whose
                    // write failed stays for the next migration attempt.
                    if (success) {
                        PreferencesUtil.remove(key);
                    }
                }
                ((MultiProcessSharedPreferences) getPrefs()).setNotifyEnabled(true);
            }

            boolean hasOldSettingPrefs = false;
            // The same per-key copy is applied to the older settings store; there, each old key is
            // deleted with a synchronous commit.
            Map<String, ?> oldSettingsPrefs = SettingPreferences.getPreferences().getAll();
            if (oldSettingsPrefs != null) {
                hasOldSettingPrefs = true;
                for (String key : oldSettingsPrefs.keySet()) {
                    Object value = oldSettingsPrefs.get(key);
                    GSLog.debug("remove", "key:" + key + ", value:" + value.toString());
                    boolean success = false;
                    if (value.getClass() == Boolean.class || value.getClass() == boolean.class) {
                        success = getPrefs().edit().putBoolean(key, (Boolean) value).commit();
                    } else if (value.getClass() == Double.class || value.getClass() == double.class
                            || value.getClass() == Float.class || value.getClass() == float.class) {
                        success = getPrefs().edit().putFloat(key, (Float) value).commit();
                    } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                        success = getPrefs().edit().putInt(key, (Integer) value).commit();
                    } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                        success = getPrefs().edit().putLong(key, (Long) value).commit();
                    } else if (value.getClass() == String.class) {
                        success = getPrefs().edit().putString(key, (String) value).commit();
                    }
                    if (success) {
                        SettingPreferences.getPreferences().edit().remove(key).commit();
                    }
                }
            }

            // The flag is set only when both old stores returned a map. It is written with apply,
            // so it may not be on disk yet when class initialisation finishes.
            if (hasOldPrefs && hasOldSettingPrefs) {
                setOldVersionTransactionComplete(true);
            }
        }
    }

    public static SharedPreferences getPrefs() {
        // The authority is set before each lookup, so the store is bound to the ActionNames
        // provider whichever accessor is called first.
        MultiProcessSharedPreferences.setAuthority(ActionNames.providerAuthority);
        return MultiProcessSharedPreferences.getSharedPreferences(GeziApplicationLike.getAppContext(),
                "GS_CONFIGURATION_SP.xml", Context.MODE_PRIVATE);
    }

    /**
     * This is a separate file from getPrefs and clearAll does not clear it, so values kept here
     * outlive clearAll.
     */
    public static SharedPreferences getGlobalPrefs() {
        MultiProcessSharedPreferences.setAuthority(ActionNames.providerAuthority);
        return MultiProcessSharedPreferences.getSharedPreferences(GeziApplicationLike.getAppContext(),
                "gs_global_config.xml", Context.MODE_PRIVATE);
    }

    private static boolean isOldVersionTransactionComplete() {
        return getPrefs().getBoolean("old_version_transaction_complete", false);
    }

    private static void setOldVersionTransactionComplete(boolean complete) {
        getPrefs().edit().putBoolean("old_version_transaction_complete", complete).apply();
    }

    public static void setDebugNotification(boolean enable) {
        getPrefs().edit().putBoolean("debug_enable_notification", enable).apply();
    }

    public static boolean isDebugNotificationEnabled() {
        return getPrefs().getBoolean("debug_enable_notification", false);
    }

    public static void setLocalFundDataVersion(String version) {
        getPrefs().edit().putString("local_fund_data_version", version).apply();
    }

    public static boolean isLoggedIn() {
        return getPrefs().getBoolean("is_login", false);
    }

    /**
     * Clears the CookieStore preference file, the main store and the CookieStorage entries, but
     * not the global store; the return value is always true. Because the main store holds
     * old_version_transaction_complete, the migration check runs again on the next class load in a
     * new process.
     */
    public static boolean clearAll() {
        GeziApplicationLike.getAppContext().getSharedPreferences("CookieStore", Context.MODE_PRIVATE).edit().clear().apply();
        getPrefs().edit().clear().apply();
        new CookieStorage().removeAll();
        return true;
    }

    /**
     * A null stored password and an empty one both count as no gesture password.
     */
    public static boolean hasGesturePassword() {
        return !TextUtils.isEmpty(getGesturePassword());
    }

    /**
     * Uses commit, so the caller learns whether the write succeeded before going on.
     */
    public static boolean setLoggedIn(boolean isLogin) {
        return getPrefs().edit().putBoolean("is_login", isLogin).commit();
    }

    public static boolean isNewUser() {
        return getPrefs().getBoolean("new_user", false);
    }

    public static boolean setNewUser(boolean isNewUser) {
        return getPrefs().edit().putBoolean("new_user", isNewUser).commit();
    }

    public static String getGesturePassword() {
        return getPrefs().getString("gesture_password", null);
    }

    public static boolean setGesturePassword(String password) {
        return getPrefs().edit().putString("gesture_password", password).commit();
    }

    public static String getAvatar() {
        return getPrefs().getString("avatar", null);
    }

    public static void setAvatar(String avatar) {
        getPrefs().edit().putString("avatar", avatar).apply();
    }

    public static String getPhoneNumber() {
        return getPrefs().getString("phone_number", null);
    }

    public static boolean setPhoneNumber(String phoneNumber) {
        return getPrefs().edit().putString("phone_number", phoneNumber).commit();
    }

    public static String getUserId() {
        return getPrefs().getString("user-id", null);
    }

    public static String getCustomerName() {
        return getPrefs().getString("customer_name", null);
    }

    public static void setCustomerName(String customerName) {
        getPrefs().edit().putString("customer_name", customerName).apply();
    }

    /**
     * Kept in the global store, so clearAll leaves the host in place.
     */
    public static void setGlobalHost(String host) {
        getGlobalPrefs().edit().putString("globalHost", host).apply();
    }

    public static String getGlobalHost() {
        return getGlobalPrefs().getString("globalHost", null);
    }


    /**
     * Returns 0 when no limit has been stored.
     */
    public static int getMaxActivityPopCount() {
        return getPrefs().getInt("max_activity_pop_count", 0);
    }

    public static void setMaxActivityPopCount(int maxPopCount) {
        int lastMaxPopCount = getMaxActivityPopCount();
        // Writes the limit and resets the current count when no limit was stored or the limit
        // changed. Example: stored 3 and new 5 writes 5 and sets the current count to 0; stored 5
        // and new 5 does nothing; stored 0 and new 0 still writes and resets.
        if (lastMaxPopCount == 0 || lastMaxPopCount != maxPopCount) {
            getPrefs().edit().putInt("max_activity_pop_count", maxPopCount).apply();
            // Reset currentPopCount when MAX_POP_COUNT changed
            setCurrentActivityPopCount(0);
        }
    }

    /**
     * Counted against getMaxActivityPopCount and set back to 0 whenever that limit changes.
     */
    public static int getCurrentActivityPopCount() {
        return getPrefs().getInt("current_activity_pop_count", 0);
    }

    public static void setCurrentActivityPopCount(int count) {
        getPrefs().edit().putInt("current_activity_pop_count", count).apply();
    }

    public static void setLastActiveTimestamp(long timestamp) {
        getPrefs().edit().putLong("last_active_timestamp", timestamp).apply();
    }

    /**
     * A value of 0 means no timestamp has been recorded.
     */
    public static long getLastActiveTimestamp() {
        return getPrefs().getLong("last_active_timestamp", 0L);
    }

    public static void setLastActiveName(String name) {
        getPrefs().edit().putString("last_active_name", name).apply();
    }

    public static String getLastActiveName() {
        return getPrefs().getString("last_active_name", null);
    }

    /**
     * Kept in the global store, so it survives clearAll; returns 0 when never set.
     */
    public static int getGuideVersion() {
        return getGlobalPrefs().getInt("guide-version", 0);
    }

    public static void setGuideVersion(int version) {
        getGlobalPrefs().edit().putInt("guide-version", version).apply();
    }

    public static long getPersistentTime() {
        return getPrefs().getLong("persistent_time", 0);
    }

    public static void setPersistentTime(long time) {
        getPrefs().edit().putLong("persistent_time", time).apply();
    }

}
