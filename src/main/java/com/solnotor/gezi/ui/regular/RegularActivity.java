/*
 * Shows the user's regular trade plans in a list, or an empty-state view when there are none.
 * onCreate builds one RegularNormal row per trade passed in the launching intent, and then every
 * onResume fetches the list from the server and replaces those rows. items is the list the
 * MultiTypeAdapter was created with, so it is cleared and refilled in place before the adapter is
 * told to redraw. Rows built from server data call onDataChanged after a delete, which reloads the
 * list.
 */
package com.solnotor.gezi.ui.regular;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.RegularTrade;
import com.solnotor.gezi.api.service.UserService;
import com.solnotor.gezi.ui.regular.models.RegularNormal;
import com.solnotor.gezi.view.GZStateLayout;
import com.solnotor.gezi.view.RecyclerViewExt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.DividerItemDecoration;
import unnamed.ItemViewBinder;
import unnamed.MultiTypeAdapter;
import unnamed.ResourceUtils;
import unnamed.ResponseSubscriber;
import unnamed.RetrofitClient;
import unnamed.TitledActivity;

public class RegularActivity extends TitledActivity implements DividerItemDecoration.DividerCallback, RegularNormal.DataChangeListener {

	@BindView(R.id.state_view)
	GZStateLayout mStateLayout;
	@BindView(R.id.recycler_view)
	RecyclerViewExt mRecyclerView;

	public final static String KEY_DATA_LIST = "key_data_list";

	private List<ItemViewBinder> items;
	private MultiTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regular);
		this.setTitle(R.string.property__regular_title);
		ButterKnife.bind(this);

		items = new ArrayList<>();


		// State 0 is the empty state; updateEmptyState and onNewIntent select it when items is
		// empty.
		mStateLayout.setStateContent(0, ResourceUtils.getString(R.string.regular__no_regular_plan), R.drawable.ic_no_regular_plan);

		Intent intent = getIntent();
		// Each entry is cast to RegularTrade, so any other element type throws ClassCastException.
		ArrayList<? extends Serializable> datas = (ArrayList<? extends Serializable>) intent.getSerializableExtra(KEY_DATA_LIST);
		if (datas != null && datas.size() > 0) {
			int count = datas.size();
			for (int i = 0; i < count; ++i) {
				RegularTrade trade = (RegularTrade) datas.get(i);
				RegularNormal regular = new RegularNormal();
				// Rows built here get no DataChangeListener; only rows from handleRegularList get
				// one.
				regular.setTrade(trade);
				items.add(regular);
			}
		}

		adapter = new MultiTypeAdapter(this, items);
		mRecyclerView.setAdapter(adapter);
		DividerItemDecoration divider = new DividerItemDecoration(this);
		divider.setInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
		mRecyclerView.addItemDecoration(divider);


		// Runs before any server request, so the intent data, or else the empty state, shows at
		// once.
		this.updateEmptyState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first fetch replaces the rows built from the
		// intent.
		loadRegularList();
	}

	@Override
	public boolean hasTopDivider(int position) {
		return false;
	}

	@Override
	public boolean hasBottomDivider(int position) {
		return false;
	}

	@Override
	public boolean hasIndentedDivider(int position) {
		// Every row except the last gets an indented divider. With 3 items, positions 0 and 1
		// return true and position 2 returns false; with no items, no position does.
		if (position >= 0 && position < items.size() - 1) {
			return true;
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ArrayList<? extends Serializable> datas = (ArrayList<? extends Serializable>) intent.getSerializableExtra(KEY_DATA_LIST);
		// An absent or empty list leaves the current rows unchanged.
		if (datas != null && datas.size() > 0) {
			items.clear();
			int count = datas.size();
			for (int i = 0; i < count; ++i) {
				RegularTrade trade = (RegularTrade) datas.get(i);
				RegularNormal regular = new RegularNormal();
				regular.setTrade(trade);
				items.add(regular);
			}
			adapter.notifyDataSetChanged();
		}
		if (items == null || items.size() == 0) {
			mStateLayout.setState(0);
			mStateLayout.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mStateLayout.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void updateEmptyState() {
		if (items == null || items.size() == 0) {
			mStateLayout.setState(0);
			mStateLayout.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mStateLayout.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void loadRegularList() {
		RetrofitClient.createServiceWithResult(UserService.class)
				.rxGetRegularList()
				.subscribe(new ResponseSubscriber() {
					@Override
					public void onNext(Object o) {
						handleRegularList((ApiResponse) o);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Keeps whatever rows are already shown and only updates which view is
						// visible.
						updateEmptyState();
					}

					public void handleRegularList(ApiResponse<List<RegularTrade>> response) {
						// A null response or null data leaves the rows as they are; an empty data
						// list clears them and shows the empty state.
						if (response != null && response.data != null) {
							items.clear();
							int count = response.data.size();
							for (int i = 0; i < count; ++i) {
								RegularTrade trade = response.data.get(i);
								RegularNormal regular = new RegularNormal();
								regular.setTrade(trade);
								regular.setDataChangeListener(RegularActivity.this);
								items.add(regular);
							}
							updateEmptyState();
							adapter.notifyDataSetChanged();
						}

					}
				});
	}

	@Override
	public void onDataChanged() {
		if (!this.isFinishing()) {
			loadRegularList();
		}
	}
}
