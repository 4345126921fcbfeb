/*
 * Adapter that shows a header at position 0 and then the insurance items two per row, left and
 * right. Row p (p ≥ 1) shows items 2(p-1) and 2(p-1)+1. View type 0 inflates the header layout and
 * type 1 the item layout, both into the same holder class, and binding does nothing for the header
 * row.
 */
package com.solnotor.gezi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;

import java.util.List;

public class EnsuranceAdapter extends RecyclerView.Adapter<EnsuranceAdapter.EnsuranceViewHolder> {

    static class EnsuranceViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.left_layout)
        LinearLayout leftLayout;
        @BindView(R.id.right_layout)
        LinearLayout rightLayout;

        @BindView(R.id.left_icon)
        ImageView leftIcon;
        @BindView(R.id.right_icon)
        ImageView rightIcon;
        @BindView(R.id.left_title)
        TextView leftTitle;
        @BindView(R.id.right_title)
        TextView rightTitle;

        public EnsuranceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Must not be null: getItemCount calls size on it without a check.
     */
    private List<EnsuranceItem> items;


    public EnsuranceAdapter(List<EnsuranceItem> items) {
        this.items = items;
    }


    // One header row, then two items per row.
    @Override
    public int getItemCount() {
        // Item rows are the size divided by two, rounded up, plus one header: 3 items give 3 >> 1
        // = 1, plus 1 for the odd one, plus the header, so 3; an empty list still gives 1.
        int count = items.size();
        count = count >> 1;
        if((items.size() & 1) == 1 ) {
            count ++;
        }
        count ++;
        return count;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0; every other row is type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public EnsuranceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 0 or 1, which getItemViewType never returns.
        EnsuranceViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new EnsuranceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ensurance_header, parent, false));
                break;
            case 1:
                holder = new EnsuranceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ensurance_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EnsuranceViewHolder holder, int position) {
        EnsuranceItem leftItem;
        EnsuranceItem rightItem;

        if (position > 0) {
            // Position 1 is the first item row; position 2, for example, shows items 2 and 3.
            leftItem = items.get((position - 1) * 2);
            bindItem(leftItem, holder.leftTitle, holder.leftIcon);

            // The right half is made INVISIBLE rather than GONE so it keeps its space, and it is
            // made VISIBLE again in the other branch because rows are recycled.
            if ((position - 1) * 2 + 1 >= items.size()) {
                holder.rightLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.rightLayout.setVisibility(View.VISIBLE);
                rightItem = items.get((position - 1) * 2 + 1);
                bindItem(rightItem, holder.rightTitle, holder.rightIcon);
            }
        }
    }

    private void bindItem(EnsuranceItem it, TextView titleTv, ImageView iconIv) {
        titleTv.setText(it.title);
        iconIv.setImageResource(it.icon);
    }


    /**
     * A title paired with a drawable resource id; bindItem passes the id straight to
     * setImageResource.
     */
    public static class EnsuranceItem {
        public String title;
        public int icon;

        public EnsuranceItem(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

}
