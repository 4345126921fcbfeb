/*
 * Base for list row binders that hold one replaceable click listener and answer divider queries;
 * subclasses decide when that listener fires.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableItem<Holder extends RecyclerView.ViewHolder> extends ItemViewBinder<Holder> implements DividerItemDecoration.DividerCallback {

    public View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
