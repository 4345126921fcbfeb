/*
 * Lists custom widgets that can be previewed and, when one is tapped, opens a
 * WidgetPreviewFragment for it in fragment_container. Each list entry is a RowWidgetItem that
 * carries the widget's class name and a WidgetFactory that builds a configured instance.
 * onItemClick resolves the class, hands the factory to the fragment and pushes the fragment on the
 * back stack. backStackDepth counts the pushed previews. onKeyDown pops one preview per back press
 * while any are added, and restores the transparent container background when the last one closes.
 */
package com.solnotor.gezi.ui.activities.debug;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mitato.lib_core.widget.RowInputView;
import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.DebugAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugListActivity;
import unnamed.WidgetPreviewFragment;

public class CustomWidgetDebugActivity extends DebugListActivity {
    /**
     * Builds a preview widget on demand; the preview fragment receives it through setFactory.
     */
    public interface WidgetFactory<T>{
        T create();
    }
    FrameLayout container;
    private int backStackDepth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = (FrameLayout) findViewById(R.id.fragment_container);
    }

    @Override
    public List<DebugAdapter.DebugItem> loadItems() {
        List<DebugAdapter.DebugItem> items = new ArrayList<>();
        items.add(new RowWidgetItem<>(RowInputView.class, new WidgetFactory<RowInputView>() {
            @Override
            public RowInputView create() {
                return buildRowInputView();
            }

            public RowInputView buildRowInputView(){
                RowInputView rowInputView = new RowInputView(CustomWidgetDebugActivity.this);
                rowInputView.setBlockCount(6);
                rowInputView.setHorizonGap(30);
                rowInputView.setVerticalGap(30);
                rowInputView.setTextSize(18);
                rowInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                rowInputView.setInputFilter(new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = 0; i < source.length(); i++) {
                            if (!Character.isDigit(source.charAt(i))) {
                                return "";
                            }
                        }

                        return null;
                    }
                });
                return rowInputView;
            }
        }));
        return items;
    }

    @Override
    public void onItemClick(DebugAdapter.DebugItem item) {
        if (item.extra != null) {
            try {
                // item.extra holds the name that RowWidgetItem passes as cls.getName(), so
                // Class.forName can resolve it; a name that cannot be found is only printed and
                // nothing opens.
                Class cls = Class.forName(item.extra);
                if (cls != null) {
                    WidgetPreviewFragment f = WidgetPreviewFragment.newInstance(cls);
                    // The cast assumes that every item with a non-null extra is a RowWidgetItem.
                    f.setFactory(((RowWidgetItem) item).factory);
                    // The current depth is appended to the back-stack name before the counter is
                    // raised, so two previews of the same widget get distinct entries ending in 0
                    // and 1.
                    getFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, f,f.getClass().getName())
                            .addToBackStack(f.getClass().getName()+(backStackDepth++))
                            .commit();
                    // The container stays white while a preview is shown; onKeyDown resets it.
                    container.setBackgroundColor(Color.WHITE);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getAddedFragments();
        if (keyCode == KeyEvent.KEYCODE_BACK && fragments != null){
            if (fragments.size() > 0) {
                // With one fragment left, this pop removes the last preview, so the background is
                // set back to transparent.
                if (fragments.size() == 1){
                    container.setBackgroundColor(Color.TRANSPARENT);
                }
                getFragmentManager().popBackStack();
                backStackDepth--;
                // The press is consumed only while the decremented depth stays at or above zero;
                // otherwise the default key handling runs as well.
                if (backStackDepth >= 0){
                    return  true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    static class RowWidgetItem<T extends View> extends DebugAdapter.DebugItem{
        WidgetFactory<T> factory;
        public RowWidgetItem(Class<T> cls, WidgetFactory<T> factory) {
            // The simple class name becomes the title, and the full class name is passed as the
            // last argument, which onItemClick later reads back from extra.
            super(0, cls.getSimpleName(), "", 5, cls.getName());
            this.factory = factory;
        }
    }
}
