/*
 * Renders the header row of the assets list. The screen pushes values in through the setters, and
 * bindViewHolder draws them. Whether amounts are visible comes from the shared AmountFormatter
 * state. The checkbox listener saves a change to prefs, updates that state and rebinds the whole
 * adapter, so every row switches its masking together. The avatar drawable is created on the first
 * bind and reused. A loaded bitmap reaches it through avatarLoadCallback, which needs no rebind.
 */
package com.solnotor.gezi.ui.properties.models;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;

import unnamed.ActionNames;
import unnamed.AccessibilityStatDelegate;
import unnamed.AppConfig;
import unnamed.AmountFormatter;
import unnamed.AppPrefs;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.CheckedBorderDrawable;
import unnamed.GlideImageLoader;
import unnamed.ImageLoadCallback;
import unnamed.ItemBinder;
import unnamed.PageRouter;

public class PropertyHead extends ItemBinder<PropertyHead.ViewHolder> {

    /**
     * Created lazily in bindViewHolder and shared by every later bind, so a bitmap delivered to it
     * outlives rebinds.
     */
    private CheckedBorderDrawable avatarDrawable;

    //头象
    private String avatarUrl;
    //总资产
    private String allAssets;
    //日收益
    private String lastIncome;
    //总收益
    private String totalIncome;
    //待确认金额
    private String unconfirmedAmount;
    //收益单位
    private String incomeUnit;
    /**
     * Used only to gate the click on the total value. A count of zero or less makes that tap do
     * nothing.
     */
    private int assetsCount;

    /**
     * A single request object, built once per instance, serves both income layouts. The base URL
     * is therefore read when the header is constructed.
     */
    private final WebRequest incomeRequest = new WebRequest("资产详情", AppConfig.getBaseUrl() + "/account/income");

    /**
     * The analytics event is tracked on every callback, even when the checked state already
     * matches the shared setting.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.category = "资产";
            event.action = "点击";
            event.label = isChecked ? "显示金额" : "隐藏金额";
            event.value = 1;
            Analytics.track(event);

            // Persisting, updating the formatter and rebinding happen only on a real change. A
            // callback that echoes the current state, such as one fired by setChecked during bind,
            // therefore causes no pref write and no adapter refresh.
            if (AmountFormatter.getInstance().isShowAmounts() != isChecked) {
                AppPrefs.getPrefs().edit().putBoolean("assets_toggle", isChecked).apply();
                AmountFormatter.getInstance().setShowAmounts(isChecked);
                buttonView.setChecked(isChecked);
                // The full rebind is needed because other rows read the same show-amounts flag
                // while they bind.
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the avatar and the total-value view, and the two are told
            // apart by view id.
            final int id = v.getId();
            if (R.id.avatar == id) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.category = "资产";
                event.action = "点击";
                event.label = "头像";
                event.value = 1;
                Analytics.track(event);

                Intent settingIntent = new Intent(ActionNames.actionSetting);
                v.getContext().startActivity(settingIntent);
            } else if (R.id.all_assets_value == id && assetsCount > 0) {
                WebRequest assetRequest = new WebRequest();
                assetRequest.url = AppConfig.getBaseUrl() + "/account/analysis";
                assetRequest.title = "资产分析";
                PageRouter.openWebPage(assetRequest);
            }
        }
    };

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAllAssets(String allAssets) {
        this.allAssets = allAssets;
    }

    public void setLastIncome(String lastIncome) {
        this.lastIncome = lastIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setUnconfirmedAmount(String unconfirmedAmount) {
        this.unconfirmedAmount = unconfirmedAmount;
    }

    public void setIncomeUnit(String incomeUnit) {
        this.incomeUnit = incomeUnit;
    }

    public void setAssetsCount(int assetsCount) {
        this.assetsCount = assetsCount;
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_assets_header, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // The drawable needs a context, so it cannot be built until the first holder exists.
        if (avatarDrawable == null) {
            avatarDrawable = new CheckedBorderDrawable(holder.avatar.getContext(), R.drawable.anonymous);
            avatarDrawable.setBounds(0, 0, 10, 10);
        }

        holder.avatar.setImageDrawable(avatarDrawable);
        holder.avatar.setOnClickListener(clickListener);
        // With a URL, the bitmap arrives later through avatarLoadCallback. Without one, the shared
        // drawable switches back to the anonymous resource.
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideImageLoader.getInstance().load(avatarUrl, avatarLoadCallback);
        } else {
            avatarDrawable.setDrawableResource(GeziApplicationLike.getAppContext(), R.drawable.anonymous);
        }
        // The checked state is set before this bind attaches the listener. A recycled holder may
        // still carry the listener from an earlier bind and fire it, and the state comparison in
        // toggleListener absorbs that.
        holder.assetToggle.setChecked(AmountFormatter.getInstance().isShowAmounts());
        AccessibilityStatDelegate.setStatisticEnabled(holder.assetToggle, false);
        holder.assetToggle.setOnCheckedChangeListener(toggleListener);
        // When amounts are hidden, the total and both incomes show as "****" instead of the formatted value.
        holder.allAssetsValue.setText(AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().formatOrDash(allAssets) : "****");
        holder.allAssetsValue.setContentDescription("资产分析");
        holder.allAssetsValue.setOnClickListener(clickListener);
        holder.lastIncome.setText(AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().formatOrDash(lastIncome) : "****");
        holder.totalIncome.setText(AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().formatOrDash(totalIncome) : "****");
        // A null, empty or whitespace-only unit falls back to 元. For example, a unit of 美元 gives
        // 日收益(美元).
        if (incomeUnit != null && incomeUnit.trim().length() > 0) {
            holder.lastIncomeLabel.setText(String.format("日收益(%s)", incomeUnit));
        } else {
            holder.lastIncomeLabel.setText(String.format("日收益(%s)", "元"));
        }
        // Both layouts share incomeRequest, so tapping either one opens the same income page.
        AmountFormatter.getInstance().bindWebRequest(holder.lastIncomeLayout, incomeRequest);
        AmountFormatter.getInstance().bindWebRequest(holder.totalIncomeLayout, incomeRequest);
        // TextUtils.isEmpty treats null and "" as absent. A whitespace-only amount still shows the
        // footer.
        boolean hasUnconfirmed = !TextUtils.isEmpty(unconfirmedAmount);
        holder.assetsConfirmation.setVisibility(hasUnconfirmed ? View.VISIBLE : View.GONE);
        if (hasUnconfirmed) {
            // The masking follows the same rule as the other amounts, so hidden mode shows
            // "待确认金额(元)：****".
            String text = "待确认金额(元)：" + (AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().formatOrDash(unconfirmedAmount) : "****");
            holder.assetsConfirmation.setText(text);
        }
    }

    /**
     * Only success does anything. A failed or started load leaves the drawable showing its current
     * image.
     */
    private ImageLoadCallback avatarLoadCallback = new ImageLoadCallback() {
        @Override
        public void onLoadStart(String url) {
        }

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap) {
            // The avatar view already holds this shared drawable, so the bitmap is set on it
            // directly rather than through a rebind.
            avatarDrawable.setBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(String url) {
        }
    };

    /**
     * ButterKnife.bind fills every annotated field when the holder is constructed, and it fails if
     * any id is missing from the item layout.
     */
    public static class ViewHolder extends ItemViewHolderBase {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.toggle_show)
        CheckBox assetToggle;
        @BindView(R.id.last_income_label)
        TextView lastIncomeLabel;
        @BindView(R.id.last_income)
        TextView lastIncome;
        @BindView(R.id.total_income_label)
        TextView totalIncomeLabel;
        @BindView(R.id.total_income)
        TextView totalIncome;
        @BindView(R.id.all_assets_value)
        TextView allAssetsValue;
        @BindView(R.id.assets_footer)
        TextView assetsConfirmation;
        @BindView(R.id.last_income_layout)
        View lastIncomeLayout;
        @BindView(R.id.total_income_layout)
        View totalIncomeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
