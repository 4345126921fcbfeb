/*
 * Fetches the banks supported for card binding and lists them in a RecyclerView. onCreate wires
 * the layout, exit button, adapter and divider, then starts the request. The adapter is built over
 * the banks list, so onBanksLoaded refills that same list in place and notifies the adapter rather
 * than replacing it. The loading bar is visible while the request runs and is hidden on completion
 * or error, and errors are shown through ErrorHandler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.BankListDialogAdapter;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.api.service.DicService;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的银行卡列表
 */
public class BankListDialog extends Dialog {

    private RecyclerView bankRecyclerView;
    private List<Bank> banks;
    private BankListDialogAdapter adapter;
    private View loadingBar;
    private Button exitButton;

    public BankListDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank_list);
        bankRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingBar = findViewById(R.id.loading_bar);
        exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter is built over this list instance; onBanksLoaded clears and refills it
        // instead of creating a new list.
        banks = new ArrayList<>();
        adapter = new BankListDialogAdapter(banks);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bankRecyclerView.setAdapter(adapter);
        bankRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                .setOrientation(LinearLayoutManager.VERTICAL)
                .setSpacingResAll(R.dimen.d_12)
                .setColorRes(R.color.t_color_7)
                .build());

        loadBankList();
    }

    private void loadBankList() {
        // The loading bar stays visible until the request completes or fails.
        loadingBar.setVisibility(View.VISIBLE);
        // onNext passes each response to onBanksLoaded, while onCompleted and onError both hide
        // the loading bar, so it disappears on either outcome.
        RetrofitClient.createServiceWithResult(DicService.class)
                .rxGetBank("BINDBANKCARD")
                .subscribe(new ResponseSubscriber<ApiResponse<List<Bank>>>() {
                    @Override
                    public void onNext(ApiResponse<List<Bank>> response) {
                        onBanksLoaded(response);
                    }

                    @Override
                    public void onCompleted() {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingBar.setVisibility(View.GONE);
                        ErrorHandler.showError(e, "获取银行列表失败");
                        e.printStackTrace();
                    }
                });
    }

    // Lists the banks ordered by their sort order, dropping duplicates
    private void onBanksLoaded(ApiResponse<List<Bank>> response) {
        // A null response, null data or an empty list leaves the current list and adapter
        // untouched.
        if (response != null && response.data != null && response.data.size() > 0) {
            // Keyed by displayNum, so a later bank with the same displayNum replaces an earlier
            // one.
            SparseArray<Bank> bankSparseArray = new SparseArray<>();
            int minKey = Integer.MAX_VALUE, maxKey = Integer.MIN_VALUE, size = response.data.size();
            for (int i = 0; i < size; i++) {
                Bank bank = response.data.get(i);
                bankSparseArray.put(bank.displayNum, bank);
                if (bank.displayNum < minKey) {
                    minKey = bank.displayNum;
                }
                if (bank.displayNum > maxKey) {
                    maxKey = bank.displayNum;
                }
            }
            if (minKey == Integer.MIN_VALUE) {
                minKey = 0;
            }
            if (maxKey == Integer.MAX_VALUE) {
                maxKey = minKey;
            }
            banks.clear();
            // Visiting every integer from minKey to maxKey yields the banks in ascending
            // displayNum order, and the loop runs once per integer in that span, not once per
            // bank. Example: displayNum values 5, 2, 9, 5 keep keys 2, 5 and 9, with the second
            // bank numbered 5 winning; the loop visits 2 through 9 and skips the five empty keys.
            for (int i = minKey; i <= maxKey; i++) {
                Bank bank = bankSparseArray.get(i);
                if (bank != null) {
                    banks.add(bank);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
