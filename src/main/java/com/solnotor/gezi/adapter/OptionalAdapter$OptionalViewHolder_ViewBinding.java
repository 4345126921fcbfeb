/*
 * Fills a holder's view fields from its inflated row and clears them again on unbind. Each lookup
 * is optional, so an id missing from the layout leaves its field null instead of failing. That
 * lets one holder class serve the header, fund row and add-button layouts. The target reference is
 * kept only until unbind, which nulls every field and then the reference itself.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class OptionalAdapter$OptionalViewHolder_ViewBinding<T extends OptionalAdapter.OptionalViewHolder> implements Unbinder {
  protected T target;

  public OptionalAdapter$OptionalViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.fundNameLabel = Utils.findOptionalViewAsType(source, R.id.fund_name_label, "field 'fundNameLabel'", TextView.class);
    target.increaseLabel = Utils.findOptionalViewAsType(source, R.id.increase_label, "field 'increaseLabel'", TextView.class);
    target.netValueLabel = Utils.findOptionalViewAsType(source, R.id.net_value_label, "field 'netValueLabel'", TextView.class);
    target.increaseLayout = Utils.findOptionalViewAsType(source, R.id.increase_layout, "field 'increaseLayout'", FrameLayout.class);
    target.netValueLayout = Utils.findOptionalViewAsType(source, R.id.net_value_layout, "field 'netValueLayout'", FrameLayout.class);
    target.fundName = Utils.findOptionalViewAsType(source, R.id.fund_name, "field 'fundName'", TextView.class);
    target.fundCode = Utils.findOptionalViewAsType(source, R.id.fund_code, "field 'fundCode'", TextView.class);
    target.netValue = Utils.findOptionalViewAsType(source, R.id.net_value, "field 'netValue'", TextView.class);
    target.netValueDate = Utils.findOptionalViewAsType(source, R.id.net_value_date, "field 'netValueDate'", TextView.class);
    target.increaseValue = Utils.findOptionalViewAsType(source, R.id.increase_value, "field 'increaseValue'", TextView.class);
    // These two fields are plain View, so the result of findViewById is stored without a type
    // check.
    target.topMark = source.findViewById(R.id.top_mark);
    target.addButton = source.findViewById(R.id.add_optional);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fundNameLabel = null;
    target.increaseLabel = null;
    target.netValueLabel = null;
    target.increaseLayout = null;
    target.netValueLayout = null;
    target.fundName = null;
    target.fundCode = null;
    target.netValue = null;
    target.netValueDate = null;
    target.increaseValue = null;
    target.topMark = null;
    target.addButton = null;

    this.target = null;
  }
}
