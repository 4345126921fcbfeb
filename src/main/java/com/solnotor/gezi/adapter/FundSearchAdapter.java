/*
 * Shows a fund search screen in a RecyclerView as one flat list of FundSearchItem rows, where each
 * item's type field picks both the layout and the binding: 0 for section headers, 1 for history
 * keywords and 2 for fund results, while type 3 inflates the hot layout but no branch of bindItem
 * fills it. getItemViewType reads the type, createFundViewHolder inflates the matching layout, and
 * bindItem fills whichever optional views that layout has. The list is shared with the caller, and
 * the current keyword colours matching text in fund rows. Taps on history rows go to the
 * KeywordClickListener, and fund rows toggle favourites through FavoriteManager or open a login
 * dialog.
 */
package com.solnotor.gezi.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.util.List;

import unnamed.AppConfig;
import unnamed.ColorResolver;
import unnamed.FavoriteManager;
import unnamed.FundItem;
import unnamed.FundSearchCache;
import unnamed.PageRouter;
import unnamed.AppPrefs;
import unnamed.ResourceUtils;
import unnamed.ToastUtil;

public class FundSearchAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, not a copy, so removals made by the clear-history click are
     * visible to the caller too. It must not be null, since getItemCount calls size on it.
     */
    private List<FundSearchItem> items;
    private KeywordClickListener listener;
    /**
     * Substring coloured in the name and code of fund rows; null turns highlighting off.
     */
    private String keyword;

    /**
     * When dataChanged is false, the view is not redrawn, and the new keyword only takes effect on
     * rows bound later.
     */
    public void setKeyword(String keyword, boolean dataChanged) {
        this.keyword = keyword;
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFundViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FundSearchViewHolder) viewHolder, position);
    }

    /**
     * Receives the title of a tapped history row.
     */
    public interface KeywordClickListener {
        public void onKeywordClick(String keyword);
    }

    public FundSearchAdapter(List<FundSearchItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setKeywordClickListener(KeywordClickListener listener) {
        this.listener = listener;
    }

    /**
     * Types 2 and 3 share the hot layout. Any other type leaves layout at 0, and the method then
     * returns null.
     */
    public FundSearchViewHolder createFundViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        switch (viewType) {
            case 0:
                layout = R.layout.item_fund_search_header;
                break;
            case 1:
                layout = R.layout.item_fund_search_history;
                break;
            case 2:
            case 3:
                layout = R.layout.item_fund_search_hot;
                break;
        }
        return layout != 0 ? new FundSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) : null;
    }

    public void bindItem(FundSearchViewHolder holder, int position) {
        // The branch follows the item's type, the same value getItemViewType returned when this
        // holder's layout was chosen, so the views the branch touches exist in that layout.
        int type = getItemViewType(position);
        final FundSearchItem item = items.get(position);
        switch (type) {
            case 0:
                holder.title.setText(item.title);
                // Only the history header has showClear set. The hot header hides the button and
                // drops any listener a recycled view still carried.
                if (item.showClear) {
                    holder.clear.setVisibility(View.VISIBLE);
                    holder.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FundSearchCache.getInstance(v.getContext()).clearSearchHistory();

                            // Walks backwards so that each removal does not shift the indices
                            // still to visit. Because && binds tighter than ||, the loop removes
                            // every history row plus the header with showClear, while the hot
                            // header and fund rows remain. For example, [history header, h1, h2,
                            // hot header, f1] becomes [hot header, f1].
                            for (int i = items.size() - 1; i >= 0; i--) {
                                FundSearchItem si = items.get(i);
                                if (si.type == 1 || si.type == 0 && si.showClear) {
                                    items.remove(si);
                                }
                            }
                            // A full refresh is used because several rows may be gone at once.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.clear.setVisibility(View.GONE);
                    holder.clear.setOnClickListener(null);
                }
                break;

            case 1: {
                holder.title.setText(item.title);
                // The listener is replaced on every bind, so a recycled holder reports the title
                // of the item it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onKeywordClick(item.title);
                        }
                    }
                });
                break;
            }
            case 2: {
                if (item.title != null) {
                    SpannableString ss = new SpannableString(item.title);
                    if (keyword != null) {
                        // Only the first occurrence is coloured, using color_3. For example,
                        // keyword "00" in "A001" gives s = 1 and e = 3, so characters 1 and 2 are
                        // coloured. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text
                        // inserted at its ends.
                        int s = item.title.indexOf(keyword);
                        if (s != -1) {
                            int e = s + keyword.length();
                            ss.setSpan(new ForegroundColorSpan(ColorResolver.getColor(holder.itemView.getContext(), R.color.color_3)), s, e,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.fundName.setText(ss);

                }

                if (item.fundCode != null) {
                    SpannableString ss = new SpannableString(item.fundCode);
                    if (keyword != null) {
                        // The code is matched separately from the name, so the keyword can mark
                        // the name, the code, both or neither.
                        int s = item.fundCode.indexOf(keyword);
                        if (s != -1) {
                            int e = s + keyword.length();
                            ss.setSpan(new ForegroundColorSpan(ColorResolver.getColor(holder.itemView.getContext(), R.color.color_3)), s, e,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.fundCode.setText(ss);
                }

                holder.incomeLabel.setText(item.incomeLabel);
                holder.incomePercent.setText(item.incomePercent);

                if (item.incomePercent != null) {
                    // Any '-' anywhere in the text counts as a loss: "-1.23%" gets color_9, while
                    // "4.56%" gets color_10.
                    holder.incomePercent.setTextColor(item.incomePercent.contains("-") ? ResourceUtils.getColor(R.color.color_9) : ResourceUtils.getColor(R.color.color_10));
                }

                // The selected state draws the icon as a favourite. It mirrors item.favorite,
                // which only the success callbacks below change.
                holder.favorite.setSelected(item.favorite);
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // When the user is logged out, a tap opens a closable login dialog instead
                        // of changing the favourite. The dialog's listener ignores the result, so
                        // nothing retries the favourite change after login.
                        if (!AppPrefs.isLoggedIn()) {
                            // Assumes the view's context is an Activity; any other context throws
                            // ClassCastException here.
                            Activity activity = (Activity) v.getContext();
                            FragmentManager fm = activity.getFragmentManager();
                            Bundle args = new Bundle();
                            args.putBoolean("close_able", true);
                            LoginFragment fragment = LoginFragment.newInstance(args);
                            fragment.setListener(new LoginFragment.LoginListener() {
                                @Override
                                public void onLoginResult(boolean success) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            fragment.show(fm, "login");
                        } else {
                            // The description is chosen from item.favorite before the request
                            // runs, not from its outcome.
                            v.setContentDescription(item.favorite ? "收藏" : "取消收藏");
                            // Removal is keyed by fund code alone, while adding also sends the
                            // title. The item's state and its icon change only in onSuccess, so a
                            // failed call leaves both unchanged and just shows a toast.
                            if (item.favorite) {
                                FavoriteManager.getInstance(v.getContext()).deleteFavorite(item.fundCode, new FavoriteManager.ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        item.favorite = false;
                                        v.setSelected(item.favorite);
                                        ToastUtil.showToastSafely("取消自选收藏");
                                    }

                                    @Override
                                    public void onError(int status, String msg) {
                                        ToastUtil.showToastSafely("取消收藏失败");

                                    }
                                });

                            } else {
                                FavoriteManager.getInstance(v.getContext()).addFavoriteRemote(item.title, item.fundCode, new FavoriteManager.ResultCallback<FundItem>() {
                                    @Override
                                    public void onSuccess(FundItem fundItem) {
                                        item.favorite = true;
                                        v.setSelected(item.favorite);
                                        ToastUtil.showToastSafely("已收藏到自选");
                                    }

                                    @Override
                                    public void onError(int status, String msg) {
                                        ToastUtil.showToastSafely("收藏自选失败");
                                    }
                                });

                            }
                        }
                    }
                });

                // item.url is treated as a path and appended to the API base URL. Rows without a
                // url lose the click handler and description a recycled view may still hold.
                if (item.url != null) {
                    holder.itemView.setContentDescription(item.title + "详情");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebRequest request = new WebRequest();
                            request.title = item.title;
                            // This is plain concatenation with no separator added; for example,
                            // url "/detail" yields the base URL followed directly by "/detail".
                            request.url = AppConfig.getBaseUrl() + item.url;
                            PageRouter.openWebPage(request);

                        }
                    });
                } else {
                    holder.itemView.setContentDescription(null);
                    holder.itemView.setOnClickListener(null);
                }

                break;
            }
        }
    }

    /**
     * The stored type is used directly as the view type, so it must be one that
     * createFundViewHolder maps to a layout (0 to 3).
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }


    public static class FundSearchViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.title)
        TextView title;

        @Nullable
        @BindView(R.id.clear)
        TextView clear;

        @Nullable
        @BindView(R.id.fund_name)
        TextView fundName;

        @Nullable
        @BindView(R.id.fund_code)
        TextView fundCode;

        @Nullable
        @BindView(R.id.income_percentage)
        TextView incomePercent;

        @Nullable
        @BindView(R.id.income_label)
        TextView incomeLabel;

        @Nullable
        @BindView(R.id.favorite)
        ImageView favorite;

        public FundSearchViewHolder(View itemView) {
            super(itemView);
            // Fills the fields through FundSearchAdapter$FundSearchViewHolder_ViewBinding, whose
            // optional lookups leave absent views null.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row model: the static factories fix type and showClear, and the chained setters fill the
     * rest, e.g. createHotItem().setTitleAndCode(name, code).setIncome(pct, label).setUrl(path).
     */
    public static class FundSearchItem {
        /**
         * This is the only factory that sets showClear, so this header alone shows the clear
         * button and is removed together with the history rows.
         */
        public static FundSearchItem createHistoryHeader() {
            FundSearchItem item = new FundSearchItem();
            item.type = 0;
            item.showClear = true;
            item.title = ResourceUtils.getString(R.string.fund_search__search_history);
            item.fundCode = null;
            return item;
        }

        /**
         * The title, which is also the keyword passed to the listener on tap, is set afterwards
         * with setTitleAndCode.
         */
        public static FundSearchItem createHistoryItem() {
            FundSearchItem item = new FundSearchItem();
            item.type = 1;
            item.showClear = false;
            return item;
        }

        /**
         * showClear stays false, so this header survives clearing the history.
         */
        public static FundSearchItem createHotHeader() {
            FundSearchItem item = new FundSearchItem();
            item.type = 0;
            item.showClear = false;
            item.title = ResourceUtils.getString(R.string.fund_search__hot_fund);
            return item;
        }

        /**
         * Type 2 rows are the ones bindItem fills with name, code, income, favourite state and
         * url.
         */
        public static FundSearchItem createHotItem() {
            FundSearchItem item = new FundSearchItem();
            item.type = 2;
            item.showClear = false;
            return item;
        }

        public int type;
        public String title;
        public String fundCode;
        public String tag;

        public String incomePercent;
        public String incomeLabel;
        public String url;
        /**
         * Changed in place by the favourite callbacks, so a later rebind shows the new state.
         */
        public boolean favorite;

        public boolean showClear = false;

        public FundSearchItem setTitleAndCode(String title, String code) {
            this.title = title;
            this.fundCode = code;
            return this;
        }

        public FundSearchItem setIncome(String percentage, String label) {
            this.incomePercent = percentage;
            this.incomeLabel = label;
            return this;
        }

        public FundSearchItem setUrl(String url) {
            this.url = url;
            return this;
        }

        public FundSearchItem setTag(String tag){
            this.tag = tag;
            return this;
        }
    }

}
