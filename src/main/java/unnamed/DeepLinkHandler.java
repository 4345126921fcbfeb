/*
 * Routes app deep links of two forms: a "dl" host whose first path segment picks an activity from
 * a fixed table, and a "main" host that opens a home tab. Query values arrive separately in params
 * and become string extras or tab options. Activities start from the application context, so every
 * launch carries the new-task flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.ui.activities.setting.AboutActivity;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkHandler implements UrlHandler {
    /**
     * Maps route names to activity classes. A "dl" link whose segment is missing from this table
     * is not handled, and handle returns false.
     */
    private static final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    static{
        routes.put("about", AboutActivity.class);
        routes.put("search", FundSearchActivity.class);
    }

    @Override
    public boolean canHandle(String url) {
        // Only the prefix is checked here; the host is judged later in handle.
        return url.startsWith("licaigezi");
    }

    @Override
    public boolean handle(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        if("dl".equals(uri.getHost())){
            String target = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
            Class<? extends Activity> clazz;
            if(target != null && routes.containsKey(target)){
                clazz = routes.get(target);
                Intent intent = new Intent();
                intent.setClass(GeziApplicationLike.getAppContext(), clazz);
                // The new-task flag is needed because the start comes from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(params != null){
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String,String> entry : params.entrySet()){
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    intent.putExtras(bundle);
                }
                GeziApplicationLike.getAppContext().startActivity(intent);
                return true;
            }
        }else if("main".equals(uri.getHost())){
            int tabIndex = 0;
            boolean shouldReload = true;
            if(params != null){
                if(params.containsKey("tab")){
                    // A tab that is no number keeps the first tab.
                    try {
                        tabIndex = Integer.parseInt(params.get("tab"));
                    } catch (NumberFormatException ignored) {
                    }
                }
                if(params.containsKey("reload")){
                    // Once the key is present, only "true" in any letter case keeps reload on; for
                    // example, reload=1 turns it off.
                    shouldReload = Boolean.parseBoolean(params.get("reload"));
                }
            }
            PageRouter.openHomeTabWithReload(GeziApplicationLike.getAppContext(), tabIndex, shouldReload);
            return true;
        }

        return false;
    }
}
