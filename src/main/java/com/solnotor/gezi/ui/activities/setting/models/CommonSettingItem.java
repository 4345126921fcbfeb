/*
 * Describes one row of a settings list: a title, optional info text, an optional icon and an
 * arrow, plus which dividers surround the row. The list code asks the item for a holder through
 * createViewHolder, which inflates the row layout. It then calls bindViewHolder, which casts to
 * this item's holder type and applies all stored state. Setters change only the fields, so a
 * change shows after the next bind. The divider queries answer from stored flags and ignore the
 * position passed in.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import unnamed.ClickableItem;

public class CommonSettingItem  extends ClickableItem implements View.OnClickListener {

    // Bit flags: 1 = arrow, 2 = title, 4 = info, 8 = icon; all shown by default.
    private int visibilityFlags = 15;
    private boolean hasTopDivider = false;
    private boolean hasIndentedDivider = false;
    private boolean hasBottomDivider = false;

    private String titleText;
    private String infoText;

    /**
     * Drawable resource for the icon. It stays 0 when either shorter constructor is used, and it
     * is still passed to the icon view on every bind.
     */
    private int iconResource;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createSettingItemViewHolder(layoutInflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast holds only if the holder came from this item's createViewHolder; another item's
        // holder type throws ClassCastException.
        bindHolder((SettingItemViewHolder) holder);
    }

    public CommonSettingItem(String titleText) {
        this.titleText = titleText;
    }

    public CommonSettingItem(String titleText, String infoText) {
        this.titleText = titleText;
        this.infoText = infoText;
    }

    public CommonSettingItem(String titleText, String infoText, int iconResId) {
        this.titleText = titleText;
        this.infoText = infoText;
        this.iconResource = iconResId;
    }

    public SettingItemViewHolder createSettingItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return new SettingItemViewHolder(layoutInflater
                .inflate(R.layout.item_common_setting, parent, false));
    }

    public void bindHolder(final SettingItemViewHolder holder) {
        // Each flag tests one bit. For example, setVisibilityFlags(6) keeps title (2) and info (4)
        // visible and hides the arrow and icon, while 0 hides all four.
        boolean withTitle = (visibilityFlags & 2) > 0;
        boolean withInfo = (visibilityFlags & 4) > 0;
        boolean withArrow = (visibilityFlags & 1) > 0;
        boolean withIcon = (visibilityFlags & 8) > 0;

        holder.icon.setVisibility(withIcon ? View.VISIBLE : View.GONE);
        holder.title.setVisibility(withTitle ? View.VISIBLE : View.GONE);
        holder.info.setVisibility(withInfo ? View.VISIBLE : View.GONE);
        holder.arrow.setVisibility(withArrow ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(iconResource);
        // The text is cleared rather than left alone when it is hidden or empty, so a recycled row
        // never keeps the previous item's title; the info text below works the same way.
        if (withTitle && !TextUtils.isEmpty(titleText)) {
            holder.title.setText(titleText);
        } else {
            holder.title.setText("");
        }

        if (withInfo && !TextUtils.isEmpty(infoText)) {
            holder.info.setText(infoText);
        } else {
            holder.info.setText("");
        }

        // Set on every bind, null included, so a recycled row drops another item's listener.
        holder.itemView.setOnClickListener(clickListener != null ? this : null);
    }

    @Override
    public void onClick(View v) {
        // clickListener comes from the superclass. With none set the click is dropped, although
        // bindHolder has already detached this listener in that case.
        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        return hasTopDivider;
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        return hasBottomDivider;
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        return hasIndentedDivider;
    }

    public void setVisibilityFlags(int visibilityFlags) {
        this.visibilityFlags = visibilityFlags;
    }

    public void setHasTopDivider(boolean hasTopDivider) {
        this.hasTopDivider = hasTopDivider;
    }

    public void setHasIndentedDivider(boolean hasIndentedDivider) {
        this.hasIndentedDivider = hasIndentedDivider;
    }

    static class SettingItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.info)
        TextView info;

        @BindView(R.id.arrow)
        View arrow;

        @BindView(R.id.icon)
        ImageView icon;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
