/*
 * Renders one asset row of the list. The screen sets its values through setters, and
 * bindViewHolder writes them into the recycled ConfirmationHolder. Amounts are masked or styled
 * according to the shared AmountFormatter state. The row's tap target is bound to a WebRequest,
 * which setTitle and setPath keep in step with the fields. Below the amounts, the prompt container
 * is rebuilt from scratch on every bind, with a divider and a text row for each prompt.
 */
package com.solnotor.gezi.ui.properties.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Product;
import com.solnotor.gezi.bean.WebRequest;

import java.util.List;

import unnamed.AmountFormatter;
import unnamed.AppConfig;
import unnamed.ColorResolver;
import unnamed.GlideImageLoader;
import unnamed.ItemBinder;
import unnamed.ResourceUtils;

public class PropertyItem extends ItemBinder<PropertyItem.ConfirmationHolder> {
    private String title;
    private String holdingAmount;
    private String lastIncome;
    private String totalIncome;
    private String caption;
    private String incomeUnit;
    /**
     * A single request per row, created in the constructor and then edited in place by setTitle
     * and setPath.
     */
    private WebRequest request;
    private String path;
    private List<Product.Prompt> prompts;

    /**
     * The request takes title and path as they are at construction time, so setTitle and setPath
     * are what give it its real title and URL.
     */
    public PropertyItem() {
        request = new WebRequest();
        request.title = title;
        request.url = AppConfig.getBaseUrl() + path;
    }

    public void setTitle(String title) {
        this.title = title;
        request.title = this.title;
    }

    public void setHoldingAmount(String holdingAmount) {
        this.holdingAmount = holdingAmount;
    }

    public void setLastIncome(String lastIncome) {
        this.lastIncome = lastIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPath(String path) {
        this.path = path;
        // The URL is the base URL plus the path, concatenated directly. For example, a path of
        // "/fund/1" is appended as it stands, so the path must carry its own leading slash.
        request.url = AppConfig.getBaseUrl() + path;
    }

    public void setIncomeUnit(String incomeUnit) {
        this.incomeUnit = incomeUnit;
    }

    public void setPrompts(List<Product.Prompt> prompts) {
        this.prompts = prompts;
    }

    @Override
    public ConfirmationHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_assets_item, parent, false);
        return new ConfirmationHolder(itemView);
    }

    @Override
    public void bindViewHolder(ConfirmationHolder holder, int position) {
        // A null, empty or whitespace-only title hides the tag view, and VISIBLE is restored
        // explicitly because the holder may have been hidden by an earlier row.
        if (title == null || title.trim().length() == 0) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        }
        // The holding amount goes through setMaskedText. The two income amounts below choose
        // between styled and masked text inline.
        AmountFormatter.getInstance().setMaskedText(holder.holdingAmount, holdingAmount);
        holder.lastIncome.setText(AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().styleAmount(lastIncome) : AmountFormatter.getInstance().maskValue(lastIncome));
        holder.totalIncome.setText(AmountFormatter.getInstance().isShowAmounts() ? AmountFormatter.getInstance().styleAmount(totalIncome) : AmountFormatter.getInstance().maskValue(totalIncome));
        // A blank unit falls back to 元. For example, a unit of 美元 gives 日收益(美元).
        if (incomeUnit != null && incomeUnit.trim().length() > 0) {
            holder.lastIncomeLabel.setText("日收益(" + incomeUnit + ")");
        } else {
            holder.lastIncomeLabel.setText("日收益(元)");
        }
        holder.holdingAmountLabel.setText("持有(元)");
        // The whole assets layout becomes the tap target for this row's request.
        AmountFormatter.getInstance().bindWebRequest(holder.assetsLayout, request);
        final Context context = holder.promptLayout.getContext();
        // Recycled holders still contain the prompt views from their last bind, so without this
        // clear the prompts would pile up on every rebind.
        holder.promptLayout.removeAllViews();
        if (prompts != null && prompts.size() > 0) {
            // Dimensions and colours are resolved once per bind, outside the loop, and shared by
            // every prompt.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.d_6);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.d_12);
            int promptColor = ColorResolver.resolveColor(context, R.color.t_color_7);
            int lineColor = ColorResolver.resolveColor(context, R.color.t_color_4);
            // Each prompt adds a divider first and then its row, so even the first prompt has a
            // divider above it. Two prompts produce four child views.
            for (Product.Prompt prompt : prompts) {
                //添加分割线
                View dividing = new View(context);
                dividing.setBackgroundColor(lineColor);
                // The divider is one pixel tall and full width, inset by the 12-unit margin on
                // both sides.
                LinearLayout.LayoutParams dividingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dividingParams.rightMargin = margin;
                dividingParams.leftMargin = margin;
                holder.promptLayout.addView(dividing, dividingParams);
                //添加文字
                LinearLayout promptLayout = new LinearLayout(context);
                promptLayout.setOrientation(LinearLayout.HORIZONTAL);
                promptLayout.setPadding(margin, padding, margin, padding);
                promptLayout.setGravity(Gravity.CENTER);
                promptLayout.setBackgroundResource(R.drawable.item_selector);
                // The icon is added only when the prompt has an image URL. It is a 12dp square
                // with a gap of one padding before the text.
                if (!TextUtils.isEmpty(prompt.image)) {
                    ImageView imageView = new ImageView(context);
                    int size = ResourceUtils.toPixelsInt(TypedValue.COMPLEX_UNIT_DIP, 12);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
                    imageParams.rightMargin = padding;
                    promptLayout.addView(imageView, imageParams);
                    GlideImageLoader.getInstance().display(imageView, prompt.image);
                }
                TextView txtView = new TextView(context);
                txtView.setText(prompt.message);
                txtView.setTextSize(12f);
                txtView.setTextColor(promptColor);
                promptLayout.addView(txtView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The prompt row fills the width, and the CENTER gravity set on it above centres
                // the icon and text inside it.
                LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.promptLayout.addView(promptLayout, promptParams);
            }
        }
    }

    /**
     * ButterKnife.bind fills the annotated fields when the holder is constructed. Only this holder
     * type is used by this binder.
     */
    public static class ConfirmationHolder extends ItemViewHolderBase {
        @BindView(R.id.assets_layout)
        View assetsLayout;
        @BindView(R.id.tag)
        TextView title;
        @BindView(R.id.own)
        TextView holdingAmount;
        @BindView(R.id.last_income)
        TextView lastIncome;
        @BindView(R.id.total_income)
        TextView totalIncome;
        @BindView(R.id.own_tag)
        TextView holdingAmountLabel;
        @BindView(R.id.last_income_label)
        TextView lastIncomeLabel;
        @BindView(R.id.total_income_tag)
        TextView totalIncomeLabel;
        @BindView(R.id.prompt_layout)
        LinearLayout promptLayout;

        public ConfirmationHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
