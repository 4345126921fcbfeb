/*
 * View binding for the debug list row holder. The constructor assigns icon, arrow, title and
 * subtitle from the row view by id, and unbind sets them back to null. It uses the optional
 * lookup, so a layout lacking one of these ids leaves that field null instead of failing at bind
 * time.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class DebugAdapter$DebugViewHolder_ViewBinding<T extends DebugAdapter.DebugViewHolder>
    implements Unbinder
{
    protected T target;

    public DebugAdapter$DebugViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.icon = Utils.findOptionalViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.arrow = Utils.findOptionalViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
        target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind works once; a second call throws because the target was cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.icon = null;
        target.arrow = null;
        target.title = null;
        target.subtitle = null;

        this.target = null;
    }
}
