/*
 * Binds one summary row that shows how many regular trades are held and opens RegularActivity with
 * them when tapped. setTrades stores the list that the row reads at bind time. The adapter calls
 * onCreateViewHolder and onBindViewHolder, which forward to the typed createViewHolder and
 * bindViewHolder.
 */
package com.solnotor.gezi.ui.properties.models;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.RegularTrade;
import com.solnotor.gezi.ui.regular.RegularActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ItemBinder;
import unnamed.ResourceUtils;

public class PropertyRegular extends ItemBinder {

	/**
	 * May be null; both the count and the intent extra treat null as no trades.
	 */
	private List<RegularTrade> trades;

	@Override
	public ItemViewHolderBase onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return createViewHolder(inflater, parent);
	}

	@Override
	public void onBindViewHolder(ItemViewHolderBase holder, int position) {
		bindViewHolder((ViewHolder) holder, position);
	}


	public void setTrades(List<RegularTrade> trades) {
		this.trades = trades;
	}

	public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
		View root = inflater.inflate(R.layout.item_assets_regular, parent, false);
		return new ViewHolder(root);
	}

	public void bindViewHolder(ViewHolder holder, int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), RegularActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The intent extra must be Serializable, so any other List type is first copied
				// into an ArrayList. With null trades no extra is put, and RegularActivity starts
				// with no rows.
				if (trades != null) {
					if (trades instanceof ArrayList) {
						intent.putExtra(RegularActivity.KEY_DATA_LIST, (ArrayList<? extends Serializable>) trades);
					} else {
						ArrayList<RegularTrade> holding = new ArrayList<>();
						holding.addAll(trades);
						intent.putExtra(RegularActivity.KEY_DATA_LIST, holding);
					}
				}
				v.getContext().startActivity(intent);
			}
		});

		// For example, three trades put count 3 into the formatted subtitle; null trades put 0.
		int count = 0;
		if (trades != null) {
			count = trades.size();
		}
		holder.subtitle.setText(ResourceUtils.getFormattedString(R.string.property__regular_plan_count, count));
	}

	public static class ViewHolder extends ItemViewHolderBase {

		@BindView(R.id.subtitle)
		TextView subtitle;

		public ViewHolder(View root) {
			super(root);
			ButterKnife.bind(this, root);
		}

	}
}
