package com.solnotor.gezi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.MultiStateLayout;

/**
 * Shows a message with an icon for a list state, such as 0 for an empty list. State 3 is the
 * list's own content and shows nothing. The listener may fill in the message and icon each time
 * a state is shown.
 */
public class GZStateLayout extends MultiStateLayout {

    private static final int STATE_CONTENT = 3;

    public interface OnStateChangeListener {
        void onStateChange(int state, TextView textView, ImageView iconView);
    }

    /**
     * The same listener under the name some screens use.
     */
    public interface StateChangeListener extends OnStateChangeListener {
    }

    private final SparseArray<String> texts = new SparseArray<>();
    private final SparseIntArray icons = new SparseIntArray();
    private OnStateChangeListener listener;

    public GZStateLayout(Context context) {
        this(context, null);
    }

    public GZStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts on the content, so the first switch to any other state shows its view.
        switchState(STATE_CONTENT);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setStateContent(int state, String text, int iconRes) {
        texts.put(state, text);
        icons.put(state, iconRes);
    }

    public void setState(int state) {
        if (state != STATE_CONTENT && stateViews.get(state) == null) {
            addStateView(state, createStateView());
        }
        View view = stateViews.get(state);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
            textView.setText(texts.get(state));
            iconView.setImageResource(icons.get(state));
            if (listener != null) {
                listener.onStateChange(state, textView, iconView);
            }
        }
        switchState(state);
    }

    private View createStateView() {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        ImageView iconView = new ImageView(getContext());
        iconView.setId(android.R.id.icon);
        view.addView(iconView);
        TextView textView = new TextView(getContext());
        textView.setId(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        view.addView(textView);
        return view;
    }
}
