/*
 * Copies a view's four margins into a Rect that the caller owns, so one Rect can be reused across
 * calls.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads a view's layout margins.
 */
public class MarginHelper {

    /**
     * Fills out with the view's margins, or zeros when its layout params carry none.
     */
    public void getMargins(Rect out, View view) {
        // getLayoutParams is null for a view not yet added to a parent; null fails the instanceof
        // test, so that view also gives zeros.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            out.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            out.set(0, 0, 0, 0);
        }
    }
}
