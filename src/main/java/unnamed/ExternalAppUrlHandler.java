/*
 * Opens urls with a "licairice" prefix in any installed app that can view them and reports whether
 * one was found; query params are ignored.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solnotor.gezi.GeziApplicationLike;

import java.util.List;
import java.util.Map;

/**
 * Description: handle the url targeting to another app
 */
public class ExternalAppUrlHandler implements UrlHandler {
    @Override
    public boolean canHandle(String url) {
        // Returns true only for a non-null url that starts with the prefix.
        return !(url == null || !url.startsWith("licairice"));
    }

    @Override
    public boolean handle(String url, Map<String, String> params) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        Intent entryIntent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = GeziApplicationLike.getAppContext().getPackageManager();

        // Checking for a matching activity first keeps startActivity from throwing when no app can
        // take the intent; an empty list yields false.
        List<ResolveInfo> list = pm.queryIntentActivities(entryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list != null && list.size() > 0) {
            entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GeziApplicationLike.getAppContext().startActivity(entryIntent);
            result = true;
        }

        return result;
    }
}
