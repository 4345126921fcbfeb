/*
 * Lists the user's trade accounts as Bank rows, reloading them each time the screen resumes and on
 * pull-to-refresh. setupViews sets the refresh colors, a vertical layout, the divider and the
 * adapter. loadTradeAccounts fetches the list, replaces the contents of the shared banks list, and
 * then notifies the adapter. Both the completion and the error path stop the refresh indicator.
 */
package com.solnotor.gezi.ui.activities.card;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.MyBankAdapter;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.api.service.TradeAccountService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.ColorResolver;
import unnamed.ErrorHandler;
import unnamed.ListDividerDecoration;
import unnamed.RetrofitClient;
import unnamed.ResponseSubscriber;
import unnamed.TitledActivity;
import unnamed.ViewScrollHelper;

public class CardListActivity extends TitledActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A single list instance is reused; each load clears and refills it, so the adapter keeps
     * holding the same reference.
     */
    private ArrayList<Bank> banks = new ArrayList<>();
    private MyBankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * Loading in onResume also covers the first display after onCreate and refreshes the data
     * whenever the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTradeAccounts();
    }

    protected void setupViews() {
        setTitle(R.string.card_list_title);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(
                0xff33b5e5,
                0xffffbb33,
                0xff99cc00,
                0xffff4444);
        adapter = new MyBankAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // margin is 8dp converted to pixels for the current display, while dividerSize comes from
        // the d_8 dimension resource.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.d_8);
        mRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(this)
                .color(ColorResolver.getColor(this, R.color.t_color_3))
                .margin(margin, margin)
                .size(dividerSize)
                .build());
        mRecyclerView.setAdapter(adapter);
        ViewScrollHelper.disableEdgeEffects(mRecyclerView);
    }

    private void loadTradeAccounts() {
        RetrofitClient.createServiceWithResult(TradeAccountService.class)
                .rxGetTradeAccount()
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((ApiResponse<List<Bank>>) o);
                    }

                    @Override
                    public void onCompleted() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.showError(e, "获取交易账户失败");
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // Replaces the contents instead of appending, so repeated loads do not
                    // duplicate rows; response.data must be non-null, since addAll throws on null.
                    public void handleResult(ApiResponse<List<Bank>> response) {
                        banks.clear();
                        banks.addAll(response.data);
                        adapter.setBanks(banks);
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Pull-to-refresh reuses the same load path as onResume.
     */
    @Override
    public void onRefresh() {
        loadTradeAccounts();
    }
}
