/*
 * Lists every stored preference as a numbered row with its value, followed by a row that clears
 * all of them after confirmation. Tapping an ordinary row removes that single key and calls
 * refresh; a row that carries a listener is handed to that listener instead.
 */
package com.solnotor.gezi.ui.activities.debug;

import com.solnotor.gezi.adapter.DebugAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppPrefs;
import unnamed.CommonDialog;
import unnamed.DebugListActivity;
import unnamed.ToastUtil;

public class DebugSharedPreferenceActivity extends DebugListActivity {

    @Override
    protected List<DebugAdapter.DebugItem> loadItems() {
        List<DebugAdapter.DebugItem> items = new ArrayList<>();
        Map<String,?> all = AppPrefs.getPrefs().getAll();
        Iterator<String> it = all.keySet().iterator();
        int i = 0;
        while (it.hasNext()){
            String key = it.next();
            Object value = all.get(key);
            String name = key;
            // Keys longer than 20 characters are shown as their first 17 characters plus "...", 20
            // in all. The untruncated key is kept in name and passed as the row's last argument,
            // so removal uses the real key.
            if (key.length() > 20){
                key = key.substring(0,17) + "...";
            }
            // The counter is pre-incremented, so numbering starts at 1 and follows the map's
            // iteration order.
            items.add(new DebugAdapter.DebugItem(0,++i + ":" + key,
                    value.toString(),1, name));
        }
        long count = AppPrefs.getPrefs().getAll().size();
        items.add(new DebugAdapter.DebugItem(0,"清除全部应用标记","" + count,
                1, new DebugAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DebugAdapter.DebugItem item) {
                new CommonDialog.Builder()
                        .setMessage("确定清除?")
                        .setLeftButtonText("确定")
                        .setRightButtonText("取消")
                        .setClickListener(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean handleClick(int index, String fieldText) {
                                if (index == 1){
                                    // commit writes synchronously and returns whether it
                                    // succeeded, so the toast and refresh depend on that result.
                                    if(AppPrefs.getPrefs().edit().clear().commit()){
                                        ToastUtil.showToastSafely("应用标记已清除");
                                        refresh();
                                    }
                                }
                                return false;
                            }
                        }).show(DebugSharedPreferenceActivity.this);

            }
        }));
        return items;
    }

    /**
     * Called on item click callback
     *
     * @param item clicked item
     */
    @Override
    public void onItemClick(DebugAdapter.DebugItem item) {
        // Rows without a listener are preference rows whose extra holds the full key. remove is
        // written with apply, which writes asynchronously, and refresh is called right after.
        if (item.title != null && (item.listener == null)) {
            AppPrefs.getPrefs().edit().remove(item.extra).apply();
            refresh();
        }else if(item.listener != null){
            item.listener.onItemClick(item);
        }
    }
}
