/*
 * Lists the configured host names when AppConfig.DEBUG is set, with each row showing a map key as
 * its title and the key's value as its subtitle. Picking a row clears all stored preferences,
 * sends a logout request and then stores the chosen key as the global host. On success the main
 * tab is reopened with a reload.
 */
package com.solnotor.gezi.ui.activities.debug;

import com.solnotor.gezi.adapter.DebugAdapter;
import com.solnotor.gezi.api.service.AuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.DebugListActivity;
import unnamed.ErrorHandler;
import unnamed.PageRouter;
import unnamed.ResponseSubscriber;
import unnamed.RetrofitClient;

public class HostSwitchActivity extends DebugListActivity {

    @Override
    protected List loadItems() {
        return buildItems();
    }


    protected ArrayList<DebugAdapter.DebugItem> buildItems() {
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<>();
        if (AppConfig.DEBUG){
            for (Map.Entry<String, String> entry : AppConfig.getHostNames().entrySet()) {
                items.add(new DebugAdapter.DebugItem(0,entry.getKey(),
                        entry.getValue(),5));
            }
        }
        return items;
    }

    /**
     * Called on item click callback
     *  @param item clicked item
     */
    @Override
    public void onItemClick(final DebugAdapter.DebugItem item) {
        showLoading();
        // Preferences are cleared before the request is sent, so they stay cleared even if the
        // logout fails.
        AppPrefs.clearAll();
        RetrofitClient.createServiceWithResult(AuthService.class)
                .rxLogout().subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((ApiResponse) o);
            }

            @Override
            public void onCompleted() {

            }

            public void onSuccess(ApiResponse response) {
                // The stored host is the row title, which is the map key, not the value shown
                // beneath it.
                AppPrefs.setGlobalHost(item.title);
                hideLoading();
                PageRouter.openMainTabWithReload(HostSwitchActivity.this,5,true);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                ErrorHandler.showError(error,"登出失败");
                AppPrefs.setGlobalHost(item.title);
                hideLoading();
            }
        });

    }
}
