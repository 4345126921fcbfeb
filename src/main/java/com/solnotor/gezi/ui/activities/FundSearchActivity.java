/*
 * A fund search screen. With an empty box it lists search history and then hot funds. Typing runs
 * a local search, and the keyboard's search action runs searchFund and logs an analytics event.
 * Either search's results replace the list. Every screen state is built in the shared items list,
 * which the adapter and the divider decoration both read, and each rebuild ends with
 * notifyDataSetChanged. The hasKeyword flag keeps a late hot-fund response from adding rows under
 * search results, and onResume updates favorite marks on rows that are already shown.
 */
package com.solnotor.gezi.ui.activities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.FundSearchAdapter;
import com.solnotor.gezi.api.service.FundService;
import com.solnotor.gezi.view.GZStateLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadingBarActivity;
import unnamed.ApiResponse;
import unnamed.ColorResolver;
import unnamed.Analytics;
import unnamed.ColumnScanner;
import unnamed.EventFactory;
import unnamed.FavoriteManager;
import unnamed.FundItem;
import unnamed.FundSearchCache;
import unnamed.FundSearchItem;
import unnamed.ResourceUtils;
import unnamed.ResponseSubscriber;
import unnamed.RetrofitClient;
import unnamed.SearchResult;
import unnamed.WindowStyler;

public class FundSearchActivity extends LoadingBarActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.state_layout)
    GZStateLayout mStateLayout;
    @BindView(R.id.search_input)
    EditText mSearchInput;
    @BindView(R.id.cancel)
    TextView mCancelButton;

    FundSearchAdapter adapter;
    /**
     * Every list state is made by clearing and refilling this list and then calling
     * notifyDataSetChanged; the divider decoration also reads it to pick line styles.
     */
    List<FundSearchAdapter.FundSearchItem> items;
    /**
     * Hot funds from the first network response; it is kept so an emptied search box can rebuild
     * the hot section with no new request. It stays null until that response arrives.
     */
    List<FundSearchItem> hotFunds;
    /**
     * Set once results are shown or a keyword is picked, and cleared when the box is emptied; the
     * hot-fund callback checks it so results are not overwritten.
     */
    private boolean hasKeyword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowStyler.apply(getWindow());
        setContentView(R.layout.activity_fund_search);
        ButterKnife.bind(this);
        LinearLayout mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // The status-bar height is read from the system dimen resource, and stays 0 if the
        // resource is not found. From KitKat on it is added to the title's top padding, e.g. 8px
        // padding plus a 24px bar gives 32px.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int topPadding = mTitleLayout.getPaddingTop() + (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : statusBarHeight);
        mTitleLayout.setPadding(mTitleLayout.getPaddingLeft(), topPadding,
                mTitleLayout.getPaddingRight(), mTitleLayout.getPaddingBottom());

        items = new ArrayList<>();
        adapter = new FundSearchAdapter(items);
        adapter.setKeywordClickListener(new FundSearchAdapter.KeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // Setting the text fires the TextWatcher, which runs the local search; the cursor
                // is then moved to the end of the keyword.
                mSearchInput.setText(keyword);
                hasKeyword = true;
                mSearchInput.setSelection(keyword.length());
            }
        });
        ColumnScanner.scanColumns(SearchResult.class);

        // The first load also asks the network for hot funds; later reloads use the kept copy.
        loadItems(true);

        // The 12dp side inset for dividers inside a section, e.g. 36px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12f, getResources().getDisplayMetrics());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // Draws a line under each visible row. The line is full width where the next row's type
        // differs, and inset by padding on both sides between rows of the same type. The last row
        // gets a full line only if its type is 0.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                paint.setColor(ColorResolver.getColor(FundSearchActivity.this,R.color.t_color_4));
                int count = items.size();
                View view;
                int childAdapterPosition;
                FundSearchAdapter.FundSearchItem item;
                for (int i = 0; i < count; i++) {
                    view = parent.getChildAt(i);
                    childAdapterPosition = parent.getChildAdapterPosition(view);
                    // Views with no adapter position (-1) or a position past the list are skipped,
                    // so items.get never goes out of range.
                    if (childAdapterPosition < 0 || childAdapterPosition >= count) {
                        continue;
                    }
                    item = items.get(childAdapterPosition);
                    // Example: for row types 1, 1, 2, the first row gets an inset line and the
                    // second a full-width line.
                    if (childAdapterPosition < count - 1) {
                        if (items.get(childAdapterPosition + 1).type != item.type) {
                            canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
                        } else {
                            canvas.drawLine(view.getLeft() + padding, view.getBottom(), view.getRight() - padding, view.getBottom(), paint);
                        }
                    } else {
                        if (item.type == 0) {
                            canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
                        } else {
                            canvas.drawLine(view.getLeft() + padding, view.getBottom(), view.getRight() - padding, view.getBottom(), paint);
                        }
                    }
                }
            }
        });
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with non-blank trimmed text is handled; it highlights the
                // keyword and runs searchFund. True consumes the action, and false leaves default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchInput.getText().toString().trim().length() > 0) {
                        adapter.setKeyword(mSearchInput.getText().toString().trim(), false);
                        recordSearch(mSearchInput.getText().toString().trim());
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank box rebuilds history and hot funds from memory, with no network call,
                // and shows state 3.
                if (s.toString().trim().length() == 0) {
                    hasKeyword = false;
                    loadItems(false);
                    mStateLayout.setState(3);
                } else {
                    // Here the keyword goes in untrimmed, while the search action trims it.
                    adapter.setKeyword(s.toString(), false);
                    search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mStateLayout.setOnStateChangeListener(new GZStateLayout.StateChangeListener() {
            @Override
            public void onStateChange(int state, TextView textView, ImageView iconView) {
                // State 0 is the no-result state set by showResults; the message puts the typed
                // text into the format and colours it.
                if (state == 0) {
                    String titleFormat = ResourceUtils.getString(R.string.fund_search__empty_search);
                    int insertIndex = titleFormat.indexOf("%s");
                    if (insertIndex != -1) {
                        // Example: the format "No match for %s" with input "abc" colours
                        // characters 13 to 16, which is where %s sat. If the format has no %s, the
                        // plain formatted text is shown.
                        SpannableString spannableString = new SpannableString(String.format(titleFormat, mSearchInput.getText().toString()));
                        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_3)),
                                insertIndex, insertIndex + mSearchInput.getText().toString().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    }else{
                        textView.setText(String.format(titleFormat, mSearchInput.getText().toString()));
                    }
                    iconView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_favorite_no_result));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites are reloaded each time the screen comes back, so rows show current favorite
        // marks.
        refreshFavorites();
    }

    @OnClick(R.id.cancel)
    public void cancelButtonClick(View v) {
        this.finish();
    }

    /**
     * Searches through searchFundLocal from page 0. A null or empty result leaves the list as it
     * is, and an error clears it and shows the empty state.
     */
    private void search(final String keyword) {
        hasKeyword = true;
        FundSearchCache.getInstance(this).searchFundLocal(keyword, 0, new FundSearchCache.SearchCallback() {
            @Override
            public void onResult(List<SearchResult> results) {
                if (results != null && results.size() > 0) {
                    GSLog.debug("results",results.size()+":");
                    showResults(results);
                }
            }

            @Override
            public void onError(int code, String error) {
                GSLog.debug("failed",error);
                showResults(null);
            }
        });
    }

    /**
     * Logs the search click, then runs searchFund rather than searchFundLocal; results and errors
     * are handled as in search.
     */
    private void recordSearch(String keyword) {
        Analytics.track(EventFactory.createClickEvent("基金搜索", "搜索"));
        hasKeyword = true;
        FundSearchCache.getInstance(this).searchFund(keyword, 0, new FundSearchCache.SearchCallback() {
            @Override
            public void onResult(List<SearchResult> results) {
                if (results != null && results.size() > 0) {
                    showResults(results);
                }
            }

            @Override
            public void onError(int code, String error) {
                showResults(null);
            }
        });
    }

    /**
     * Replaces the list with one row per result. Each row is tagged with the fund code, which
     * refreshFavorites later checks, and marked as a favorite if it is one. A null list gives an
     * empty list and state 0; otherwise state 3 is shown.
     */
    private void showResults(List<SearchResult> results) {
        items.clear();
        if (results != null) {
            int size = results.size();

            SearchResult result;
            FundSearchAdapter.FundSearchItem item;
            for (int i = 0; i < size; i++) {
                result = results.get(i);
                item = FundSearchAdapter.FundSearchItem.createHotItem()
                        .setTitleAndCode(result.fundName, result.fundCode)
                        .setUrl(result.detailUrl);
                item.setTag(result.fundCode);
                item.favorite = FavoriteManager.getInstance(this).containsFavorite(result.fundCode);
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        hasKeyword = true;

        if(items==null || items.size()==0){
            mStateLayout.setState(0);
        }else{
            mStateLayout.setState(3);
        }
    }

    /**
     * Rebuilds the no-keyword view: the keyword highlight is cleared, the history header and its
     * entries come first, then the hot-fund section.
     */
    private void loadItems(boolean isFirstLoad) {
        adapter.setKeyword(null, false);
        FundSearchAdapter.FundSearchItem headerItem, item;

        items.clear();

        List<String> searchHistory = FundSearchCache.getInstance(this).getSearchHistory();
        if (searchHistory != null && searchHistory.size() > 0) {
            headerItem = FundSearchAdapter.FundSearchItem.createHistoryHeader();
            items.add(headerItem);

            int size = searchHistory.size();
            for (int i = 0; i < size; i++) {
                item = FundSearchAdapter.FundSearchItem.createHistoryItem()
                        .setTitleAndCode(searchHistory.get(i), null);
                items.add(item);
            }
        }

        if (isFirstLoad) {
            // The request is asynchronous, so hot funds are appended after history only if no
            // keyword has been set by the time they arrive; the list is still kept in hotFunds for
            // later reloads.
            RetrofitClient.createServiceWithResult(FundService.class)
                    .rxGetHotFund()
                    .subscribe(new ResponseSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleHotFunds((ApiResponse) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed, so the screen keeps showing history alone.
                            e.printStackTrace();
                        }

                        public void handleHotFunds(ApiResponse<List<FundSearchItem>> response) {
                            FundSearchAdapter.FundSearchItem addItem;
                            if (response.data != null && response.data.size() > 0) {
                                addItem = FundSearchAdapter.FundSearchItem.createHotHeader();
                                hotFunds = response.data;
                                if (!hasKeyword) {
                                    items.add(addItem);
                                    int size = hotFunds.size();
                                    FundSearchItem fundSearchItem;
                                    for (int i = 0; i < size; i++) {
                                        fundSearchItem = hotFunds.get(i);
                                        addItem = FundSearchAdapter.FundSearchItem.createHotItem()
                                                .setTitleAndCode(fundSearchItem.fundName,
                                                        fundSearchItem.fundCode)
                                                .setIncome(fundSearchItem.rate, "近一年收益")
                                                .setUrl(fundSearchItem.detailUrl);
                                        addItem.setTag(fundSearchItem.fundCode);
                                        addItem.favorite = FavoriteManager.getInstance(FundSearchActivity.this)
                                                .containsFavorite(fundSearchItem.fundCode);
                                        items.add(addItem);

                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        } else {
            // If hotFunds is still null, because the first request has not finished or failed,
            // only history is shown.
            if (hotFunds != null) {
                headerItem = FundSearchAdapter.FundSearchItem.createHotHeader();
                items.add(headerItem);

                int size = hotFunds.size();

                FundSearchItem fundSearchItem;
                for (int i = 0; i < size; i++) {
                    fundSearchItem = hotFunds.get(i);
                    item = FundSearchAdapter.FundSearchItem.createHotItem()
                            .setTitleAndCode(fundSearchItem.fundName, fundSearchItem.fundCode)
                            .setIncome(fundSearchItem.rate, "近一年收益")
                            .setUrl(fundSearchItem.detailUrl);
                    item.setTag(fundSearchItem.fundCode);
                    item.favorite = FavoriteManager.getInstance(this).containsFavorite(fundSearchItem.fundCode);
                    items.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * After favorites load, only rows of type 2 are checked again against favorites by their tag,
     * and the list is redrawn. Errors are ignored, so existing marks stay.
     */
    private void refreshFavorites() {
        FavoriteManager.getInstance(this).loadFavorites(new FavoriteManager.ResultCallback<List<FundItem>>() {
            @Override
            public void onSuccess(List<FundItem> result) {
                int size = items.size();
                FundSearchAdapter.FundSearchItem item;
                for (int i = 0; i < size; i++) {
                    item = items.get(i);
                    if (item.type == 2) {
                        item.favorite = FavoriteManager.getInstance(FundSearchActivity.this)
                                .containsFavorite(item.tag);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }
}
