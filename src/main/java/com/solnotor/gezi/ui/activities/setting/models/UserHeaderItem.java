/*
 * Shows the signed-in user's header row: a name and an avatar that starts as a placeholder and is
 * replaced by an image loaded from a URL. bindViewHolder casts the holder and runs bindHolder.
 * That sets the name, installs the item's placeholder drawable, and either starts a load or resets
 * the drawable to the anonymous picture. Avatar taps go to the item's click listener, and the row
 * has no dividers.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.graphics.Bitmap;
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

import unnamed.CheckedBorderDrawable;
import unnamed.ClickableItem;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;

public class UserHeaderItem extends ClickableItem implements View.OnClickListener {

    private String avatarUrl;
    private String displayName;

    /**
     * Created on the first bind and then kept for the item's lifetime, so every holder that shows
     * this item displays the same drawable instance.
     */
    private CheckedBorderDrawable placeholderDrawable;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createHeaderViewHolder(layoutInflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        bindHolder((HeaderViewHolder) holder);
    }

    public UserHeaderItem(String avatarUrl, String displayName) {
        this.avatarUrl = avatarUrl;
        this.displayName = displayName;
    }

    public HeaderViewHolder createHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return new HeaderViewHolder(layoutInflater
                .inflate(R.layout.item_setting_header, parent, false));
    }

    public void bindHolder(final HeaderViewHolder holder) {
        holder.userName.setText(displayName);
        if (null == placeholderDrawable) {
            placeholderDrawable = new CheckedBorderDrawable(holder.avatarImage.getContext(),
                    R.drawable.anonymous);
            placeholderDrawable.setBounds(0, 0, 10, 10);
        }
        holder.avatarImage.setImageDrawable(placeholderDrawable);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().load(avatarUrl, new ImageLoadCallback() {
                @Override
                public void onLoadingStarted(String imageUri) {

                }

                @Override
                public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
                    // The bitmap goes into the item's drawable rather than into a view. If the
                    // holder has since been rebound to another item, the result still lands only
                    // on this item's drawable.
                    placeholderDrawable.setBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri) {

                }
            });
        } else {
            // An empty or null URL starts no load and points the drawable at the anonymous
            // resource instead.
            placeholderDrawable.setDrawableResource(holder.avatarImage.getContext(), R.drawable.anonymous);
        }
        holder.avatarImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.avatar == v.getId() && null != clickListener) {
            clickListener.onClick(v);
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        // Takes effect only on the next bind, which starts a new load for the new URL.
        this.avatarUrl = avatarUrl;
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

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        ImageView avatarImage;

        @BindView(R.id.name)
        TextView userName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
