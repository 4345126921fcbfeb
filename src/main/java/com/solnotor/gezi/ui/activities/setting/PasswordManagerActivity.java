/*
 * Shows a settings list with rows for the login, payment and gesture passwords, and each row opens
 * the page that sets or changes that password. The rows depend on the current User. loadUserInfo
 * fetches it through UserProfileManager at start, after a password page returns RESULT_OK, and
 * whenever the ACTION_RESETPWD_SUCCESS broadcast arrives. Each fetch result rebuilds the shared
 * items list and tells the adapter to redraw. The three DividerCallback methods read the same
 * list, so dividers follow whichever rows are currently built.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.activities.setting.models.CommonSettingItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.BaseRequest;
import unnamed.BroadcastHelper;
import unnamed.CommonDialog;
import unnamed.DividerItemDecoration;
import unnamed.MultiTypeAdapter;
import unnamed.PageRouter;
import unnamed.AppPrefs;
import unnamed.ResourceUtils;
import unnamed.TitledActivity;
import unnamed.ClickableItem;
import unnamed.UserProfileManager;

public class PasswordManagerActivity extends TitledActivity
        implements DividerItemDecoration.DividerCallback {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private List<ClickableItem> items = new ArrayList<>();
    /**
     * Reloads the profile after a password has been set elsewhere; ResetTransPassword sends this
     * action once the payment password is saved. It must stay paired with the register call in
     * onCreate and the unregister call in onDestroy.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_RESETPWD_SUCCESS")) {
                loadUserInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manager);
        setTitle(R.string.password_manager_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // Divider lines are inset by the d_12 dimension. This activity also implements
        // DividerCallback, and those methods decide per row whether it gets a top, bottom or
        // indented divider.
        DividerItemDecoration dividerDecoration
                = new DividerItemDecoration(this);
        dividerDecoration.setInset(
                ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
        recyclerView.addItemDecoration(dividerDecoration);

        loadUserInfo();

        // Registered only after the adapter exists, because onReceive calls loadUserInfo, and its
        // callbacks call adapter.notifyDataChanged.
        BroadcastHelper.getInstance().registerReceiver(this,
                resetReceiver, "ACTION_RESETPWD_SUCCESS");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastHelper.getInstance().unregisterReceiver(this, resetReceiver);
    }

    @Override
    public boolean hasTopDivider(int position) {
        // A position outside the current list, such as -1 or items.size() after the list has
        // shrunk, gets no divider instead of an IndexOutOfBoundsException; in range the row itself
        // decides. The bottom and indented callbacks follow the same rule.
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
     * Asks UserProfileManager for the profile and rebuilds the rows from whatever arrives. Both
     * the cached and the fetched callbacks rebuild from the User they deliver. A failure passes
     * null, which empties the list, so no password rows are shown rather than stale ones.
     */
    private void loadUserInfo() {
        final UserProfileManager manager =
                UserProfileManager.getInstance(PasswordManagerActivity.this);
        manager.fetchProfile(new BaseRequest.RequestCallback<User>() {
            @Override
            public void onFailure(Throwable error) {
                populateItems(null);
                adapter.notifyDataChanged();
            }

            @Override
            public void onSuccess(User user) {
                populateItems(user);
                adapter.notifyDataChanged();
            }

            @Override
            public void onCached(User user) {
                populateItems(user);
                adapter.notifyDataChanged();
            }
        });
    }

    /**
     * Builds the rows in a temporary list, then replaces the contents of items in place, so the
     * list object passed to the adapter in onCreate holds the new rows; callers must call
     * notifyDataChanged afterwards. With a null user nothing is built and the list ends up empty.
     */
    private void populateItems(final User user) {
        List<CommonSettingItem> tempItems = new ArrayList<>();
        if (user != null) {
            CommonSettingItem item =
                    new CommonSettingItem("登录密码", user.setLoginPass ? "修改" : "未设置");
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChangePasswordPage();
                }
            });
            item.setVisibilityFlags(7);
            item.setHasTopDivider(true);
            item.setHasIndentedDivider(true);
            tempItems.add(item);

            item = new CommonSettingItem("支付密码",
                    user.setPayPass ? "修改" : "未设置");
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SMS check is reached only for an opened account; otherwise the user is
                    // first offered to bind a safe card. The user read here is the one from the
                    // fetch that built this row.
                    if (user.openAccount) {
                        openBindSmsCheck();
                    } else {
                        showBindSafeCardDialog();
                    }
                }
            });
            item.setVisibilityFlags(7);
            tempItems.add(item);

            item = new CommonSettingItem("手势密码");
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGesturePasswordPage();
                }
            });
            item.setVisibilityFlags(3);
            item.setHasTopDivider(true);
            tempItems.add(item);
        }
        items.clear();
        items.addAll(tempItems);
    }

    /**
     * Offers to open the safe card web page, with the URL built from the configured base URL. Only
     * a click reported as which 2 does anything here.
     */
    private void showBindSafeCardDialog() {
        new CommonDialog.Builder()
                .setLeftButtonText("取消")
                .setMessage("你还未绑定安全卡\n要先绑卡才可以设置支付密码")
                .setRightButtonText("去绑定")
                .setClickListener(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean handleClick(int which, String contentText) {
                        switch (which) {
                            case 2:
                                WebRequest request = new WebRequest();
                                request.title = "安全卡";
                                request.url = AppConfig.getBaseUrl() + "/account/safecard";
                                PageRouter.openWebPage(request);
                                break;
                        }
                        return false;
                    }
                })
                .show(this);
    }

    /**
     * Request code 1 is matched in onActivityResult, so a successful change reloads the rows and
     * the label turns from 未设置 to 修改.
     */
    private void openChangePasswordPage() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Passes the stored phone number to the SMS check; request code 2 makes a RESULT_OK return
     * reload the profile.
     */
    private void openBindSmsCheck() {
        Intent intent = new Intent(this, BindSMSCheckActivity.class);
        intent.putExtra("sms-type", 7);
        intent.putExtra("phone_number", AppPrefs.getPhoneNumber());
        startActivityForResult(intent, 2);
    }

    /**
     * Started without a result, so returning from the gesture page triggers no reload.
     */
    private void openGesturePasswordPage() {
        Intent intent = new Intent(this, GesturePasswordManagerActivity.class);
        intent.putExtra("sms-type", 17);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request code 1 or 2 reloads; a cancelled page or any other code
        // leaves the rows as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2: {
                    loadUserInfo();
                }
                break;
            }
        }
    }
}
