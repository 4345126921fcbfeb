/*
 * Renders one regular trade plan as a list row and handles its actions. Tapping opens the plan's
 * detail web page, and long-pressing a stopped plan offers a delete menu. The adapter calls
 * createViewHolder and bindViewHolder, which forward to the typed versions; setTrade must be
 * called before binding because every method reads trade. After a delete request returns, the
 * DataChangeListener is notified so the owning screen can reload.
 */
package com.solnotor.gezi.ui.regular.models;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.RegularTrade;
import com.solnotor.gezi.api.service.UserService;
import com.solnotor.gezi.bean.WebRequest;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AipIdBody;
import unnamed.CustomizableDialog;
import unnamed.ErrorHandler;
import unnamed.ListDialog;
import unnamed.PageRouter;
import unnamed.ItemViewBinder;
import unnamed.ResourceUtils;
import unnamed.ResponseSubscriber;
import unnamed.RetrofitClient;
import unnamed.WindowStyler;

public class RegularNormal extends ItemViewBinder implements View.OnClickListener, View.OnLongClickListener {

	private RegularTrade trade;
	private DataChangeListener listener;

	@Override
	public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return createNormalViewHolder(inflater, parent);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder) {
		bindViewHolder((ViewHolder) holder);
	}

	public ViewHolder createNormalViewHolder(LayoutInflater inflater, ViewGroup parent) {
		View root = inflater.inflate(R.layout.item_regular_normal, parent, false);
		return new ViewHolder(root);
	}

	public void bindViewHolder(ViewHolder holder) {
		// Stopped plans show a greyed title with a fixed marker text removed, a stopped label, no
		// date and a long-press delete menu. Active plans show a delay label only when getDelay()
		// is positive, and they always show the next withholding date.
		boolean inactive = !trade.isActive();
		if (inactive) {
			holder.title.setText(trade.getName().replace("(计划已终止)",""));
			holder.title.setTextColor(ResourceUtils.getColor(R.color.t_color_8_unable));
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setTextColor(ResourceUtils.getColor(R.color.t_color_8_unable));
			holder.state.setText(R.string.regular__state_stopped);
			holder.date.setVisibility(View.GONE);
			holder.itemView.setOnLongClickListener(this);
		} else {
			holder.title.setText(trade.getName());
			holder.title.setTextColor(ResourceUtils.getColor(R.color.t_color_8));

			if (trade.getDelay() > 0) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setTextColor(ResourceUtils.getColor(R.color.color_10));
				holder.state.setText(R.string.regular__state_delay);
			} else {
				// INVISIBLE, unlike GONE, keeps the label's space in the layout.
				holder.state.setVisibility(View.INVISIBLE);
			}
			String date = trade.getNextWithholdingDate();
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(ResourceUtils.getFormattedString(R.string.regular__next_date_label, date));
			// Views are recycled, so each branch sets the long-click listener explicitly. Clearing
			// it here stops a holder last used by a stopped plan from still offering delete.
			holder.itemView.setOnLongClickListener(null);
		}
		// An amount that fails to parse, such as "12.5x", is shown as 0.0 after the stack trace is
		// printed.
		float amount = 0.0F;
		try {
			amount = Float.parseFloat(trade.getAmount());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.amount.setText(ResourceUtils.getFormattedString(R.string.regular__amount_label, trade.getWithholdingDateDescription(), amount));
		holder.amount.setTextColor(ResourceUtils.getColor(inactive ? R.color.t_color_7_unable : R.color.t_color_7));
		// Set on every bind because this binder holds the trade that the click handler reads.
		holder.itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		WebRequest request = new WebRequest();
		request.title = trade.getName();
		// getDetailUrl is appended to the configured base URL with no separator added.
		request.url = AppConfig.getBaseUrl() + trade.getDetailUrl();

		PageRouter.openWebPage(request);
	}

	@Override
	public boolean onLongClick(final View v) {
		ListDialog dialog = new ListDialog(v.getContext(), new CustomizableDialog.WindowConfigurer() {
			@Override
			public void configure(WindowManager.LayoutParams params) {
				// Dims the screen behind the menu by half and makes the dialog half the display
				// width, for example 540 px on a screen 1080 px wide.
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				params.dimAmount = 0.5f;

				DisplayMetrics metric = v.getContext().getResources().getDisplayMetrics();
				params.width = metric.widthPixels / 2;
			}
		});
		int[] dataSource = {R.string.delete};
		dialog.setItems(dataSource);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(int item) {
				// The menu has one entry, so index 0 is the delete item.
				switch (item) {
					case 0:
						deleteItem(trade.getAipId());
						break;

				}
			}
		});
		dialog.show();
		// Returning true consumes the long press, so it is not also delivered as a click.
		return true;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.title)
		TextView title;
		@BindView(R.id.state)
		TextView state;
		@BindView(R.id.amount)
		TextView amount;
		@BindView(R.id.date)
		TextView date;

		public ViewHolder(View root) {
			super(root);
			ButterKnife.bind(this, root);
		}
	}

	public interface DataChangeListener {
		void onDataChanged();
	}


	public void setTrade(RegularTrade trade) {
		this.trade = trade;
	}

	public void setDataChangeListener(DataChangeListener listener) {
		this.listener = listener;
	}

	private void deleteItem(String aipId) {
		// The loading indicator is hidden in onCompleted or onError, not in onNext.
		WindowStyler.showLoading(GeziApplicationLike.getAppContext());
		AipIdBody body = new AipIdBody(aipId);
		RetrofitClient.createServiceWithResult(UserService.class)
				.rxDeleteRegularItem(body)
				.subscribe(new ResponseSubscriber() {
					@Override
					public void onNext(Object o) {
						// The response body is not inspected; any onNext counts as a finished
						// delete.
						handleDeleteResponse((ApiResponse) o);
					}

					@Override
					public void onCompleted() {
						WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
					}

					@Override
					public void onError(Throwable e) {
						WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
						// Shows the error together with a fixed failure message.
						ErrorHandler.showError(e, "删除定投计划失败");
					}

					public void handleDeleteResponse(ApiResponse response) {
						// Only set through setDataChangeListener. Without it the delete still happens, but
						// the list is not refreshed.
						if (listener != null) {
							listener.onDataChanged();
						}
					}
				});
	}
}
