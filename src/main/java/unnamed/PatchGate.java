/*
 * Answers from the currently active network only, so the result holds just for the moment of the
 * call.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a published patch that is not forced may be downloaded now: only over Wi-Fi, so the
 * download costs the user no mobile data.
 */
public class PatchGate {

    public static boolean allowsDownload(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, a network not yet connected, or any type other than Wi-Fi gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
