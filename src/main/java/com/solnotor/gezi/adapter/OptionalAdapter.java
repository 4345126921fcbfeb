/*
 * Shows a list of saved funds in a RecyclerView, with a header row for choosing the order and,
 * when the list is empty, a row that opens fund search. The shared items list is reordered in
 * place by sortItems, which uses the current sortType and incType. Header clicks, setIncType,
 * resort and pin changes all route through it. Positions are offset by one for the header, so row
 * n shows items.get(n - 1). Each row offers a detail page on click and a pin/delete menu on long
 * click, which call FavoriteManager and react in its callbacks.
 */
package com.solnotor.gezi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.FundSearchActivity;

import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ColorResolver;
import unnamed.CustomizableDialog;
import unnamed.FavoriteManager;
import unnamed.FundItem;
import unnamed.ListDialog;
import unnamed.PageRouter;
import unnamed.ResourceUtils;
import unnamed.ToastUtil;
import unnamed.WindowStyler;

public class OptionalAdapter extends RecyclerView.Adapter<OptionalAdapter.OptionalViewHolder> {

    /**
     * Icons indexed by sort state: 0 ascending, 1 descending, 2 idle. sortIconRes and
     * netValueIconRes both pick from this table, each for its own column.
     */
    private static int[] sortIcons = {
            R.drawable.ic_selector_ascent,
            R.drawable.ic_selector_descent,
            R.drawable.ic_selector_idle
    };

    /**
     * incType selects which rate (day, week or month) the rows show and the increase orders
     * compare. sortType is the active order and starts as the default order: pinned items first,
     * then by index.
     */
    private IncType incType = IncType.DAY;
    private SortType sortType = SortType.TOP_INDEX_ASCENT;
    /**
     * Held by reference: sortItems and clearItems change this same list in place, so the list
     * passed to the constructor sees the new order and the clearing too.
     */
    List<FundItem> items;

    public OptionalAdapter(List<FundItem> items) {
        this.items = items;
    }

    /**
     * Every row shows a rate that depends on incType, so the adapter is refreshed on any change. A
     * re-sort is needed only when the active order is by increase, and it runs with notify false
     * so that only one notifyDataSetChanged follows. Setting the current value again does nothing.
     */
    public void setIncType(IncType incType) {
        if (this.incType != incType) {
            this.incType = incType;
            if (sortType == SortType.INCREASE_ASCENT || sortType == SortType.INCREASE_DESCENT) {
                sortItems(sortType, false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the current order, for example after a pin change. With notify false, refreshing
     * the view is left to the caller.
     */
    public void resort(boolean notify) {
        sortItems(sortType, notify);
    }

    /**
     * Empties the shared list without notifying, so the display keeps its old rows until a notify
     * call happens. getItemCount then reports 2, for the header and the add row.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Sorts in place with repeated passes that swap neighbours. A further pass is scheduled only
     * when a pair already behind the scan is found out of order, so the loop ends after a pass
     * that leaves no neighbour pair LARGER. Ties under sortType fall back to creation time, and
     * equal creation times count as SMALLER, so those pairs are not swapped. Example, by nav
     * ascending, [2, 3, 1]: pass one swaps 3 and 1 to give [2, 1, 3], finds 2 LARGER than 1 and
     * schedules pass two, which swaps to [1, 2, 3] and ends.
     */
    private void sortItems(SortType sortType, boolean notify) {
        // Each swap removes two items and adds two back, so the size read once here stays valid
        // for the whole sort.
        int size = items.size();
        boolean passPending = true;
        while (passPending) {
            passPending = false;
            for (int i = 0; i < size - 1; i++) {
                FundItem current = items.get(i);
                FundItem next = items.get(i + 1);
                int result = sortType.compare(current, next, incType);
                if (result == SortType.EQUAL) {
                    result = SortType.CREATE_TIME_ASCENT.compare(current, next, incType);
                }
                if (result == SortType.LARGER) {
                    // Removing i + 1 before i keeps index i valid. The two add calls then put
                    // next at i and current at i + 1.
                    items.remove(i + 1);
                    items.remove(i);
                    items.add(i, next);
                    items.add(i + 1, current);
                    current = items.get(i);
                    next = items.get(i + 1);
                }

                // Only checked while no further pass is pending yet. current is re-read above, so
                // after a swap this compares the new item at i with the one before it.
                if (i > 0 && !passPending) {
                    FundItem previous = items.get(i - 1);
                    result = sortType.compare(previous, current, incType);
                    if (result == SortType.EQUAL) {
                        result = SortType.CREATE_TIME_ASCENT.compare(previous, current, incType);
                    }
                    if (result == SortType.LARGER) {
                        passPending = true;
                    }
                }
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * The increase column shows the ascent or descent icon while the list is ordered by increase,
     * and the idle icon for any other order.
     */
    private int sortIconRes() {
        int res;
        switch (sortType) {
            case INCREASE_ASCENT:
                res = sortIcons[0];
                break;
            case INCREASE_DESCENT:
                res = sortIcons[1];
                break;
            default:
                res = sortIcons[2];
                break;
        }
        return res;
    }

    /**
     * Same rule for the net value column, keyed on the two net value orders.
     */
    private int netValueIconRes() {
        int res;
        switch (sortType) {
            case NETVALUE_ASCENT:
                res = sortIcons[0];
                break;
            case NETVALUE_DESCENT:
                res = sortIcons[1];
                break;
            default:
                res = sortIcons[2];
                break;
        }
        return res;
    }

    /**
     * color_3 marks the column that drives the current order; the other column uses t_color_7.
     */
    private int increaseColorRes() {
        return sortType == SortType.INCREASE_DESCENT || sortType == SortType.INCREASE_ASCENT ? R.color.color_3 : R.color.t_color_7;
    }

    private int netValueColorRes() {
        return sortType == SortType.NETVALUE_ASCENT || sortType == SortType.NETVALUE_DESCENT ? R.color.color_3 : R.color.t_color_7;
    }

    @Override
    public OptionalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Maps the view types from getItemViewType to layouts: 0 header, 1 fund row, 2 add row. Any
     * other type has no layout and gives a null holder.
     */
    public OptionalViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int resId = 0;
        switch (viewType) {
            case 0:
                resId = R.layout.item_optional_header;
                break;
            case 1:
                resId = R.layout.item_optional_item;
                break;
            case 2:
                resId = R.layout.item_optional_add;
                break;
        }
        View itemView = resId != 0 ? inflater.inflate(resId, parent, false) : null;
        return itemView != null ? new OptionalViewHolder(itemView) : null;
    }

    @Override
    public void onBindViewHolder(OptionalViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Chooses what to bind from getItemViewType(position). Each case uses only the fields present
     * in the layout for its type.
     */
    public void bindHolder(final OptionalViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                // Header listeners are set only when all four header views were found, because the
                // optional binding leaves missing ones null.
                if (holder.increaseLabel != null
                        && holder.netValueLabel != null
                        && holder.increaseLayout != null
                        && holder.netValueLayout != null) {
                    holder.increaseLabel.setText(incType.getLabel());
                    // Each click steps the increase order from descending to ascending and then
                    // back to the default TOP_INDEX_ASCENT. From any other order, including a net
                    // value order, it starts at descending. Example from the default: one click
                    // gives INCREASE_DESCENT, the next INCREASE_ASCENT, the next TOP_INDEX_ASCENT.
                    // Both columns get their colour and icon redrawn, because moving the order to
                    // this column must return the other column to idle.
                    holder.increaseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sortType == SortType.INCREASE_ASCENT) {
                                sortType = SortType.TOP_INDEX_ASCENT;
                            } else if (sortType == SortType.INCREASE_DESCENT) {
                                sortType = SortType.INCREASE_ASCENT;
                            } else {
                                sortType = SortType.INCREASE_DESCENT;
                            }
                            holder.increaseLabel.setTextColor(ColorResolver.resolveColor(v.getContext(), increaseColorRes()));
                            holder.netValueLabel.setTextColor(ColorResolver.resolveColor(v.getContext(), netValueColorRes()));
                            Drawable increaseDrawable = ColorResolver.resolveDrawable(v.getContext(), sortIconRes());
                            Drawable netValueDrawable = ColorResolver.resolveDrawable(v.getContext(), netValueIconRes());
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // each icon is first sized to its intrinsic width and height.
                            increaseDrawable.setBounds(0, 0, increaseDrawable.getIntrinsicWidth(), increaseDrawable.getIntrinsicHeight());
                            netValueDrawable.setBounds(0, 0, netValueDrawable.getIntrinsicWidth(), netValueDrawable.getIntrinsicHeight());
                            holder.increaseLabel.setCompoundDrawables(null, null, increaseDrawable, null);
                            holder.netValueLabel.setCompoundDrawables(null, null, netValueDrawable, null);
                            // The content description names the new order; for example, DAY with
                            // INCREASE_DESCENT gives "日涨幅倒序".
                            v.setContentDescription(sortType.label(incType));
                            sortItems(sortType, true);
                        }
                    });
                    // Same three-step cycle as the increase column, over NETVALUE_DESCENT,
                    // NETVALUE_ASCENT and the default order.
                    holder.netValueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sortType == SortType.NETVALUE_ASCENT) {
                                sortType = SortType.TOP_INDEX_ASCENT;
                            } else if (sortType == SortType.NETVALUE_DESCENT) {
                                sortType = SortType.NETVALUE_ASCENT;
                            } else {
                                sortType = SortType.NETVALUE_DESCENT;
                            }
                            holder.increaseLabel.setTextColor(ColorResolver.resolveColor(v.getContext(), increaseColorRes()));
                            holder.netValueLabel.setTextColor(ColorResolver.resolveColor(v.getContext(), netValueColorRes()));
                            Drawable increaseDrawable = ColorResolver.resolveDrawable(v.getContext(), sortIconRes());
                            Drawable netValueDrawable = ColorResolver.resolveDrawable(v.getContext(), netValueIconRes());
                            increaseDrawable.setBounds(0, 0, increaseDrawable.getIntrinsicWidth(), increaseDrawable.getIntrinsicHeight());
                            netValueDrawable.setBounds(0, 0, netValueDrawable.getIntrinsicWidth(), netValueDrawable.getIntrinsicHeight());
                            holder.increaseLabel.setCompoundDrawables(null, null, increaseDrawable, null);
                            holder.netValueLabel.setCompoundDrawables(null, null, netValueDrawable, null);
                            v.setContentDescription(sortType.label(incType));
                            sortItems(sortType, true);
                        }
                    });
                }
                break;
            }
            case 1: {
                // Position 0 is the header, so row position n reads item n - 1; with 3 items,
                // positions 1 to 3 show items 0 to 2.
                final FundItem item = items.get(position - 1);
                holder.fundName.setText(item.fundName);
                holder.fundCode.setText(item.fundCode);
                // Four decimals with a fixed locale, so 1.23456 shows as "1.2346" with a dot
                // separator whatever the device locale.
                holder.netValue.setText(String.format(Locale.CHINA, "%.4f", item.nav));
                holder.netValueDate.setText(item.date);
                holder.increaseValue.setText(incType.getString(item));
                holder.increaseValue.setTextColor(incType.getColor(item));
                // A topIndex of 0 or more marks a pinned item, which shows the mark and is drawn
                // selected. Both are set on every bind because holders are reused across items.
                holder.topMark.setVisibility(item.topIndex >= 0 ? View.VISIBLE : View.GONE);
                holder.itemView.setSelected(item.topIndex >= 0);
                // Monetary funds get a leading icon on both values, 8 dp from the text. Other
                // funds have their icons cleared, since a reused holder may still carry them from
                // a monetary fund.
                if (item.isMonetary) {
                    Drawable currency = ResourceUtils.getDrawable(R.drawable.ic_span_currency_per_ten_thousand);
                    Drawable rate = ResourceUtils.getDrawable(R.drawable.ic_span_currency_seven_days);
                    currency.setBounds(0, 0, currency.getIntrinsicWidth(), currency.getIntrinsicHeight());
                    rate.setBounds(0, 0, rate.getIntrinsicWidth(), rate.getIntrinsicHeight());
                    holder.netValue.setCompoundDrawables(currency, null, null, null);
                    holder.increaseValue.setCompoundDrawables(rate, null, null, null);
                    holder.netValue.setCompoundDrawablePadding((int) ResourceUtils.toPixels(TypedValue.COMPLEX_UNIT_DIP, 8));
                    holder.increaseValue.setCompoundDrawablePadding((int) ResourceUtils.toPixels(TypedValue.COMPLEX_UNIT_DIP, 8));
                } else {
                    holder.netValue.setCompoundDrawables(null, null, null, null);
                    holder.increaseValue.setCompoundDrawables(null, null, null, null);
                }
                holder.itemView.setContentDescription(item.fundName + "详情");
                // Opens the detail page only when the item has a detail path, which is appended to
                // the configured base URL.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.detailUrl != null) {
                            PageRouter.openWebPage(new WebRequest("基金详情", AppConfig.getBaseUrl() + item.detailUrl));
                        }
                    }
                });
                // Shows a dimmed menu at half the screen width with two entries: pin or unpin,
                // chosen by the current topIndex, then delete. The clicked index maps 0 to
                // toggleTop and 1 to deleteFavorite, matching the order given to setItems.
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        ListDialog listDialog = new ListDialog(v.getContext(), new CustomizableDialog.WindowConfigurer() {
                            @Override
                            public void configure(WindowManager.LayoutParams params) {
                                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                params.dimAmount = 0.5f;
                                params.width = v.getContext().getResources().getDisplayMetrics().widthPixels / 2;
                            }
                        });
                        listDialog.setItems(new int[]{
                                item.topIndex < 0 ? R.string.optional__add_to_top : R.string.optional__remove_from_top,
                                R.string.optional__favorite_delete
                        });
                        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                switch (index) {
                                    case 0:
                                        toggleTop();
                                        break;
                                    case 1:
                                        deleteFavorite();
                                        break;
                                }
                            }
                        });
                        listDialog.show();
                        return true;
                    }

                    // An unpinned item (topIndex below 0) is pinned through moveFavorite and a
                    // pinned one is unpinned through clearPosition. On success both paths call
                    // resort(true), which reapplies the current order and refreshes the list. The
                    // unpin path first sets topIndex to -1, which the default order reads to place
                    // the item after the pinned ones.
                    void toggleTop() {
                        if (item.topIndex < 0) {
                            FavoriteManager.getInstance(holder.itemView.getContext()).moveFavorite(item.fundCode, new FavoriteManager.ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    resort(true);
                                }

                                @Override
                                public void onError(int code, String msg) {

                                }
                            });
                        } else {
                            FavoriteManager.getInstance(holder.itemView.getContext()).clearPosition(item.fundCode, new FavoriteManager.ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    item.topIndex = -1;
                                    resort(true);
                                }

                                @Override
                                public void onError(int code, String msg) {

                                }
                            });
                        }
                    }

                    void deleteFavorite() {
                        // The loading bar is shown before the request and hidden in both
                        // callbacks, so it never stays up after the result.
                        WindowStyler.showLoading(GeziApplicationLike.getAppContext());
                        FavoriteManager.getInstance(holder.itemView.getContext()).deleteFavorite(item.fundCode, new FavoriteManager.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                            }

                            @Override
                            public void onError(int code, String msg) {
                                WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                                ToastUtil.showToast(ResourceUtils.getString(R.string.optional__favorite_delete_failed));
                            }
                        });
                    }
                });
                break;
            }
            case 2: {
                // The add row opens fund search as a new activity, started from the button's
                // context.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        context.startActivity(new Intent(context, FundSearchActivity.class));
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still gives two rows, the header and the add row. Otherwise there
        // is one header plus one row per item, so 3 items give 4.
        return items == null || items.size() == 0 ? 2 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header (0). Other positions are the add row (2) when there are
        // no items, and fund rows (1) otherwise.
        return position == 0 ? 0 : items == null || items.size() == 0 ? 2 : 1;
    }

    /**
     * One holder type serves all three layouts; fields absent from the inflated layout stay null
     * through the optional binding.
     */
    static class OptionalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.fund_name_label)
        TextView fundNameLabel;
        @BindView(R.id.increase_label)
        TextView increaseLabel;
        @BindView(R.id.net_value_label)
        TextView netValueLabel;
        @BindView(R.id.increase_layout)
        FrameLayout increaseLayout;
        @BindView(R.id.net_value_layout)
        FrameLayout netValueLayout;
        @BindView(R.id.fund_name)
        TextView fundName;
        @BindView(R.id.fund_code)
        TextView fundCode;
        @BindView(R.id.net_value)
        TextView netValue;
        @BindView(R.id.net_value_date)
        TextView netValueDate;
        @BindView(R.id.increase_value)
        TextView increaseValue;
        @BindView(R.id.top_mark)
        View topMark;
        @BindView(R.id.add_optional)
        View addButton;

        public OptionalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Each constant compares two items and returns SMALLER, EQUAL or LARGER. sortItems swaps a
     * neighbour pair only on LARGER, so LARGER means the left item belongs after the right one.
     * label gives the spoken name of the order.
     */
    enum SortType {
        NETVALUE_ASCENT {
            @Override
            String label(IncType incType) {
                return "净值正序";
            }

            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                if (left.nav == right.nav) {
                    return EQUAL;
                }
                return left.nav > right.nav ? LARGER : SMALLER;
            }
        },
        NETVALUE_DESCENT {
            @Override
            String label(IncType incType) {
                return "净值倒序";
            }

            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                if (left.nav == right.nav) {
                    return EQUAL;
                }
                // The inverted results put the higher net value first; for example, 2.0 against
                // 1.5 gives SMALLER, so the pair is not swapped.
                return left.nav > right.nav ? SMALLER : LARGER;
            }
        },
        INCREASE_ASCENT {
            @Override
            String label(IncType incType) {
                return incType.getLabel() + "正序";
            }

            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                float leftRate = incType.get(left);
                float rightRate = incType.get(right);
                if (leftRate == rightRate) {
                    return EQUAL;
                }
                // Float.MIN_VALUE marks a missing rate. An item with a missing rate is LARGER than
                // one with a real rate and a real rate is SMALLER than a missing one, so missing
                // rates sort after every real rate. Example, ascending: [MIN_VALUE, 1.5] is
                // swapped to [1.5, MIN_VALUE].
                if (leftRate == Float.MIN_VALUE && rightRate != Float.MIN_VALUE) {
                    return LARGER;
                }
                if (leftRate != Float.MIN_VALUE && rightRate == Float.MIN_VALUE) {
                    return SMALLER;
                }
                return leftRate > rightRate ? LARGER : SMALLER;
            }
        },
        INCREASE_DESCENT {
            @Override
            String label(IncType incType) {
                return incType.getLabel() + "倒序";
            }

            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                float leftRate = incType.get(left);
                float rightRate = incType.get(right);
                if (leftRate == rightRate) {
                    return EQUAL;
                }
                // Same handling as INCREASE_ASCENT: missing rates still go last, and only the real
                // rates are reversed.
                if (leftRate == Float.MIN_VALUE && rightRate != Float.MIN_VALUE) {
                    return LARGER;
                }
                if (leftRate != Float.MIN_VALUE && rightRate == Float.MIN_VALUE) {
                    return SMALLER;
                }
                return leftRate > rightRate ? SMALLER : LARGER;
            }
        },
        /**
         * Pinned items (topIndex 0 or more) come first in topIndex order, then unpinned ones in
         * index order. For example, topIndex 1 against -1 gives SMALLER, so the pinned item stays
         * ahead.
         */
        TOP_INDEX_ASCENT {
            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                int topIndexLeft = left.topIndex;
                int topIndexRight = right.topIndex;
                int indexLeft = left.index;
                int indexRight = right.index;
                if (topIndexLeft >= 0 && topIndexRight < 0) {
                    return SMALLER;
                } else if (topIndexLeft < 0 && topIndexRight >= 0) {
                    return LARGER;
                } else if (topIndexLeft >= 0 && topIndexRight >= 0) {
                    if (topIndexLeft == topIndexRight) {
                        return EQUAL;
                    }
                    return topIndexLeft > topIndexRight ? LARGER : SMALLER;
                } else {
                    if (indexLeft == indexRight) {
                        return EQUAL;
                    }
                    return indexLeft > indexRight ? LARGER : SMALLER;
                }
            }

            @Override
            String label(IncType incType) {
                return "默认排序正序";
            }
        },
        /**
         * The exact reverse of TOP_INDEX_ASCENT: unpinned items come first by descending index,
         * then pinned ones by descending topIndex.
         */
        TOP_INDEX_DESCENT {
            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                int topIndexLeft = left.topIndex;
                int topIndexRight = right.topIndex;
                int indexLeft = left.index;
                int indexRight = right.index;
                if (topIndexLeft >= 0 && topIndexRight < 0) {
                    return LARGER;
                } else if (topIndexLeft < 0 && topIndexRight >= 0) {
                    return SMALLER;
                } else if (topIndexLeft >= 0 && topIndexRight >= 0) {
                    if (topIndexLeft == topIndexRight) {
                        return EQUAL;
                    }
                    return topIndexLeft > topIndexRight ? SMALLER : LARGER;
                } else {
                    if (indexLeft == indexRight) {
                        return EQUAL;
                    }
                    return indexLeft > indexRight ? SMALLER : LARGER;
                }
            }

            @Override
            String label(IncType incType) {
                return "默认排序倒序";
            }
        },
        /**
         * Never returns EQUAL. Equal creation times give SMALLER, so when this breaks ties in
         * sortItems such pairs stay where they are.
         */
        CREATE_TIME_ASCENT {
            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                return left.created > right.created ? LARGER : SMALLER;
            }
        },
        CREATE_TIME_DESCENT {
            @Override
            int compare(FundItem left, FundItem right, OptionalAdapter.IncType incType) {
                return left.created > right.created ? SMALLER : LARGER;
            }
        };

        public static final int SMALLER = -1;
        public static final int EQUAL = 0;
        public static final int LARGER = 1;

        /**
         * Every constant overrides compare, so this 0 is never returned by any of the listed
         * orders.
         */
        int compare(FundItem left, FundItem right, IncType incType) {
            return 0;
        }

        /**
         * CREATE_TIME_ASCENT and CREATE_TIME_DESCENT do not override label, so they return null
         * here. The header only ever assigns the other orders, so content descriptions never
         * receive it.
         */
        String label(IncType incType) {
            return null;
        }
    }

    /**
     * Picks which rate of a FundItem the rows display and the increase orders compare. Each
     * constant supplies the getter and a one-character prefix for the labels.
     */
    public enum IncType {
        DAY {
            @Override
            public float get(FundItem item) {
                return item.getIncDayRate();
            }

            @Override
            public String getPrefix() {
                return "日";
            }
        },
        WEEK {
            @Override
            public float get(FundItem item) {
                return item.getIncWeekRate();
            }

            @Override
            public String getPrefix() {
                return "周";
            }
        },
        MONTH {
            @Override
            public float get(FundItem item) {
                return item.getIncMonthRate();
            }

            @Override
            public String getPrefix() {
                return "月";
            }
        };

        public float get(FundItem item) {
            return 0.0f;
        }

        /**
         * Two decimals and a percent sign: 1.234 gives "+1.23%", -0.5 gives "-0.50%", 0 gives
         * "0.00%", and the missing-rate marker gives "--". The plus sign is added only above zero,
         * since negative values already carry a minus.
         */
        public String getString(FundItem item) {
            float rate = get(item);
            return rate == Float.MIN_VALUE ? "--"
                    : rate <= 0.0f ? String.format(Locale.CHINA, "%.2f%%", rate)
                    : String.format(Locale.CHINA, "+%.2f%%", rate);
        }

        /**
         * Negative rates use color_9; zero and positive rates use color_10. The missing-rate
         * marker is a tiny positive number, so it also gets color_10.
         */
        public int getColor(FundItem item) {
            return ResourceUtils.getColor(get(item) < 0.0f ? R.color.color_9 : R.color.color_10);
        }

        /**
         * For example, WEEK gives "周涨幅". This is used for the header text and inside the labels of
         * the increase orders.
         */
        public String getLabel() {
            return getPrefix() + "涨幅";
        }

        public String getPrefix() {
            return "";
        }
    }
}
