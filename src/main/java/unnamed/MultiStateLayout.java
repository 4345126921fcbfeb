/*
 * Holds one registered view per integer state and shows at most one of them as its child.
 * switchState detaches the current state's view and attaches the new one. Views registered with
 * addStateView are not added as children until their state is switched to.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MultiStateLayout extends FrameLayout {
    public SparseArray<View> stateViews = new SparseArray<>();
    /**
     * Starts at 0, so switchState(0) on a new layout returns false without showing the view
     * registered for state 0; that view appears only after switching away and back.
     */
    private int currentState;

    public MultiStateLayout(Context context) {
        this(context, null);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean addStateView(int state, View view) {
        // A null view, or a state that already has a view, is rejected with false; registrations
        // are never replaced.
        if (view == null || stateViews.get(state) != null) {
            return false;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params that FrameLayout does not accept are replaced with match-parent defaults.
        if (lp == null || !checkLayoutParams(lp)) {
            view.setLayoutParams(generateDefaultLayoutParams());
        }
        stateViews.put(state, view);
        return true;
    }

    public boolean switchState(int newState) {
        if (newState == currentState) {
            return false;
        }

        View oldView = stateViews.get(currentState);
        View newView = stateViews.get(newState);

        // The state changes even when no view is registered for it, which leaves the layout empty
        // and returns false.
        currentState = newState;

        if (oldView != null && oldView.getParent() != null) {
            removeView(oldView);
        }

        if (newView != null) {
            addView(newView);
            return true;
        }
        return false;
    }

    public View getCurrentStateView() {
        return stateViews.get(currentState);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
