/*
 * Lets each row object decide its own layout: the adapter asks ViewTypeMapper for a row's type,
 * has a binder of that type build the holder, then gives binding to the binder at the row's
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list of ItemBinders; ViewTypeMapper gives each binder class a view type.
 */
public class ItemBinderAdapter extends RecyclerView.Adapter<ItemBinder.ItemViewHolderBase> implements AdapterCallback {

    private final List<ItemBinder> items;
    private final LayoutInflater inflater;
    final ViewTypeMapper viewTypeMapper;

    public ItemBinderAdapter(Context context, List<ItemBinder> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        // The mapper is given the same list and this adapter as the AdapterCallback it can pass to
        // the rows.
        viewTypeMapper = new ViewTypeMapper(context, items, this);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeMapper.getItemType(position);
    }

    @Override
    public ItemBinder.ItemViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder comes from a binder of this type's class.
        return items.get(viewTypeMapper.getPositionByType(viewType)).onCreateViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(ItemBinder.ItemViewHolderBase holder, int position) {
        // Binding always goes to the binder at the position, not to the one that built the holder;
        // both are of the same class, which is what keeps the cast in ItemBinder valid.
        items.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
