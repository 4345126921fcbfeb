/*
 * Formats amount strings for display. A single shared instance decides whether amounts are shown
 * or masked; its flag is read from the "assets_toggle" preference, defaulting to true, when the
 * instance is first built, and changes only through setShowAmounts. styleAmount picks one of three
 * shared color spans by inspecting the text, and bindWebRequest makes a view open a web page when
 * tapped.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.solnotor.gezi.bean.WebRequest;

public class AmountFormatter {
    private static final ForegroundColorSpan zeroSpan = new ForegroundColorSpan(0xFF5F5F68);
    private static final ForegroundColorSpan defaultSpan = new ForegroundColorSpan(0xFFF24848);
    private static final ForegroundColorSpan negativeSpan = new ForegroundColorSpan(0xFF42AE2D);
    private static AmountFormatter instance;
    private boolean showAmounts;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build one instance, and the
     * preference is read only at that point.
     */
    public static AmountFormatter getInstance() {
        synchronized (AmountFormatter.class) {
            if (instance == null) {
                instance = new AmountFormatter();
            }
        }
        return instance;
    }

    public void setShowAmounts(boolean showAmounts) {
        this.showAmounts = showAmounts;
    }

    public boolean isShowAmounts() {
        return showAmounts;
    }

    private AmountFormatter() {
        showAmounts = AppPrefs.getPrefs().getBoolean("assets_toggle", true);
    }

    public void setMaskedText(TextView textView, String text) {
        if (showAmounts) {
            textView.setText(text);
        } else {
            textView.setText(maskValue(text));
        }
    }

    /**
     * Any non-empty text becomes the same four-asterisk mask, so the length of the real amount is
     * hidden; null or empty text gives "-".
     */
    public String maskValue(String text) {
        return !TextUtils.isEmpty(text) && text.length() != 0 ? "****" : "-";
    }

    /**
     * Null and the literal string "null" both become "--"; anything else, including an empty
     * string, is returned unchanged.
     */
    public String formatOrDash(String text) {
        return text != null && !text.equals("null") ? text : "--";
    }

    /**
     * A null view is skipped; the request is captured by the listener and read only when the view
     * is tapped.
     */
    public void bindWebRequest(View view, final WebRequest request) {
        if (view != null) {
            view.setContentDescription(request.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openWebPage(request);
                }
            });
        }
    }

    /**
     * Checks run in order. Null, empty or "--" becomes "--" with zeroSpan, and "0.00" also gets
     * zeroSpan. Any text containing a minus sign, such as "-12.50", gets negativeSpan; everything
     * else, such as "12.50", keeps defaultSpan.
     */
    public CharSequence styleAmount(String text) {
        ForegroundColorSpan span = defaultSpan;
        if (TextUtils.isEmpty(text) || text.equals("--")) {
            text = "--";
            span = zeroSpan;
        } else if (text.equalsIgnoreCase("0.00")) {
            span = zeroSpan;
        } else if (text.contains("-")) {
            span = negativeSpan;
        }

        Spannable spannable = SpannableStringBuilder.valueOf(text);
        // The span covers the whole text.
        spannable.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
