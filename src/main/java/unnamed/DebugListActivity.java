/*
 * Base screen that lists debug entries from a subclass's loadItems in a RecyclerView with
 * one-pixel dividers. It acts on taps: an entry with a non-empty extra starts an activity for that
 * intent action, and otherwise the entry's own listener runs.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.DebugAdapter;

import java.util.List;

public abstract class DebugListActivity extends LoadingBarActivity implements DebugAdapter.ItemClickListener {

    public DebugAdapter adapter;
    private RecyclerView recyclerView;
    private List<DebugAdapter.DebugItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        items = loadItems();
        adapter = new DebugAdapter(this, items);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new ListDividerDecoration.Builder(this)
                .color(ColorResolver.getColor(this, R.color.t_color_4))
                .size(1).build());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DebugAdapter.DebugItem item) {
        if (item.extra != null) {
            // An empty extra does nothing, and the listener is not tried while extra is non-null.
            if (item.extra.length() > 0) {
                startActivity(new Intent(item.extra));
            }
        } else if (item.listener != null) {
            item.listener.onItemClick(item);
        }
    }

    public void refresh() {
        // The adapter holds this same list, so refresh edits it in place; loadItems must return a
        // mutable list, and onCreate must have run first.
        items.clear();
        items.addAll(loadItems());
        adapter.notifyDataSetChanged();
    }

    protected abstract List<DebugAdapter.DebugItem> loadItems();
}
