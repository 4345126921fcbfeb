/*
 * Presents a single row holding a switch for the gesture password setting, and forwards any switch
 * change to the item's click listener. The list code inflates the row through createViewHolder and
 * applies state through bindViewHolder. The switch is set from opened, which only the constructor
 * writes, so each bind shows that initial value again.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.sevenheaven.iosswitch.ShSwitchView;

import unnamed.ClickableItem;

public class GesturePasswordOpenStateItem extends ClickableItem implements View.OnClickListener {

    private boolean opened = false;
    private boolean interactive = false;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createHeaderViewHolder(layoutInflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        bindHolder((HeaderViewHolder) holder);
    }

    public GesturePasswordOpenStateItem(boolean opened) {
        this.opened = opened;
    }

    public HeaderViewHolder createHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return new HeaderViewHolder(layoutInflater
                .inflate(R.layout.item_gesture_password_open_state, parent, false));
    }

    public void bindHolder(final HeaderViewHolder holder) {
        holder.switchView.setOn(opened);
        // The new on value is ignored: the listener receives the row view, not the switch, and
        // must read the state elsewhere. A fresh listener is set on each bind, which replaces the
        // one left by an earlier item.
        holder.switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                GesturePasswordOpenStateItem.this.onClick(holder.itemView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        return true;
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        // The row always has a top divider and never a bottom one. The indented divider follows
        // interactive, which is false until setInteractive(true) is called.
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.gesture_toggle)
        ShSwitchView switchView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
