/*
 * Popup dialog that shows a vertical list of string-resource labels and closes after a tap.
 * setItems turns each resource id into a ListItem, picks a background by its place in the list,
 * and routes its clicks to a shared handler. The handler runs the item's action if it has one, or
 * else the dialog's ItemClickListener, then dismisses. The adapter wraps the same items list, so
 * setItems works before or after the dialog is created. Indented dividers separate rows but never
 * follow the last one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnotor.gezi.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends CustomizableDialog implements DividerItemDecoration.DividerCallback {

    public static interface ItemClickListener {
        void onItemClick(int position);
    }

    static class ItemViewHolder extends ItemBinder.ItemViewHolderBase {

        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * One row: it binds its label and background, and reports taps with the position stored in the
     * view's tag.
     */
    public static class ListItem extends ItemBinder<ItemViewHolder> implements View.OnClickListener {

        private String text;
        private int textRes;
        private int backgroundRes;
        private ItemClickListener listener;
        private Action action;

        private ListItem(int textRes, int backgroundRes) {
            this.textRes = textRes;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_list_dialog, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void bindViewHolder(ItemViewHolder holder, int position) {
            // A positive resource id wins over the text field; with neither, the label is left as
            // it was.
            if (textRes > 0) {
                holder.titleView.setText(textRes);
            } else if (!TextUtils.isEmpty(text)) {
                holder.titleView.setText(text);
            }
            holder.itemView.setBackgroundResource(backgroundRes);
            // The tag carries the position that onClick reports; a rebound view takes the new one.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                Object tag = view.getTag();
                // Taps on views without an Integer tag are ignored.
                if (tag instanceof Integer) {
                    listener.onItemClick((Integer) tag);
                }
            }
        }

        private void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public static interface Action {
            void run();
        }
    }

    private RecyclerView recyclerView;

    private List<ItemBinder> items;
    private ItemBinderAdapter adapter;

    private int[] itemValues;

    private ItemClickListener itemClickListener;
    /**
     * Shared by every row; an out-of-range position returns without dismissing.
     */
    private ItemClickListener itemClickHandler = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            // The cast holds because setItems is the only method in this class that adds to items,
            // and it always adds ListItem.
            ListItem item = (ListItem) items.get(position);
            if (item != null && item.action != null) {
                item.action.run();
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            // The dialog closes after either handler runs, and also when neither exists.
            dismiss();
        }
    };

    public ListDialog(Context context, WindowConfigurer configurer) {
        super(context, R.style.PopupListDialog, configurer);
        setCanceledOnTouchOutside(true);
        items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        if (items == null) {
            items = new ArrayList<>();
        }
        // Built over the same list that setItems fills, so items set before the dialog was shown
        // appear here without a notify.
        adapter = new ItemBinderAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration divider = new DividerItemDecoration(this);
        divider.setInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public boolean hasTopDivider(int position) {
        return false;
    }

    @Override
    public boolean hasBottomDivider(int position) {
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int position) {
        // Every row but the last gets an indented divider; with 3 items, positions 0 and 1 do.
        return position >= 0 && position < items.size() - 1;
    }

    public void setItems(int[] values) {
        itemValues = values;
        int count = values.length;
        List<ItemBinder> newItems = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int value = values[i];
            int backgroundRes = R.drawable.item_selector;
            // Backgrounds go by place: a lone item gets the single shape; of 3 items, index 0 gets
            // top, 1 the plain selector and 2 bottom.
            if (count == 1) {
                backgroundRes = R.drawable.bg_list_dialog_single_item;
            } else if (i == 0) {
                backgroundRes = R.drawable.bg_list_dialog_top_item;
            } else if (i == count - 1) {
                backgroundRes = R.drawable.bg_list_dialog_bottom_item;
            }
            ListItem item = new ListItem(value, backgroundRes);
            item.setListener(itemClickHandler);
            newItems.add(item);
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(newItems);
        // The adapter is null until onCreate; before then, the new items are picked up when the
        // adapter is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
