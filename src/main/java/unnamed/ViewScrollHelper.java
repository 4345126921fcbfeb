/*
 * Turns off the over-scroll glow and both fading edges on a view, only on API levels above FROYO.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class ViewScrollHelper {
    public static void disableEdgeEffects(View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);

            view.setHorizontalFadingEdgeEnabled(false);
            view.setVerticalFadingEdgeEnabled(false);
        }
    }
}
