/*
 * Looks up the five views of a GloryEventAdapter.GloryEventViewHolder by resource id and stores
 * them in the holder, then nulls them in unbind. The lookups are optional, so an id missing from
 * the layout leaves that field null rather than throwing. The holder stays referenced in target
 * until unbind runs.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class GloryEventAdapter$GloryEventViewHolder_ViewBinding<T extends GloryEventAdapter.GloryEventViewHolder> implements Unbinder {
    protected T target;

    public GloryEventAdapter$GloryEventViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findOptionalViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.timestamp = Utils.findOptionalViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
        target.timestampIcon = Utils.findOptionalViewAsType(source, R.id.timestamp_icon, "field 'timestampIcon'", ImageView.class);
        target.clickToExpand = Utils.findOptionalViewAsType(source, R.id.click_to_expand, "field 'clickToExpand'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so unbind may run only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.content = null;
        target.timestamp = null;
        target.timestampIcon = null;
        target.clickToExpand = null;

        this.target = null;
    }
}
