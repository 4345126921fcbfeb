/*
 * Looks up the five views of a MyBankAdapter.BankViewHolder by resource id and stores them in the
 * holder, then nulls them in unbind. The lookups are optional even though the holder's fields
 * carry no @Nullable, so a layout missing an id leaves that field null rather than throwing.
 */
package com.solnotor.gezi.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CircleImageView;

public class MyBankAdapter$BankViewHolder_ViewBinding<T extends MyBankAdapter.BankViewHolder> implements Unbinder {
    protected T target;

    public MyBankAdapter$BankViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.icon = Utils.findOptionalViewAsType(source, R.id.ic_bank, "field 'icon'", CircleImageView.class);
        target.bName = Utils.findOptionalViewAsType(source, R.id.bank_name, "field 'bName'", TextView.class);
        target.bType = Utils.findOptionalViewAsType(source, R.id.bank_type, "field 'bType'", TextView.class);
        target.bNum = Utils.findOptionalViewAsType(source, R.id.bank_num, "field 'bNum'", TextView.class);
        target.limitTip = Utils.findOptionalViewAsType(source, R.id.limit_tips, "field 'limitTip'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws, so unbind may run only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.icon = null;
        target.bName = null;
        target.bType = null;
        target.bNum = null;
        target.limitTip = null;

        this.target = null;
    }
}
