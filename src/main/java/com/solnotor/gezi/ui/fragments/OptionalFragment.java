/*
 * Shows the user's favorite funds in a pull-to-refresh list with a segment switch and a search
 * button. favorites is the one list handed to OptionalAdapter. Loads, cache reads and add or
 * remove events rewrite it and then tell the adapter to resort or notify. FavoriteManager supplies
 * data through an asynchronous load callback and through add and remove events, which arrive only
 * between onResume and onPause. Changes then set the state layout to 0, which shows the
 * empty-favorites message, or to 3 when entries exist.
 */
package com.solnotor.gezi.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.OptionalAdapter;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.view.GZStateLayout;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.TabFragment;
import unnamed.ColorResolver;
import unnamed.FavoriteManager;
import unnamed.FundItem;
import unnamed.ListDividerDecoration;
import unnamed.ResourceUtils;

/**
 * 自选基金Fragment
 */
public class OptionalFragment extends TabFragment implements FavoriteManager.FavoriteListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.state_layout)
    GZStateLayout mStateLayout;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.search_btn)
    ImageView mSearchButton;

    @BindView(R.id.segment_control)
    SegmentControl mSegmentControl;

    List<FundItem> favorites;
    OptionalAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageTitle = "自选";
        return inflater.inflate(R.layout.fragment_optional, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.title_layout);

        int sbHeight = 0;
        // getIdentifier returns 0 when there is no status_bar_height dimension, which leaves
        // sbHeight at 0 and the padding unchanged.
        int heightIdentifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (heightIdentifier > 0)
            sbHeight = getResources().getDimensionPixelSize(heightIdentifier);

        int oldTop = linearLayout.getPaddingTop();
        // The status bar height is added only on KitKat and later. For example, a top padding of
        // 16px with a 72px status bar becomes 88px, while older versions keep 16px.
        int newTop = oldTop +  ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? 0 : sbHeight) ;
        linearLayout.setPadding(linearLayout.getPaddingLeft(), newTop, linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());

        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // The segment index picks an IncType by declaration order, so index 1 selects the
                // second constant. The control must not have more segments than IncType has
                // constants.
                adapter.setIncType(OptionalAdapter.IncType.values()[index]);
            }
        });

        //先初始化数据数据
        favorites = new ArrayList<>();
        // The adapter receives the same list object that later code clears and refills, so
        // favorites must be created before the adapter and never reassigned.
        adapter = new OptionalAdapter(favorites);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(getActivity()).color(ColorResolver.getColor(getActivity(), R.color.t_color_4)).size(1).build());


        mSwipeRefreshLayout.setColorSchemeColors(0xFF33B5E5, 0xFFFFBB33, 0xFF99CC00, 0xFFFF4444);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });

        mStateLayout.setOnStateChangeListener(new GZStateLayout.OnStateChangeListener() {
            @Override
            public void onStateChange(int state, TextView message, ImageView imageView) {
                // Only state 0 is customised, with the empty-favorites text and image. Other
                // states keep the state layout's own display.
                switch (state) {
                    case 0:
                        GSLog.warn("stateChange:");
                        message.setText(ResourceUtils.getString(R.string.optional__empty_favorite));
                        imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_favorite_no_result));
                        break;

                    default:
                        break;
                }
            }
        });

        // setRefreshing(true) does not fire onRefresh, so the load is started directly. onResume
        // loads again, so the first display issues two loads.
        mSwipeRefreshLayout.setRefreshing(true);
        loadFavorites();
    }

    @Override
    public void prepareData() {
        //加载自选基金列表
        loadFavorites();
    }

    private void loadFavorites() {
        FavoriteManager.getInstance(getActivity()).loadFavorites(new FavoriteManager.ResultCallback<List<FundItem>>() {
            @Override
            public void onSuccess(List<FundItem> data) {
                // A null result keeps the current list, but the state is still reapplied and the
                // spinner hidden.
                if (data != null) {
                    adapter.clearItems();

                    favorites.clear();
                    favorites.addAll(data);
                    adapter.resort(true);
                }

                if (favorites == null || favorites.size() == 0) {
                    mStateLayout.setState(0);
                } else {
                    mStateLayout.setState(3);
                }
                hideRefreshing();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GSLog.debug("errCode:" + errorCode, "errMsg:" + errorMessage);

                hideRefreshing();

                // On failure the list is kept while logged in. When logged out it is emptied, so
                // the empty state shows.
                if (!AppPrefs.isLoggedIn()) {
                    // Cleanup favorite fund list
                    favorites.clear();
                    adapter.notifyDataSetChanged();
                }

                if (favorites == null || favorites.size() == 0) {
                    mStateLayout.setState(0);
                } else {
                    mStateLayout.setState(3);
                }

            }

        });
    }

    @OnClick(R.id.search_btn)
    void onClick(View view) {
        startActivity(new Intent(getActivity(), FundSearchActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager's cached favorites fill the list at once, before loadFavorites reports back.
        Collection<FundItem> favoriteItems = FavoriteManager.getInstance(getActivity()).getFavorites();
        if (favoriteItems != null) {
            favorites.clear();
            favorites.addAll(favoriteItems);
            adapter.resort(true);
        }

        if (favorites == null || favorites.size() == 0) {
            mStateLayout.setState(0);
        } else {
            mStateLayout.setState(3);
        }

        loadFavorites();


        // The listener is registered here and removed in onPause, so events during a pause are
        // missed. The cached reread on the next resume covers them.
        FavoriteManager.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FavoriteManager.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onAdded(FundItem fundItem) {
        if (favorites != null) {
            favorites.add(fundItem);
            adapter.resort(true);
            if (favorites.size() > 0) {
                mStateLayout.setState(3);
            }
        }
    }

    @Override
    public void onRemoved(FundItem fundItem) {
        GSLog.debug("remove", "favorite:" + fundItem.fundCode);
        if (favorites != null) {
            boolean foundIt = false;
            int foundIndex = -1;
            // Entries are matched by fundCode, not object identity, and only the first match is
            // removed.
            for (int i = 0, len = favorites.size(); i < len; i++) {
                if (favorites.get(i).fundCode.equals(fundItem.fundCode)) {
                    // Found it, mark flag for true
                    foundIt = true;
                    foundIndex = i;
                    break;
                }
            }
            // Adapter positions run one ahead of list indexes, so removing index 2 notifies
            // position 3.
            if (foundIt) {
                // Remove from source data
                favorites.remove(foundIndex);
                // Notify adapter the item is removed
                adapter.notifyItemRemoved(foundIndex + 1);
            }
        }

        // Removal only switches to state 0, once the last entry is gone; it never sets state 3.
        if (favorites == null || favorites.size() == 0) {
            mStateLayout.setState(0);
        }
    }

    private void hideRefreshing() {
        if (mSwipeRefreshLayout != null) {
            // Hiding the spinner waits 500 ms, so even an instant result shows it briefly.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }
}
