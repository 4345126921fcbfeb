/*
 * Fragment that previews one custom view. onCreateView asks the factory for a widget and places
 * it, with the stored layout params, inside a new FrameLayout. Callers create it through
 * newInstance and must call setFactory before the view is created.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnotor.gezi.ui.activities.debug.CustomWidgetDebugActivity;

public class WidgetPreviewFragment extends Fragment {

    private Class<? extends View> viewClass;
    private CustomWidgetDebugActivity.WidgetFactory<View> factory;
    private ViewGroup.LayoutParams layoutParams;

    public static WidgetPreviewFragment newInstance(Class<? extends View> viewClass) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default placement: the widget's own size, centered horizontally at the top, 40 px below
        // the top edge.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.topMargin = 40;
        return newInstance(viewClass, lp);
    }

    public static WidgetPreviewFragment newInstance(Class<? extends View> viewClass, FrameLayout.LayoutParams lp) {
        WidgetPreviewFragment fragment = new WidgetPreviewFragment();
        fragment.viewClass = viewClass;
        fragment.layoutParams = lp;
        // The factory and layout params cannot be saved, so the fragment is kept across
        // configuration changes instead of being re-created without them.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setFactory(CustomWidgetDebugActivity.WidgetFactory<View> factory) {
        this.factory = factory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // A null factory throws here; a null widget leaves the root empty.
        View child = factory.create();
        if (child != null) {
            // The same params object is reused each time the view is recreated.
            child.setLayoutParams(layoutParams);
            root.addView(child);
        }
        // Makes the root clickable so touches do not fall through to views below.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return root;
    }
}
