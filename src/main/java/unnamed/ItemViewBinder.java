/*
 * Binder for one list row in MultiTypeAdapter: it creates and fills its own ViewHolder. The
 * adapter registers itself through setAdapter when the row is registered.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemViewBinder<Holder extends RecyclerView.ViewHolder> {
    private RecyclerView.Adapter adapter;

    void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public abstract Holder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(Holder holder);
}
