/*
 * RecyclerView adapter in which each list item is an ItemViewBinder that makes and binds its own
 * row. registerItems gives every registered item its own view type and records which item owns it.
 * An observer on the adapter's own change notifications repeats that registration for changed or
 * inserted ranges.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<? extends ItemViewBinder> items;
    private List<Integer> itemTypes;
    private List<Class<RecyclerView.ViewHolder>> viewClasses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps a view type to the position of the item that created it; itemTypes maps a position back
     * to its view type.
     */
    private SparseIntArray typeIndexes;

    public MultiTypeAdapter(Context context, List<? extends ItemViewBinder> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        itemTypes = new ArrayList<>();
        viewClasses = new ArrayList<>();
        typeIndexes = new SparseIntArray();

        registerAdapterDataObserver(new ItemsObserver(this));
        if (this.items != null) {
            // Registers positions 0 to size - 1; an empty list gives to = -1, so nothing is
            // registered.
            registerItems(this.items, 0, this.items.size() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // SparseIntArray returns 0 for an unknown type, in which case the binder at position 0 is
        // used.
        int position = typeIndexes.get(viewType);
        if (position < items.size()) {
            return items.get(position).createViewHolder(inflater, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    void registerItems(List<? extends ItemViewBinder> list, int from, int to) {

        if (list == null || list.size() < from || list.size() < to) {
            return;
        }

        for (int i = from; i <= to; i++) {
            ItemViewBinder itemViewBinder = list.get(i);
            itemViewBinder.setAdapter(this);
            // A throwaway holder is created with a null parent only to learn its class.
            RecyclerView.ViewHolder holder = itemViewBinder.createViewHolder(inflater, null);
            Class<RecyclerView.ViewHolder> cls = (Class<RecyclerView.ViewHolder>) holder.getClass();
            // New type ids continue from the count of classes seen so far. E.g. on a fresh adapter
            // with three items the types are 0, 1 and 2, typeIndexes maps each to its own
            // position, and itemTypes becomes [0, 1, 2].
            int k = viewClasses.size();

            viewClasses.add(k, cls);
            typeIndexes.put(k, i);
            itemTypes.add(i, k);
        }
    }

    static class ItemsObserver extends RecyclerView.AdapterDataObserver {
        private MultiTypeAdapter adapter;

        public ItemsObserver(MultiTypeAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onChanged() {
            adapter.registerItems(adapter.items, 0, adapter.items.size() - 1);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            adapter.registerItems(adapter.items, positionStart, positionStart + itemCount - 1);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            adapter.registerItems(adapter.items, positionStart, positionStart + itemCount - 1);
        }
    }

}
