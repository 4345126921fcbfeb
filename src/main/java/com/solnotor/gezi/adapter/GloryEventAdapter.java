/*
 * Shows events as expandable text cards in a RecyclerView, using a single layout for every row.
 * Each GloryEvent keeps its own expanded flag. bindEvent reads that flag to set the content's line
 * limit and the button text, and the button flips it and asks RecyclerView to rebind that row. The
 * event list belongs to the caller and is held without copying.
 */
package com.solnotor.gezi.adapter;

import android.support.annotation.Nullable;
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

public class GloryEventAdapter extends RecyclerView.Adapter {

    private List<GloryEvent> events;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createEventViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEvent((GloryEventViewHolder) viewHolder, position);
    }

    public GloryEventAdapter(List<GloryEvent> events) {
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }


    public GloryEventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        return new GloryEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_glory_event, parent, false));
    }

    public void bindEvent(GloryEventViewHolder holder, final int position) {
        final GloryEvent event = events.get(position);
        holder.title.setText(event.title);
        holder.content.setText(event.content);
        holder.timestamp.setText(event.timestamp);

        holder.clickToExpand.setClickable(true);

        // Expanded allows up to 100 lines of content, while collapsed cuts it to 5; the button
        // text changes along with the state.
        if (event.expanded) {
            holder.content.setMaxLines(100);
            holder.clickToExpand.setText("点击收起");
        } else {
            holder.content.setMaxLines(5);
            holder.clickToExpand.setText("点击展开");
        }

        holder.clickToExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the model rather than the view, so it survives recycling, and
                // notifyItemChanged reruns bindEvent for this row. position is the value captured
                // when the row was bound.
                event.expanded = !event.expanded;
                notifyItemChanged(position);
            }
        });

        // Alternates the timestamp icon by position parity: position 3 gets the dark icon and
        // position 4 the light one.
        if ((position & 1) == 1) {
            holder.timestampIcon.setImageResource(R.drawable.ic_glory_timestamp_dark);
        } else {
            holder.timestampIcon.setImageResource(R.drawable.ic_glory_timestamp_light);
        }

    }

    static class GloryEventViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.title)
        TextView title;

        @Nullable
        @BindView(R.id.content)
        TextView content;

        @Nullable
        @BindView(R.id.timestamp)
        TextView timestamp;

        @Nullable
        @BindView(R.id.timestamp_icon)
        ImageView timestampIcon;

        @Nullable
        @BindView(R.id.click_to_expand)
        TextView clickToExpand;

        public GloryEventViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class GloryEvent {
        public GloryEvent(String title, String content, String timestamp) {
            this.title = title;
            this.content = content;
            this.timestamp = timestamp;

            // Every event starts collapsed.
            this.expanded = false;
        }

        public String title;
        public String content;
        public String timestamp;
        public boolean expanded;
    }

}
