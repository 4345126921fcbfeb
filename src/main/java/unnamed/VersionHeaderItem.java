/*
 * Header row for the about screen that shows the version name passed to the constructor. It draws
 * no dividers on any side and never uses the click listener it inherits.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnotor.gezi.R;

public class VersionHeaderItem extends ClickableItem {

    private String versionName;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast requires a holder made by createViewHolder of this item; any other holder type
        // throws.
        bindHolder((VersionHeaderHolder) holder);
    }

    public VersionHeaderItem(String versionName) {
        this.versionName = versionName;
    }

    public VersionHeaderHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new VersionHeaderHolder(inflater.inflate(R.layout.item_about_header, parent, false));
    }

    public void bindHolder(VersionHeaderHolder holder) {
        // A null version name, which the constructor allows, clears the text view.
        holder.versionNameView.setText(versionName);
    }

    @Override
    public boolean hasTopDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasBottomDivider(int adapterPosition) {
        return false;
    }

    @Override
    public boolean hasIndentedDivider(int adapterPosition) {
        return false;
    }

    static class VersionHeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is created, so binding only sets the text.
         */
        TextView versionNameView;

        public VersionHeaderHolder(View itemView) {
            super(itemView);
            versionNameView = (TextView) itemView.findViewById(R.id.version_name);
        }
    }
}
