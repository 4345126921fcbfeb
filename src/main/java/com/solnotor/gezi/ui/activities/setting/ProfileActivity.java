/*
 * Shows a read-only profile list for a User passed in the intent: phone number and real-name
 * status, then the name and a masked ID card number for opened accounts, then a row that opens the
 * QR code web page. The User is kept across recreation through the saved instance state. The rows
 * are built once in onCreate from it, and the DividerCallback methods read the same items list to
 * place dividers.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.setting.models.CommonSettingItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.DividerItemDecoration;
import unnamed.MultiTypeAdapter;
import unnamed.PageRouter;
import unnamed.ResourceUtils;
import unnamed.TitledActivity;
import unnamed.ClickableItem;
import unnamed.SensitiveDataMasker;

public class ProfileActivity extends TitledActivity
        implements DividerItemDecoration.DividerCallback {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private List<ClickableItem> items = new ArrayList<>();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // A fresh start reads the User from the intent, while a recreated activity uses the copy
        // written in onSaveInstanceState; both paths use the key "User".
        if (savedInstanceState == null) {
            user = getIntent().getParcelableExtra("User");
        } else {
            user = savedInstanceState.getParcelable("User");
        }

        // Without a User no row can be built, so the activity closes before any view setup;
        // populateItems would otherwise dereference null.
        if (user == null) {
            GSLog.warn("parameter is null");
            finish();
            return;
        }

        setTitle(R.string.profile_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(this, items);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerDecoration
                = new DividerItemDecoration(this);
        dividerDecoration.setInset(
                ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
        recyclerView.addItemDecoration(dividerDecoration);

        // Rows are built only here and never reloaded, so the list reflects the User as it was
        // passed in.
        populateItems(user);
        adapter.notifyDataChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("User", user);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean hasTopDivider(int position) {
        // Out-of-range positions get no divider; in range the row decides. The bottom and indented
        // callbacks follow the same rule.
        if (position >= 0 && position < items.size()) {
            return items.get(position).hasTopDivider(position);
        }
        return false;
    }

    @Override
    public boolean hasBottomDivider(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).hasBottomDivider(position);
        }
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).hasIndentedDivider(position);
        }
        return false;
    }


    /**
     * Requires a non-null user, and also customerInfo when openAccount is true. The name and ID
     * rows are added only for opened accounts, so the list has three rows without them and five
     * with them. The last row is the only one with a click listener.
     */
    private void populateItems(final User user) {
        List<CommonSettingItem> tempItems = new ArrayList<>();
        CommonSettingItem item =
                new CommonSettingItem("手机号码", user.userInfo.phone);
        item.setVisibilityFlags(6);
        item.setHasTopDivider(true);
        item.setHasIndentedDivider(true);
        tempItems.add(item);

        item = new CommonSettingItem("实名认证",
                user.openAccount ? "已认证" : "未认证");
        item.setVisibilityFlags(6);
        tempItems.add(item);

        if (user.openAccount) {
            item = new CommonSettingItem("姓名", user.customerInfo.customerName);
            item.setVisibilityFlags(6);
            item.setHasTopDivider(true);
            item.setHasIndentedDivider(true);
            tempItems.add(item);

            // Only a masked form of the ID card number is put on screen.
            item = new CommonSettingItem("身份证号", SensitiveDataMasker.maskIdCard(user.customerInfo.identityCard));
            item.setVisibilityFlags(6);
            tempItems.add(item);
        }

        item = new CommonSettingItem("我的二维码");
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.openWebPage(
                        new WebRequest("我的二维码",
                                AppConfig.getBaseUrl() + "/invite/invite"));
            }
        });
        item.setVisibilityFlags(3);
        item.setHasTopDivider(true);
        tempItems.add(item);

        items.clear();
        items.addAll(tempItems);
    }
}
