/*
 * Looks up the ten views of a PropertyHead holder by id and assigns them to its fields, then nulls
 * them all on unbind. Binding happens once, in the constructor. Unbind must follow at most once.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PropertyHead$ViewHolder_ViewBinding<T extends PropertyHead.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * findRequiredView and findRequiredViewAsType fail at once when an id is missing from source or
   * has the wrong type. The quoted field name goes into the error message, so a layout change that
   * drops one of these ids breaks the holder at creation, not later at bind.
   */
  public PropertyHead$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.assetToggle = Utils.findRequiredViewAsType(source, R.id.toggle_show, "field 'assetToggle'", CheckBox.class);
    target.lastIncomeLabel = Utils.findRequiredViewAsType(source, R.id.last_income_label, "field 'lastIncomeLabel'", TextView.class);
    target.lastIncome = Utils.findRequiredViewAsType(source, R.id.last_income, "field 'lastIncome'", TextView.class);
    target.totalIncomeLabel = Utils.findRequiredViewAsType(source, R.id.total_income_label, "field 'totalIncomeLabel'", TextView.class);
    target.totalIncome = Utils.findRequiredViewAsType(source, R.id.total_income, "field 'totalIncome'", TextView.class);
    target.allAssetsValue = Utils.findRequiredViewAsType(source, R.id.all_assets_value, "field 'allAssetsValue'", TextView.class);
    target.assetsConfirmation = Utils.findRequiredViewAsType(source, R.id.assets_footer, "field 'assetsConfirmation'", TextView.class);
    // The two income layouts are kept as plain Views. The holder only attaches a web request to
    // them and never reads view-specific properties.
    target.lastIncomeLayout = Utils.findRequiredView(source, R.id.last_income_layout, "field 'lastIncomeLayout'");
    target.totalIncomeLayout = Utils.findRequiredView(source, R.id.total_income_layout, "field 'totalIncomeLayout'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.assetToggle = null;
    target.lastIncomeLabel = null;
    target.lastIncome = null;
    target.totalIncomeLabel = null;
    target.totalIncome = null;
    target.allAssetsValue = null;
    target.assetsConfirmation = null;
    target.lastIncomeLayout = null;
    target.totalIncomeLayout = null;

    // Dropping the target last stops this binding from keeping the holder reachable.
    this.target = null;
  }
}
