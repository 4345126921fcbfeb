package com.solnotor.gezi.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solnotor.gezi.R;

import unnamed.ColorResolver;

/**
 * EditText with a clear icon at its right end while it has focus and text; a tap on the icon
 * empties it. Style 1 shows the text in groups of four separated by spaces, as for card numbers.
 */
public class CleanableEditText extends EditText {

    private Drawable clearIcon;
    private int style;
    private boolean formatting;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = ColorResolver.getDrawable(context, R.drawable.ic_close);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (style == 1 && !formatting) {
                    String grouped = groupByFour(s.toString());
                    if (!grouped.contentEquals(s)) {
                        formatting = true;
                        s.replace(0, s.length(), grouped);
                        formatting = false;
                    }
                }
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    private static String groupByFour(String text) {
        String plain = text.replace(" ", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(plain.charAt(i));
        }
        return builder.toString();
    }

    private boolean isClearIconShown() {
        return isFocused() && length() > 0;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], isClearIconShown() ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearIconShown() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
