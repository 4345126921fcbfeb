/*
 * Builds the rows of a debug list showing the package name, version name and version code, but
 * only when AppConfig.DEBUG is set; otherwise the list is empty. Clicking a row does nothing.
 */
package com.solnotor.gezi.ui.activities.debug;

import com.solnotor.gezi.adapter.DebugAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.DebugListActivity;

public class AppInfoActivity extends DebugListActivity {

    @Override
    protected List loadItems() {
        return buildItems();
    }

    protected ArrayList<DebugAdapter.DebugItem> buildItems() {
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<>();
        if (AppConfig.DEBUG){
            items.add(new DebugAdapter.DebugItem(0,"包名",getPackageName(),
                    1));
            items.add(new DebugAdapter.DebugItem(0,"版本",AppConfig.VERSION_NAME,
                    1));
            // VERSION_CODE is concatenated with an empty string to produce the String the row
            // constructor takes.
            items.add(new DebugAdapter.DebugItem(0,"内部版本",AppConfig.VERSION_CODE+"",
                    1));
        }
        return items;
    }

    @Override
    public void onItemClick(DebugAdapter.DebugItem item) {

    }
}
