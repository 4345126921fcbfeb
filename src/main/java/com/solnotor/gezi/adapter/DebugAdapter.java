/*
 * RecyclerView adapter for a debug menu. Each DebugItem supplies text, an icon resource and a
 * flags bitmask that decides which parts of its row are shown. All rows use one layout, and a tap
 * on any row hands its item to the adapter-wide listener given to the constructor. The item's own
 * listener and extra fields are not read anywhere in this adapter.
 */
package com.solnotor.gezi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import java.util.List;

public class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.DebugViewHolder> {

    /**
     * May be null; getItemCount then reports an empty list.
     */
    private List<DebugItem> items;

    /**
     * May be null; clicks are then ignored.
     */
    private ItemClickListener listener;

    /**
     * One menu row with public mutable fields; the constructors differ only in whether extra or
     * listener is set, and the unset one stays null.
     */
    public static class DebugItem {
        public String title;
        public String subtitle;
        public int icon;
        /**
         * Example: 0x07 shows text, icon and arrow; 0x03 shows text and icon with the arrow
         * hidden.
         */
        public int flags;

        public ItemClickListener listener;

        public String extra;

        public DebugItem(int icon, String title, String subtitle, int flags) {
            this.title = title;
            this.subtitle = subtitle;
            this.flags = flags;
            this.icon = icon;
        }

        public DebugItem(int icon, String title, String subtitle, int flags, String extra) {
            this.title = title;
            this.subtitle = subtitle;
            this.flags = flags;
            this.icon = icon;
            this.extra = extra;
        }

        public DebugItem(int icon, String title, String subtitle, int flags, ItemClickListener listener) {
            this.title = title;
            this.subtitle = subtitle;
            this.flags = flags;
            this.icon = icon;
            this.listener = listener;
        }
    }

    static class DebugViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.icon)    ImageView icon;
        @BindView(R.id.arrow)   ImageView arrow;

        @BindView(R.id.title)   TextView title;
        @BindView(R.id.subtitle)TextView subtitle;

        public DebugViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public DebugAdapter(ItemClickListener listener, List<DebugItem> items) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public DebugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The switch has only a default branch, so every view type gets the same layout.
        switch (viewType) {
            default:
                itemView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_debug_default, null);
                return new DebugViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(DebugViewHolder holder, int position) {
        final DebugItem item = items.get(position);

        // Bit 0x01: title and subtitle, 0x02: icon, 0x04: arrow.
        if ((item.flags & 0x01) == 0) {
            holder.title.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);
        }

        if ((item.flags & 0x02) == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.icon);
        }

        if ((item.flags & 0x04) == 0) {
            holder.arrow.setVisibility(View.GONE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
        }

        // A new click listener replaces the old one on each bind and captures this position's
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

    }


    public interface ItemClickListener {
        void onItemClick(DebugItem item);
    }
}
