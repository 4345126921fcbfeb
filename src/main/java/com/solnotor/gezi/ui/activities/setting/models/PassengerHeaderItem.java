/*
 * Shows a header row with a sign-in button and passes taps on that button to the item's click
 * listener. createViewHolder inflates the row layout. bindViewHolder casts the holder and makes
 * this item the button's click handler. The row draws no dividers at any position.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import unnamed.ClickableItem;

public class PassengerHeaderItem extends ClickableItem implements View.OnClickListener {


    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createPassengerHeaderItemHolder(layoutInflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        bindHolder((PassengerHeaderItemHolder) holder);
    }

    public PassengerHeaderItemHolder createPassengerHeaderItemHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return new PassengerHeaderItemHolder(layoutInflater
                .inflate(R.layout.item_setting_passenger, parent, false));
    }

    public void bindHolder(final PassengerHeaderItemHolder holder) {
        // Only the button gets the listener, so taps elsewhere in the row reach nothing here.
        holder.signInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check lets only the sign-in button forward, even if this item is attached as
        // listener to another view. Clicks with no listener set are dropped.
        if (R.id.setting_sign_in_button == v.getId() && null != clickListener) {
            clickListener.onClick(v);
        }
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        return false;
    }

    static class PassengerHeaderItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.setting_sign_in_button)
        View signInButton;

        public PassengerHeaderItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
