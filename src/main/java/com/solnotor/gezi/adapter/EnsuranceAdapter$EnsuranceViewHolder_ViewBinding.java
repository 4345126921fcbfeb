/*
 * View binding for the insurance row holder. The constructor looks up two layouts, two icons and
 * two titles for the left and right halves, and unbind clears all six. Because the lookups are
 * optional, the same holder can bind to a layout without some of these ids, and those fields are
 * left null.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class EnsuranceAdapter$EnsuranceViewHolder_ViewBinding<T extends EnsuranceAdapter.EnsuranceViewHolder>
    implements Unbinder
{
    protected T target;

    public EnsuranceAdapter$EnsuranceViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.leftLayout = Utils.findOptionalViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
        target.rightLayout = Utils.findOptionalViewAsType(source, R.id.right_layout, "field 'rightLayout'", LinearLayout.class);
        target.leftIcon = Utils.findOptionalViewAsType(source, R.id.left_icon, "field 'leftIcon'", ImageView.class);
        target.rightIcon = Utils.findOptionalViewAsType(source, R.id.right_icon, "field 'rightIcon'", ImageView.class);
        target.leftTitle = Utils.findOptionalViewAsType(source, R.id.left_title, "field 'leftTitle'", TextView.class);
        target.rightTitle = Utils.findOptionalViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind works once; a second call throws because the target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.leftLayout = null;
        target.rightLayout = null;
        target.leftIcon = null;
        target.rightIcon = null;
        target.leftTitle = null;
        target.rightTitle = null;

        this.target = null;
    }
}
