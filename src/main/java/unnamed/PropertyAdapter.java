/*
 * Adds two things to ItemBinderAdapter: finding the binder class behind a view type, and a full
 * refresh that maps the rows again first.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * ItemBinderAdapter of the assets page, whose rows are replaced as a whole on each update.
 */
public class PropertyAdapter extends ItemBinderAdapter {

    public PropertyAdapter(Context context, List<ItemBinder> items) {
        super(context, items);
    }

    public Class<?> getItemClass(int viewType) {
        // Asks the same mapper the adapter uses for its row types.
        return viewTypeMapper.getTypeClass(viewType);
    }

    /**
     * Maps the new rows to their types and hands them the adapter before the list redraws.
     */
    public void notifyDataChanged() {
        viewTypeMapper.updateMappings(0, -1);
        // Runs after the mapping, so rebinding asks for view types that already include the new
        // rows.
        notifyDataSetChanged();
    }
}
