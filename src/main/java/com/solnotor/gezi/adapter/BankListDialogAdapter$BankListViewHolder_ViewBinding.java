/*
 * ButterKnife-style view binding for the bank list row holder. The constructor finds two icons and
 * two names by id in the row view and stores them in the holder's fields, and unbind clears them.
 * The required lookup fails when a view is missing or of the wrong type, so the row layout must
 * contain all four ids.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class BankListDialogAdapter$BankListViewHolder_ViewBinding<T extends BankListDialogAdapter.BankListViewHolder>
    implements Unbinder
{
    protected T target;

    public BankListDialogAdapter$BankListViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.bankIcon0 = Utils.findRequiredViewAsType(source, R.id.bank_icon_0, "field 'bankIcon0'", ImageView.class);
        target.bankIcon1 = Utils.findRequiredViewAsType(source, R.id.bank_icon_1, "field 'bankIcon1'", ImageView.class);
        target.bankName0 = Utils.findRequiredViewAsType(source, R.id.bank_name_0, "field 'bankName0'", TextView.class);
        target.bankName1 = Utils.findRequiredViewAsType(source, R.id.bank_name_1, "field 'bankName1'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind works once; the target is cleared at the end, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.bankIcon0 = null;
        target.bankIcon1 = null;
        target.bankName0 = null;
        target.bankName1 = null;

        this.target = null;
    }
}
