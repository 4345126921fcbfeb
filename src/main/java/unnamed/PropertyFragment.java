/*
 * Assets tab that shows a RecyclerView of ItemBinder rows inside a pull-to-refresh layout. Each
 * load fires the profile and holding requests. A holding result rebuilds the shared items list
 * through rebuildItems, while the profile only supplies the avatar URL kept in avatarUrl. Until
 * data arrives, showPlaceholder fills the list with dash values; non-account errors clear it and
 * show a retry tip. An item decoration draws row separators whose style depends on the row types
 * on either side.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitato.lib_core.api.exception.AccountException;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Holding;
import com.solnotor.gezi.api.entity.Product;
import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.api.service.AssetsService;
import com.solnotor.gezi.ui.properties.models.PropertyEmpty;
import com.solnotor.gezi.ui.properties.models.PropertyHead;
import com.solnotor.gezi.ui.properties.models.PropertyItem;
import com.solnotor.gezi.ui.properties.models.PropertyItemHead;
import com.solnotor.gezi.ui.properties.models.PropertyRegular;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets tab. The list is built from the holding response, plus the avatar URL from the user
 * profile; the two load independently.
 */
public class PropertyFragment extends AbstractBaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private Holding holding;
    /**
     * The adapter is built on this same list, so it is cleared and refilled in place and the
     * adapter is then notified.
     */
    private List<ItemBinder> items = new ArrayList<>();
    private PropertyAdapter adapter;
    private String avatarUrl;

    private View noNetworkTip;

    public static PropertyFragment newInstance() {
        return new PropertyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageTitle = "资产";

        return inflater.inflate(R.layout.fragment_property, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout header = (LinearLayout) view.findViewById(R.id.title_layout);
        //status bar
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        int titleTopPadding = header.getPaddingTop() + (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : statusBarHeight);
        header.setPadding(header.getPaddingLeft(), titleTopPadding, header.getPaddingRight(), header.getPaddingBottom());

        // The adapter exists only from this point on, which is why list updates check it for null.
        adapter = new PropertyAdapter(getActivity(), items);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(0xFF33B5E5, 0xFFFFBB33, 0xFF99CC00, 0xFFFF4444);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = null;
            int indent = 0;

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The paint and indent are created on the first draw and reused after that.
                if (paint == null) {
                    paint = new Paint();
                    int color = ResourceUtils.getColor(R.color.t_color_4);
                    paint.setColor(color);
                    indent = ResourceUtils.getDimensionPixelSize(R.dimen.d_12);
                }

                int count = parent.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = parent.getChildAt(i);
                    //分割线
                    int pos = parent.getChildAdapterPosition(child);
                    // Children without an adapter position get no separator.
                    if (pos == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    int thisType = parent.getAdapter().getItemViewType(pos);
                    Class<?> thisClazz = adapter.getItemClass(thisType);

                    // The separator style depends on the next visible row. Between two
                    // PropertyItem rows, the first and last indent pixels use t_color_1 and the
                    // middle uses t_color_4, giving an inset line. Before a row whose class is
                    // PropertyItemHead.ViewHolder nothing is drawn; otherwise a full-width line is
                    // drawn.
                    if (i < count - 1) {
                        int nextPos = parent.getChildAdapterPosition(parent.getChildAt(i + 1));
                        if (nextPos == RecyclerView.NO_POSITION) {
                            // If the next row has no position, this row's separator is skipped as
                            // well.
                            continue;
                        }
                        int nextType = parent.getAdapter().getItemViewType(nextPos);
                        Class<?> nextClazz = adapter.getItemClass(nextType);
                        if (thisClazz == PropertyItem.class && nextClazz == PropertyItem.class) {
                            int oldColor = paint.getColor();
                            int edgeColor = ResourceUtils.getColor(R.color.t_color_1);
                            paint.setColor(edgeColor);
                            c.drawLine(child.getLeft(), child.getBottom(), child.getLeft() + indent, child.getBottom(), paint);
                            c.drawLine(child.getRight() - indent, child.getBottom(), child.getRight(), child.getBottom(), paint);
                            // Restores the base color so later rows draw with it.
                            paint.setColor(oldColor);
                            c.drawLine(child.getLeft() + indent, child.getBottom(), child.getRight() - indent, child.getBottom(), paint);
                        } else if (nextClazz != PropertyItemHead.ViewHolder.class) {
                            c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                        }
                    } else {
                        // The last visible row gets a full-width line unless it is the empty-state
                        // row.
                        if (thisClazz != PropertyEmpty.class) {
                            c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                        }
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                if (outRect != null) {
                    // RecyclerView passes a zeroed rect, so this reserves one pixel below every
                    // row for the line drawn in onDrawOver.
                    outRect.bottom = outRect.top + 1;
                }
            }
        });

        noNetworkTip = view.findViewById(R.id.rl_tip_no_network);
        noNetworkTip.setOnClickListener(this);
        View checkNetView = view.findViewById(R.id.check_network);
        if (checkNetView != null) {
            checkNetView.setOnClickListener(this);
        }

        // Shows dashes with a loading empty row and the spinner until the first response; the
        // requests themselves start in onResume.
        showPlaceholder(true);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads both the profile and the holdings.
        loadContent();
    }

    @Override
    public void prepareData() {
        // noNetworkTip is set in onViewCreated, so no load starts before the view exists.
        if (noNetworkTip != null) {
            loadContent();
        }
    }

    @Override
    protected void loadContent() {
        // Both requests run concurrently and each ends with stopRefreshing. Either may finish
        // first: setAvatarUrl patches the head if it exists, and rebuildItems reapplies the
        // stored URL.
        loadUser();
        loadHolding();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_network:
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rl_tip_no_network:
                loadContent();
                break;
            default:
                break;
        }
    }

    private void loadUser() {
        // Every callback ends with stopRefreshing, so whichever of the two requests finishes first
        // hides the spinner.
        UserProfileManager.getInstance(getActivity()).fetchProfile(new BaseRequest.RequestCallback<User>() {
            @Override
            public void onFailure(Throwable throwable) {
                stopRefreshing();
            }

            @Override
            public void onSuccess(User value) {
                // Cached and fresh profiles are treated alike. Without userInfo, the avatar URL is left
                // unchanged.
                if (value.userInfo != null) {
                    setAvatarUrl(value.userInfo.avatar);
                }
                stopRefreshing();
            }

            @Override
            public void onCached(User value) {
                if (value.userInfo != null) {
                    setAvatarUrl(value.userInfo.avatar);
                }
                stopRefreshing();
            }
        });
    }

    private void loadHolding() {
        RetrofitClient.createServiceWithResult(AssetsService.class)
                .rxGetHolding().subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                // The emitted item is cast to ApiResponse<Holding>. Its data field, even if null,
                // becomes the new holding and rebuilds the list; with null the rows carry no
                // figures.
                showHolding((ApiResponse<Holding>) o);
            }

            @Override
            public void onCompleted() {
                noNetworkTip.setVisibility(View.GONE);
                stopRefreshing();
            }

            @Override
            public void onError(Throwable e) {
                // An account error hides the tip and shows the placeholder without its loading
                // flag; any other error empties the list and shows the retry tip.
                if (e instanceof AccountException) {
                    noNetworkTip.setVisibility(View.GONE);
                    showPlaceholder(false);
                } else {
                    items.clear();
                    adapter.notifyDataChanged();
                    noNetworkTip.setVisibility(View.VISIBLE);
                }
                stopRefreshing();
            }

            public void showHolding(ApiResponse<Holding> newHolding) {
                noNetworkTip.setVisibility(View.GONE);
                setHolding(newHolding.data);
            }
        });
    }

    private void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Only an existing head at index 0 is patched. Otherwise the URL is just stored for the
        // next rebuildItems.
        if (items.size() > 0 && items.get(0) instanceof PropertyHead) {
            ((PropertyHead) items.get(0)).setAvatarUrl(this.avatarUrl);
            if (adapter != null) {
                adapter.notifyDataChanged();
            }
        }
    }

    private void setHolding(Holding newHolding) {
        holding = newHolding;
        rebuildItems();
    }

    private void showPlaceholder(boolean loading) {
        // Builds three rows: a head with dash figures, a regular-trades row with no trades, and an
        // empty row whose loading flag follows the argument.
        List<ItemBinder> newItems = new ArrayList<>();
        PropertyHead head = new PropertyHead();
        head.setAllAssets("--");
        head.setLastIncome("--");
        head.setTotalIncome("--");
        head.setUnconfirmedAmount("");
        newItems.add(head);

        PropertyRegular item = new PropertyRegular();
        item.setTrades(null);
        newItems.add(item);

        PropertyEmpty empty = new PropertyEmpty();
        empty.setLoading(loading);
        newItems.add(empty);

        items.clear();
        items.addAll(newItems);
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    private void rebuildItems() {
        List<ItemBinder> newItems = new ArrayList<>();
        PropertyHead head = new PropertyHead();
        // With no holding the head keeps its defaults but still gets a non-empty avatar URL.
        if (holding != null) {
            head.setAllAssets(holding.totalCapital);
            head.setLastIncome(holding.lastIncome);
            head.setTotalIncome(holding.totalIncome);
            head.setUnconfirmedAmount(holding.confirmAmount);
            head.setIncomeUnit(holding.incomeUnit);
            head.setAssetsCount(holding.assetsCount);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            head.setAvatarUrl(avatarUrl);
        }
        newItems.add(head);

        List trades = holding != null ? holding.regularTrades : null;
        PropertyRegular item = new PropertyRegular();
        item.setTrades(trades);
        newItems.add(item);

        List<Product> products = holding != null ? holding.products : null;
        // No products gives a single PropertyEmpty row. Products with no positions are skipped
        // entirely, so if every product is skipped the list ends after the regular row with no
        // empty row.
        if (products == null || products.size() == 0) {
            PropertyEmpty empty = new PropertyEmpty();
            newItems.add(empty);
        } else {
            for (Product p : products) {
                List<Product.Detail> children = p.positions;
                if (children == null || children.size() <= 0) {
                    continue;
                }

                PropertyItemHead productHead = new PropertyItemHead();
                productHead.setTitle(p.productName);
                productHead.setTotalAmount(p.totalCapital);
                // Each of two colors, such as "#123456", has its first character dropped, is
                // parsed as hex and ORed with 0xff000000 for full opacity, giving 0xFF123456. Null
                // or one-character values leave the head's colors unset.
                if (p.colorFrags != null) {
                    String startColor = p.colorFrags.get(0);
                    String endColor = p.colorFrags.get(1);
                    if (startColor != null && endColor != null && startColor.length() > 1 && endColor.length() > 1) {
                        int startInt = Integer.parseInt(startColor.substring(1), 16);
                        int endInt = Integer.parseInt(endColor.substring(1), 16);
                        productHead.setSize(0xff000000 | startInt, 0xff000000 | endInt);
                    }
                }
                newItems.add(productHead);

                // Each position follows its product head as a PropertyItem row, which the
                // separator logic treats specially.
                for (Product.Detail d : children) {
                    PropertyItem detailItem = new PropertyItem();
                    detailItem.setTitle(d.fundName);
                    detailItem.setHoldingAmount(d.totalCapital);
                    detailItem.setLastIncome(d.lastIncome);
                    detailItem.setTotalIncome(d.totalIncome);
                    detailItem.setCaption(d.confirmOrder);
                    detailItem.setPath(d.detailUrl);
                    detailItem.setIncomeUnit(d.incomeUnit);
                    detailItem.setPrompts(d.prompts);
                    newItems.add(detailItem);
                }
            }
        }

        items.clear();
        items.addAll(newItems);
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    private void stopRefreshing() {
        // The spinner is hidden 500 ms later rather than at once; the null check covers calls made
        // before onViewCreated.
        if (refreshLayout != null) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }
}
