/*
 * Gives an ItemBinder a way to ask its adapter to redraw every row; ItemBinderAdapter implements
 * it.
 */
package unnamed;

/**
 * The adapter as its ItemBinders see it: a binder refreshes the whole list through it.
 */
public interface AdapterCallback {
    void notifyDataSetChanged();
}
