/*
 * LinearLayout that can animate its vertical scroll position: smoothScrollTo starts a Scroller run
 * and invalidates, and each redraw calls computeScroll, which applies the next offset and
 * invalidates again until the Scroller finishes.
 */
package com.solnotor.gezi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class LoginLayout extends LinearLayout {
    private Scroller scroller;

    public LoginLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    public void initScroller(Context context){
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            invalidate();
        }
    }

    public void smoothScrollTo(int destY) {
        int dy = destY - getScrollY();
        // Only Y moves; from scrollY 0 to destY 300 dy is 300, and a negative dy scrolls back up.
        scroller.startScroll(getScrollX(), getScrollY(), 0, dy);
        invalidate();
    }

}
