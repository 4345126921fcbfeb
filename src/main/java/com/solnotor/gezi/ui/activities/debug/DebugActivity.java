/*
 * Main debug menu. When AppConfig.DEBUG is set, it lists the current base URL, entries that launch
 * other debug screens, a push-notification toggle and a link to the cache cleaner; otherwise the
 * list is empty. The activity listens for preference changes only between onResume and onPause,
 * and it redraws the adapter when the notification flag changes.
 */
package com.solnotor.gezi.ui.activities.debug;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.DebugAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.DebugListActivity;

public class DebugActivity extends DebugListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected List loadItems() {
        return buildItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so it is attached only while the
        // screen is in the foreground.
        AppPrefs.getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notification key triggers a redraw; all other preference changes are ignored.
        if (key.equals("debug_enable_notification")){
            adapter.notifyDataSetChanged();
        }
    }

    protected ArrayList<DebugAdapter.DebugItem> buildItems() {
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<>();
        if (AppConfig.DEBUG){
            // These entries pass an action string resource as their last argument instead of a
            // click listener.
            items.add(new DebugAdapter.DebugItem(0,"切换域名",AppConfig.getBaseUrl(),
                    5, getString(R.string.ACTION_DEBUG_HOSTSWITCH)));
            items.add(new DebugAdapter.DebugItem(0,"","",
                    0));
            items.add(new DebugAdapter.DebugItem(0,"应用信息","",
                    5, getString(R.string.ACTION_DEBUG_APPINFO)));
            items.add(new DebugAdapter.DebugItem(0,"web调试","",
                    5, getString(R.string.ACTION_DEBUG_WEB)));
            items.add(new DebugAdapter.DebugItem(0,"自定义控件调试","",
                    5, getString(R.string.ACTION_DEBUG_CUSTOM_WIDGET)));
            items.add(new DebugAdapter.DebugItem(0,"允许推送通知",
                    AppPrefs.isDebugNotificationEnabled()?"开":"关",
                    1, new DebugAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DebugAdapter.DebugItem item) {
                    // The stored flag is toggled and then read back to set the subtitle, so the
                    // label shows what was actually stored.
                    AppPrefs.setDebugNotification(!AppPrefs.isDebugNotificationEnabled());
                    item.subtitle = AppPrefs.isDebugNotificationEnabled()?"开":"关";
                    adapter.notifyDataSetChanged();
                }
            }));
            items.add(new DebugAdapter.DebugItem(0,"清除缓存","",
                    5, new DebugAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DebugAdapter.DebugItem item) {
                    startActivity(new Intent(DebugActivity.this,DebugCacheCleanActivity.class));
                }
            }));
        }
        return items;
    }
}
