/*
 * Supplies the empty-state row of the assets list. createViewHolder inflates the layout, and the
 * holder's ButterKnife binding fills its fields. Then bindViewHolder shows or hides the progress
 * view from the loading flag and makes the button open the home tab at index 0. The flag is read
 * only while binding.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import unnamed.ItemBinder;
import unnamed.PageRouter;

public class PropertyEmpty extends ItemBinder<PropertyEmpty.ViewHolder> {

    private boolean loading;

    /**
     * The value is only stored. The row must be bound again before a change appears on screen.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_assets_empty, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // GONE, rather than INVISIBLE, means the progress view takes no space while nothing is
        // loading.
        holder.loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.goToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.openHomeTab(v.getContext(), 0);
            }
        });
    }

    /**
     * ButterKnife.bind fills the two annotated fields from the item view when the holder is
     * constructed.
     */
    public static class ViewHolder extends ItemViewHolderBase {
        @BindView(R.id.go_today)
        Button goToday;
        @BindView(R.id.progress)
        View loadingLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
