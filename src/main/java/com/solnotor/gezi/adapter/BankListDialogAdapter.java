/*
 * RecyclerView adapter that lays a list of banks out two per row: row n shows the banks at indexes
 * 2n and 2n+1. When the count is odd, the last row has only a left bank and its right half is
 * hidden. Each half shows the bank's name and either its remote logo, loaded through the image
 * loader, or a drawable found by the bank's serial.
 */
package com.solnotor.gezi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Bank;

import java.util.List;

import unnamed.GlideImageLoader;

public class BankListDialogAdapter extends RecyclerView.Adapter<BankListDialogAdapter.BankListViewHolder> {
    /**
     * Kept by reference, not copied, so later changes to the list must be followed by a notify
     * call.
     */
    private List<Bank> banks;

    public BankListDialogAdapter(List<Bank> banks) {
        this.banks = banks;
    }

    static class BankListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.bank_icon_0)  ImageView bankIcon0;
        @BindView(R.id.bank_icon_1)  ImageView bankIcon1;

        @BindView(R.id.bank_name_0) TextView bankName0;
        @BindView(R.id.bank_name_1) TextView bankName1;

        public BankListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // Two banks per row.
    @Override
    public int getItemCount() {
        // Row count is the size divided by two, rounded up: 5 banks give 5 >> 1 = 2, plus 1 for
        // the odd one, so 3 rows; an empty list gives 0.
        int count = banks.size();
        count = count >> 1;
        if ((banks.size() & 1) == 1 ) {
            count ++;
        }
        return count;
    }


    @Override
    public BankListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_bank_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BankListViewHolder holder, int position) {
        final Bank bank0;
        final Bank bank1;

        // Because the row count is rounded up, index 2n is always inside the list; only the right
        // index can run past the end.
        bank0 = banks.get(position * 2);
        if ((position * 2 + 1) >= banks.size()) {
            bank1 = null;
        } else {
            bank1 = banks.get(position * 2 + 1);
        }

        // A null entry leaves that half of the row unbound; a missing second bank also hides its
        // half, which a recycled row may still show from an earlier bind.
        ((View) holder.bankName1.getParent()).setVisibility(bank1 != null ? View.VISIBLE : View.INVISIBLE);
        if (bank0!=null){
            Context context = holder.itemView.getContext();
            bindBank(context, holder.bankName0, holder.bankIcon0, bank0);
        }

        if (bank1!=null){
            Context context = holder.itemView.getContext();
            bindBank(context, holder.bankName1, holder.bankIcon1, bank1);
        }

    }

    private void bindBank(Context context, TextView bankNameTv, ImageView bankIconIv, Bank bank) {
        // getIdentifier returns 0 when no drawable named "b_" plus the serial exists; for example,
        // serial 12 looks up b_12.
        int iconResId = context.getResources().getIdentifier("b_" + bank.bankSerial,
                "drawable", context.getPackageName());


        // A non-null logo always wins; the local drawable is used only without one. When neither
        // exists, the image view is left unchanged.
        if (bank.bankLogo != null) {
            GlideImageLoader.getInstance().display(bankIconIv, bank.bankLogo);
        } else {
            if (iconResId != 0) {
                bankIconIv.setImageResource(iconResId);
            }
        }
        bankNameTv.setText(bank.bankName);
    }

}
