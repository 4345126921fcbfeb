/*
 * Holds intent action strings and a content provider authority as static fields. The
 * resource-backed fields stay null until init(Context) fills them from string resources, so any
 * reader of actionMain, providerAuthority and the rest must run after init. The three inner-action
 * constants are set when the class loads and do not depend on init.
 */
package unnamed;

import android.content.Context;

import com.solnotor.gezi.R;

public class ActionNames {
    public static String actionWebBrowse;
    public static String actionMain;
    public static String actionSetting;
    public static String actionBind;
    public static String actionPassword;
    public static String actionPayPassword;
    public static String actionDebug;

    /**
     * Each value comes from the string resources of the given context, and a second call
     * overwrites the values from the first.
     */
    public static void init(Context context) {
        actionWebBrowse = context.getString(R.string.ACTION_WEB_BROWSE);
        actionMain = context.getString(R.string.ACTION_MAIN);
        actionSetting = context.getString(R.string.ACTION_SETTING);
        actionBind = context.getString(R.string.ACTION_BIND);
        actionPassword = context.getString(R.string.ACTION_PASSWORD);
        actionPayPassword = context.getString(R.string.ACTION_PAYPASSWORD);
        actionDebug = context.getString(R.string.ACTION_DEBUG);
        // providerAuthority is declared further down, which is legal because a method body may
        // refer to a static field declared later in the class.
        providerAuthority = context.getString(R.string.PROVIDER_AUTHORITIES_MULTI_PROCESS_SHARED_PREFERENCES);
    }

    public static String providerAuthority;

    /**
     * These constants are public and non-final, so any code can reassign them at run time.
     */
    public static String ACTION_CHANGE_TAB = "com.fenmero.gezi.intent.action.inner.change_tab";

    public static String ACTION_LOGIN = "com.fenmero.gezi.intent.action.inner.login";

    public static String ACTION_REGISTER = "com.fenmero.gezi.intent.action.inner.register";
}
