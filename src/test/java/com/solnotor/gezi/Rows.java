/*
 * Reads and taps the rows of a screen's RecyclerView for the tests. Each row is one string of its
 * shown texts joined by |.
 */
package com.solnotor.gezi;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/** The rows of a screen's list as the user reads and taps them (test helper). */
final class Rows {

    /** Each row of the activity's list (all laid out, as scrolling shows them): its shown texts joined by "|". */
    static List<String> of(Activity activity) {
        return AppTest.rows(activity.findViewById(R.id.recycler_view));
    }

    /** Taps the row that shows the text first. */
    static void tap(Activity activity, String first) {
        List<String> rows = of(activity);
        for (int i = 0; i < rows.size(); i++) {
            // Adding | to both sides matches whole first texts only, so tapping 清除 would not hit
            // the row 清除缓存.
            if ((rows.get(i) + "|").startsWith(first + "|")) {
                ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(i).performClick();
                // Work the click posted runs before the caller checks.
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError("no row " + first + " in " + rows);
    }
}
