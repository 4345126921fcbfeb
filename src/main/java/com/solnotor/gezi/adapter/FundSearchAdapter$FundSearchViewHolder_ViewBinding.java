/*
 * Looks up each view of a FundSearchAdapter.FundSearchViewHolder by resource id, stores it in the
 * holder's fields, and clears those fields again in unbind. Every lookup is optional, so a row
 * layout that lacks one of the ids leaves that field null instead of throwing. That is what lets
 * one holder type serve the header, history and fund layouts. The binding keeps its holder in
 * target until unbind runs.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class FundSearchAdapter$FundSearchViewHolder_ViewBinding<T extends FundSearchAdapter.FundSearchViewHolder> implements Unbinder {
    protected T target;

    public FundSearchAdapter$FundSearchViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.clear = Utils.findOptionalViewAsType(source, R.id.clear, "field 'clear'", TextView.class);
        target.fundName = Utils.findOptionalViewAsType(source, R.id.fund_name, "field 'fundName'", TextView.class);
        target.fundCode = Utils.findOptionalViewAsType(source, R.id.fund_code, "field 'fundCode'", TextView.class);
        target.incomePercent = Utils.findOptionalViewAsType(source, R.id.income_percentage, "field 'incomePercent'", TextView.class);
        target.incomeLabel = Utils.findOptionalViewAsType(source, R.id.income_label, "field 'incomeLabel'", TextView.class);
        target.favorite = Utils.findOptionalViewAsType(source, R.id.favorite, "field 'favorite'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call lands here and throws; unbind
        // may run at most once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.clear = null;
        target.fundName = null;
        target.fundCode = null;
        target.incomePercent = null;
        target.incomeLabel = null;
        target.favorite = null;

        this.target = null;
    }
}
