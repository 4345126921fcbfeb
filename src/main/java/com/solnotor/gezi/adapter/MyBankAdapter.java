/*
 * Lists the user's bound bank cards in a RecyclerView, followed by an add-card row while fewer
 * than five cards are bound. getItemCount and getItemViewType decide whether that extra row (type
 * 2) appears. createBankViewHolder gives it a click that opens the add-card web page, and bindBank
 * fills card rows with logo, name, number and limits. setBanks copies into the adapter's own list
 * but does not notify, so callers must refresh the view themselves.
 */
package com.solnotor.gezi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.view.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppConfig;
import unnamed.GlideImageLoader;
import unnamed.PageRouter;

public class MyBankAdapter extends RecyclerView.Adapter {
    /**
     * Group 2 captures the decimal part up to its last non-zero character, dropping the zeros
     * after it. The other alternative matches a point followed only by zeros; for example, "3.0"
     * matches only that branch, while "2.5" matches the first with group 2 = ".5".
     */
    static Pattern trailingZeros = Pattern.compile("((\\.\\d*[^0])[0]*?$)|(\\.[0]*$)");

    /**
     * Owned by the adapter, never null; setBanks replaces its contents.
     */
    private ArrayList<Bank> banks = new ArrayList<>();

    private View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebRequest request = new WebRequest();
            request.title = "安全卡";
            request.url = AppConfig.getBaseUrl() + "/account/morecard";
            PageRouter.openWebPage(request);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createBankViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBank((BankViewHolder) viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last card belong to the add-card row.
        return position < banks.size() ? 1 : 2;
    }

    public BankViewHolder createBankViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_my_bind_bank : R.layout.item_add_card;

        BankViewHolder holder = new BankViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));

        // The click is attached once at creation, because the add-card row has no data to bind.
        if (viewType == 2) {
            holder.itemView.setOnClickListener(addCardClickListener);
        }

        return holder;
    }

    public void bindBank(BankViewHolder holder, int position) {
        // Does nothing for the add-card row, whose position equals banks.size().
        if (banks.size() != 0 && position < banks.size()) {
            Context context = holder.itemView.getContext();
            Bank info = banks.get(position);
            // Prefer a bundled bank logo, fall back to loading it from its URL
            int iconResId = context.getResources().getIdentifier("b_" + info.bankSerial, "drawable", holder.itemView.getContext().getPackageName());
            // getIdentifier returns 0 when no drawable named "b_" plus the serial exists; for
            // example, serial 102 looks for b_102.
            if (iconResId == 0) {
                GlideImageLoader.getInstance().display(holder.icon, info.bankLogo);
            } else {
                holder.icon.setImageResource(iconResId);
            }
            holder.bName.setText(info.bankName);
            holder.bNum.setText(info.bankAccount);

            // For example, a sumLimit of 50000 becomes "5" and a dailyLimit of 25000 becomes "2.5"
            // before they are put into the tip string.
            String sumLimit = formatAmount(info.sumLimit);
            String dailyLimit = formatAmount(info.dailyLimit);
            String limit = context.getString(R.string.card_limit_tips, sumLimit, dailyLimit);
            holder.limitTip.setText(limit);
        }

    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add-card row until five cards are bound: 3 cards give 4 rows,
        // while 5 cards give 5 rows.
        return banks.size() < 5 ? banks.size() + 1 : banks.size();
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter.
     */
    public void setBanks(ArrayList<Bank> banks) {
        this.banks.clear();
        this.banks.addAll(banks);
    }

    static class BankViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ic_bank)
        CircleImageView icon;

        @BindView(R.id.bank_name)
        TextView bName;

        @BindView(R.id.bank_type)
        TextView bType;

        @BindView(R.id.bank_num)
        TextView bNum;

        @BindView(R.id.limit_tips)
        TextView limitTip;

        public BankViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    // Converts an amount to units of ten thousand and strips trailing zeros
    static String formatAmount(int amount) {
        // Float division gives text such as "5.0" for 50000 or "1.2345" for 12345.
        String text = String.valueOf(amount / 10000f);

        try {
            Matcher m = trailingZeros.matcher(text);
            if (m.find()) {
                // A non-empty group 2 means non-zero decimals remain, so only the zeros after them
                // go. Otherwise the whole zero fraction is removed, turning "5.0" into "5".
                if (!TextUtils.isEmpty(m.group(2))) {
                    text = m.replaceAll("$2");
                } else {
                    text = m.replaceAll("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
