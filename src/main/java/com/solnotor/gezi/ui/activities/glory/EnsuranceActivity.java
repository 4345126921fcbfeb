/*
 * Shows a fixed list of seven assurance rows, each a caption with an icon, in a vertical
 * RecyclerView under the activity title. onCreate builds the list, hands it to EnsuranceAdapter,
 * and adds an item decoration that puts extra space below the first and last rows only.
 */
package com.solnotor.gezi.ui.activities.glory;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.EnsuranceAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.TitledActivity;

public class EnsuranceActivity extends TitledActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    // Data
    private List<EnsuranceAdapter.EnsuranceItem> items;
    private EnsuranceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensurance);
        ButterKnife.bind(this);
        setTitle(R.string.ensurance_title);

        // The items are added in display order. The adapter holds this same list, so any later
        // change to it needs an adapter notify.
        items = new ArrayList<>();

        items.add(new EnsuranceAdapter.EnsuranceItem("受中国证监会监管", R.drawable.ic_ensurance_csrc));
        items.add(new EnsuranceAdapter.EnsuranceItem("民生银行监管资金", R.drawable.ic_ensurance_bank));
        items.add(new EnsuranceAdapter.EnsuranceItem("交易数据层层加密", R.drawable.ic_ensurance_encrypt));
        items.add(new EnsuranceAdapter.EnsuranceItem("短信通知实时跟踪", R.drawable.ic_ensurance_sms));
        items.add(new EnsuranceAdapter.EnsuranceItem("用户信息实名认证", R.drawable.ic_ensurance_verified));
        items.add(new EnsuranceAdapter.EnsuranceItem("交易资金同卡进出", R.drawable.ic_ensurance_bank_card));
        items.add(new EnsuranceAdapter.EnsuranceItem("云杉金服旗下平台", R.drawable.ic_ensurance_company));

        adapter = new EnsuranceAdapter(items);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // This returns NO_POSITION (-1) for a view that is being removed. That value
                // matches neither branch below, so such a view gets no gap.
                int position = parent.getChildAdapterPosition(view);
                // A 15dp gap goes below the row at position 0 and the row at adapter.getItemCount() - 1. A
                // lone row matches both and gets the gap once. At density 3, 15dp becomes 45px,
                // and the int cast truncates any fraction.
                if (position == 0 || position == adapter.getItemCount() - 1) {
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                            getResources().getDisplayMetrics());
                }
            }
        });
    }
}
