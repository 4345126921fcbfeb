/*
 * Shows the gesture password settings as a RecyclerView list whose rows depend on whether a
 * gesture password is stored. The list is rebuilt from AppPrefs on every onResume, so returning
 * from the gesture page shows the updated state without further signalling. The switch row opens
 * the gesture page with one lock mode to turn the password on and another to turn it off. A second
 * row, for changing the password, appears only while one is set. The activity answers divider
 * queries by asking the row at each adapter position.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.setting.models.CommonSettingItem;
import com.solnotor.gezi.ui.activities.setting.models.GesturePasswordOpenStateItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppPrefs;
import unnamed.ClickableItem;
import unnamed.DividerItemDecoration;
import unnamed.MultiTypeAdapter;
import unnamed.PageRouter;
import unnamed.ResourceUtils;
import unnamed.TitledActivity;

public class GesturePasswordManagerActivity extends TitledActivity implements DividerItemDecoration.DividerCallback {
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    private List<ClickableItem> settingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_manager);
        setTitle(R.string.gesture_pwd);

        // onCreate only builds the list and its decoration. Rows are filled in onResume, which the
        // lifecycle runs after onCreate.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(this, settingItems);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this);
        dividerDecoration.setInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
        recyclerView.addItemDecoration(dividerDecoration);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, because the gesture page opened from here can
        // change the stored state.
        refreshItems(AppPrefs.hasGesturePassword());
        adapter.notifyDataChanged();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        // Positions outside the list, such as -1, get no divider instead of an index error; the
        // other two callbacks use the same check.
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasTopDivider(adapterPosition);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasBottomDivider(adapterPosition);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasIndentedDivider(adapterPosition);
        } else {
            return false;
        }
    }

    private void refreshItems(boolean hasGesturePassword) {
        List<ClickableItem> items = new ArrayList<>();

        {
            // 是否开启手势密码
            GesturePasswordOpenStateItem switchItem = new GesturePasswordOpenStateItem(hasGesturePassword);
            // Held in a final local so the anonymous listener reads the state this row was built
            // with. A later change shows only after the next refresh rebuilds the row.
            final boolean opened = hasGesturePassword;
            switchItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches log a click event and open the same page with page-refer 7.
                    // Only the event label and LockMode differ: 1 when no password is set, 8 when
                    // one is.
                    if (!opened) {
                        Analytics.track(AnalyticsEvent.createClickEvent("手势密码", "开启手势密码"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("LockMode", 1);
                        bundle.putInt("page-refer", 7);
                        PageRouter.openGesturePage(GesturePasswordManagerActivity.this, bundle);
                    } else {
                        Analytics.track(AnalyticsEvent.createClickEvent("手势密码", "关闭手势密码"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("LockMode", 8);
                        bundle.putInt("page-refer", 7);
                        PageRouter.openGesturePage(GesturePasswordManagerActivity.this, bundle);
                    }
                }
            });
            switchItem.setInteractive(hasGesturePassword);
            items.add(switchItem);
        }

        // This row exists only while a password is set, so the list holds either one row or two.
        if (hasGesturePassword) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startModifyGesture();
                }
            };

            CommonSettingItem settingCheckItem = new CommonSettingItem("手势密码", "修改");
            settingCheckItem.setClickListener(clickListener);
            settingCheckItem.setVisibilityFlags(7);
            items.add(settingCheckItem);
        }

        // Refilled in place on the list instance given to the adapter. notifyDataChanged in
        // onResume then redraws it.
        settingItems.clear();
        settingItems.addAll(items);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the same gesture page as the switch row, but with LockMode 4 for this row.
     */
    private void startModifyGesture() {
        Bundle bundle = new Bundle();
        bundle.putInt("LockMode", 4);
        bundle.putInt("page-refer", 7);
        PageRouter.openGesturePage(GesturePasswordManagerActivity.this, bundle);
    }


}
