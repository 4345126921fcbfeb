/*
 * Builds the about screen as a RecyclerView list: a version header followed by three tappable
 * rows. An inset divider decoration and a second decoration holding the inflated
 * bottom_description view are added to the list. The activity serves as the divider callback and
 * answers each query by asking the row at that adapter position, so settingItems must hold exactly
 * the rows the adapter shows. The three rows copy an account name to the clipboard and offer to
 * launch an external app, open the app-store page for this package, and open EnsuranceActivity.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.glory.EnsuranceActivity;
import com.solnotor.gezi.ui.activities.setting.models.CommonSettingItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ClickableItem;
import unnamed.CommonDialog;
import unnamed.DividerItemDecoration;
import unnamed.HeaderItemDecoration;
import unnamed.MultiTypeAdapter;
import unnamed.ResourceUtils;
import unnamed.TitledActivity;
import unnamed.ToastUtil;
import unnamed.VersionHeaderItem;

public class AboutActivity extends TitledActivity implements DividerItemDecoration.DividerCallback {
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    /**
     * The adapter holds this same list by reference. loadSettingItems refills it in place, because
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ClickableItem> settingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(this, settingItems);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this);
        dividerDecoration.setInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
        recyclerView.addItemDecoration(dividerDecoration);

        // Inflated with no parent and attachToRoot false; the decoration is handed the detached
        // view.
        View bottomDescription = LayoutInflater.from(this).inflate(R.layout.bottom_description, null, false);
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(bottomDescription);
        recyclerView.addItemDecoration(headerItemDecoration);
        // Rows are loaded after the adapter is attached, so notifyDataChanged is needed before
        // they appear.
        loadSettingItems();
        adapter.notifyDataChanged();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        // Positions outside the list get no divider instead of an index error, for example
        // RecyclerView's -1 for a row with no adapter position.
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasTopDivider(adapterPosition);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        // Uses the same bounds check as hasTopDivider.
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasBottomDivider(adapterPosition);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        // Uses the same bounds check as hasTopDivider.
        if (adapterPosition >= 0 && adapterPosition < settingItems.size()) {
            return settingItems.get(adapterPosition).hasIndentedDivider(adapterPosition);
        } else {
            return false;
        }
    }

    private void loadSettingItems() {
        List<ClickableItem> items = new ArrayList<>();

        // The header comes first, so the three setting rows sit at positions 1 to 3.
        items.add(new VersionHeaderItem("v" + AppConfig.VERSION_NAME));

        {
            // 微信公众号
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWechatDialog();
                }
            };
            CommonSettingItem settingCheckItem = new CommonSettingItem("微信公众号");
            settingCheckItem.setVisibilityFlags(3);
            // Rows appear in the order they are added. This row carries an indented divider and the
            // last row a top divider.
            settingCheckItem.setHasIndentedDivider(true);
            settingCheckItem.setClickListener(clickListener);
            items.add(settingCheckItem);
        }


        {
            // 给我们评分
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateApp();
                }
            };
            // Neither divider setter is called here, so this row keeps CommonSettingItem's
            // defaults.
            CommonSettingItem settingCheckItem = new CommonSettingItem("给我们评分");
            settingCheckItem.setVisibilityFlags(3);
            settingCheckItem.setClickListener(clickListener);
            items.add(settingCheckItem);
        }

        {
            // 安全保障
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AboutActivity.this, EnsuranceActivity.class);
                    startActivity(intent);
                }
            };
            CommonSettingItem settingCheckItem = new CommonSettingItem("安全保障");
            settingCheckItem.setVisibilityFlags(3);
            settingCheckItem.setHasTopDivider(true);
            settingCheckItem.setClickListener(clickListener);
            items.add(settingCheckItem);
        }


        // The rows are built in a local list first and then copied in one step, which keeps the
        // list reference the adapter holds.
        settingItems.clear();
        settingItems.addAll(items);
    }

    private void showWechatDialog() {
        ClipboardManager clipboardManager = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // The same string serves as both the clip label and the clip text.
        ClipData clip = ClipData.newPlainText("example_wechat_account", "example_wechat_account");
        // Copied before the dialog opens, so the text is on the clipboard whichever button is
        // pressed.
        clipboardManager.setPrimaryClip(clip);

        new CommonDialog.Builder()
                .setMessage("微信公众号已复制到剪贴板，欢迎您前往微信关注公众号，并与我们取得联系")
                .setLeftButtonText("取消")
                .setRightButtonText("前往微信")
                .setClickListener(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean handleClick(int buttonIndex, String tag) {
                        // Only button index 2 launches the external app, and any other index does
                        // nothing here. Both cases return false.
                        if (buttonIndex == 2) {
                            openWechat();
                        }
                        return false;
                    }
                })
                .show(this);
    }

    private void openWechat() {
        try {
            try {
                // An explicit MAIN/LAUNCHER intent aimed at one package and activity class, so it
                // starts only that app and no chooser appears.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the other app in its own task, not on top of this activity's
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName(
                        "com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showToast("手机没有安装微信");
            }
        } finally {
        }
    }

    private void rateApp() {
        String appPackageName = getPackageName();
        // Strips a ".debug" suffix (6 characters) so the store lookup uses the release package:
        // "a.b.debug" becomes "a.b".
        if (appPackageName.endsWith(".debug")) {
            appPackageName = appPackageName.substring(0, appPackageName.length() - 6);
        }
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "评分"));
    }
}
