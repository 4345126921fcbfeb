/*
 * Static accessors for app identity: the distribution channel through ChannelHelper, the package
 * name from the application context, and the build's version name.
 */
package unnamed;

import com.solnotor.gezi.GeziApplicationLike;

public class AppInfo {

    public static String getChannel() {
        return ChannelHelper.getInstance().getChannel();
    }

    public static String getPackageName() {
        return GeziApplicationLike.getAppContext().getPackageName();
    }

    public static String getAppVersion() {
        return AppConfig.VERSION_NAME;
    }

}
