/*
 * Renders the section heading above a group of asset items: a ribbon icon, a title and an optional
 * total. The total icon and its padding are static, shared by every instance. createViewHolder
 * sizes that shared icon to match the total's text. The ribbon drawable is created only by
 * setSize, so setSize must run before bind for an icon to appear.
 */
package com.solnotor.gezi.ui.properties.models;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import unnamed.AmountFormatter;
import unnamed.ItemBinder;
import unnamed.ResourceUtils;
import unnamed.RibbonDrawable;

public class PropertyItemHead extends ItemBinder<PropertyItemHead.ViewHolder> {

    /**
     * This one static drawable is shared by all instances. Each createViewHolder resets its
     * bounds, so the most recently inflated holder decides its size for every heading.
     */
    private static final Drawable totalIcon = ResourceUtils.getDrawable(R.drawable.ic_assets_total);
    private static final int drawablePadding = ResourceUtils.toPixelsInt(TypedValue.COMPLEX_UNIT_DIP, 8);
    private RibbonDrawable iconDrawable;
    private int width;
    private int height;
    private String title;
    private String totalAmount;

    /**
     * Each call builds a new ribbon of the given size. A later bind then shows that new drawable.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.iconDrawable = new RibbonDrawable(this.width, this.height);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_assets_item_header, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // A compound drawable needs explicit bounds to be drawn. The text size in pixels is
        // truncated to an int, so a size of 42.7 gives a 42 by 42 icon.
        int size = (int) viewHolder.totalAmount.getTextSize();
        totalIcon.setBounds(0, 0, size, size);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(title);
        // A null, empty or whitespace-only total hides the view. Otherwise VISIBLE is restored for
        // holders recycled from a hidden state.
        if (totalAmount != null && totalAmount.trim().length() > 0) {
            holder.totalAmount.setVisibility(View.VISIBLE);
            holder.totalAmount.setCompoundDrawables(totalIcon, null, null, null);
            holder.totalAmount.setCompoundDrawablePadding(drawablePadding);
            // The amount is inserted as given, without formatting. For example, "1,200.00" gives
            // 共1,200.00元, and hidden mode gives 共****元.
            String total = "共" + (AmountFormatter.getInstance().isShowAmounts() ? totalAmount : "****") + "元";
            holder.totalAmount.setText(total);
        } else {
            holder.totalAmount.setVisibility(View.GONE);
        }
        // iconDrawable is null until setSize has run, and a null drawable leaves the icon empty.
        holder.icon.setImageDrawable(iconDrawable);
    }

    /**
     * ButterKnife.bind fills the three annotated fields when the holder is constructed.
     */
    public static class ViewHolder extends ItemViewHolderBase {
        @BindView(R.id.left_icon)
        ImageView icon;
        @BindView(R.id.tag)
        TextView title;
        @BindView(R.id.total)
        TextView totalAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
