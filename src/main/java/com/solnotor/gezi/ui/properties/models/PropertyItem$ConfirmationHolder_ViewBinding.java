/*
 * Fills the nine view fields of a PropertyItem ConfirmationHolder from the inflated row and clears
 * them on unbind. The constructor does all lookups in one pass. Each lookup fails at once if its
 * id is absent or has the wrong type, so the holder cannot exist with a missing view. Unbind nulls
 * each field and may be called only once.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PropertyItem$ConfirmationHolder_ViewBinding<T extends PropertyItem.ConfirmationHolder> implements Unbinder {
  protected T target;

  public PropertyItem$ConfirmationHolder_ViewBinding(T target, View source) {
    this.target = target;

    // assetsLayout is a plain View because it is only used as the tap target for the row's web
    // request.
    target.assetsLayout = Utils.findRequiredView(source, R.id.assets_layout, "field 'assetsLayout'");
    target.title = Utils.findRequiredViewAsType(source, R.id.tag, "field 'title'", TextView.class);
    target.holdingAmount = Utils.findRequiredViewAsType(source, R.id.own, "field 'holdingAmount'", TextView.class);
    target.lastIncome = Utils.findRequiredViewAsType(source, R.id.last_income, "field 'lastIncome'", TextView.class);
    target.totalIncome = Utils.findRequiredViewAsType(source, R.id.total_income, "field 'totalIncome'", TextView.class);
    target.holdingAmountLabel = Utils.findRequiredViewAsType(source, R.id.own_tag, "field 'holdingAmountLabel'", TextView.class);
    target.lastIncomeLabel = Utils.findRequiredViewAsType(source, R.id.last_income_label, "field 'lastIncomeLabel'", TextView.class);
    target.totalIncomeLabel = Utils.findRequiredViewAsType(source, R.id.total_income_tag, "field 'totalIncomeLabel'", TextView.class);
    // The prompt container is typed as LinearLayout so the holder can remove and add prompt rows
    // on each bind.
    target.promptLayout = Utils.findRequiredViewAsType(source, R.id.prompt_layout, "field 'promptLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.assetsLayout = null;
    target.title = null;
    target.holdingAmount = null;
    target.lastIncome = null;
    target.totalIncome = null;
    target.holdingAmountLabel = null;
    target.lastIncomeLabel = null;
    target.totalIncomeLabel = null;
    target.promptLayout = null;

    // Clearing the target last releases the holder, and it is what lets the check above catch a
    // repeat.
    this.target = null;
  }
}
