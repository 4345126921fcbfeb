/*
 * Each binder holds the data for one row and, through AdapterCallback, a handle to redraw the
 * whole list; both references are set from outside through the setters.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of an ItemBinderAdapter: creates and binds its own holder. Rows of the same class share
 * a view type. The adapter calls onCreateViewHolder and onBindViewHolder, which hand over to
 * createViewHolder and bindViewHolder unless a row overrides them.
 */
public abstract class ItemBinder<VH extends ItemBinder.ItemViewHolderBase> {

    /**
     * Null until it is set; getAdapter returns it as it is, so a binder must not ask for a redraw
     * before it has been given the adapter.
     */
    private AdapterCallback adapterCallback;
    private ViewTypeMapper viewTypeMapper;

    public static class ItemViewHolderBase extends RecyclerView.ViewHolder {
        public ItemViewHolderBase(View itemView) {
            super(itemView);
        }
    }

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public AdapterCallback getAdapter() {
        return adapterCallback;
    }

    public void setViewTypeMapper(ViewTypeMapper viewTypeMapper) {
        this.viewTypeMapper = viewTypeMapper;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public void bindViewHolder(VH holder, int position) {
    }

    /**
     * Typed with the base holder, so the adapter can call it without knowing VH.
     */
    public ItemViewHolderBase onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolderBase holder, int position) {
        // The unchecked cast holds because the adapter creates the holders of a view type from a
        // binder of the same class, so a createViewHolder of this class built the holder.
        bindViewHolder((VH) holder, position);
    }
}
