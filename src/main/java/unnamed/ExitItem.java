/*
 * Settings list row that inflates an exit layout and, on tap, passes the click to whatever
 * listener the item holds at that moment. It draws a divider above itself only.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnotor.gezi.R;

public class ExitItem extends ClickableItem implements View.OnClickListener{
    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast requires the holder created by createViewHolder; any other holder type throws
        // ClassCastException.
        bindHolder((ExitHolder) holder);
    }

    public ExitHolder createHolder(LayoutInflater inflater, ViewGroup parent){
        return new ExitHolder(inflater.inflate(R.layout.item_setting_exit, parent, false));
    }

    public void bindHolder(ExitHolder holder){
        // The item itself is the listener, so a listener set after binding still takes effect;
        // with none set, taps do nothing.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        return true;
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        return false;
    }

    static class ExitHolder extends RecyclerView.ViewHolder{

        public ExitHolder(View itemView) {
            super(itemView);
        }
    }
}
