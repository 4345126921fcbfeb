package com.solnotor.gezi;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a screen's list as the user reads and taps them (test helper). */
final class Rows {

    /** Each row of the activity's list (all laid out, as scrolling shows them): its shown texts joined by "|". */
    static List<String> of(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /** Taps the row that shows the text first. */
    static void tap(Activity activity, String first) {
        List<String> rows = of(activity);
        for (int i = 0; i < rows.size(); i++) {
            if ((rows.get(i) + "|").startsWith(first + "|")) {
                list(activity).getChildAt(i).performClick();
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError("no row " + first + " in " + rows);
    }

    /** The non-empty texts shown in the view, joined by "|". */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            text = text.isEmpty() ? child : child.isEmpty() ? text : text + "|" + child;
        }
        return text;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
