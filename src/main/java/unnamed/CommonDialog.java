/*
 * Builds a simple alert dialog with an optional title, an optional message and up to two buttons,
 * configured through a Builder. The constructor stores the builder before calling setupViews.
 * setupViews inflates the layout, takes each text from its resource id when that id is non-zero
 * and otherwise from the literal, and hides any part whose text is null. Button clicks go to the
 * Builder's ButtonClickListener, which decides whether the dialog closes, and Builder.show makes
 * the dialog non-cancelable by back press or outside touch. onCreate then sizes the window to a
 * fraction of the screen width.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnotor.gezi.R;

/**
 * 一个最基本的Dialog封装,主要用于显示类似系统的Dialog
 */
public class CommonDialog extends Dialog implements DialogInterface {

    TextView titleView, messageView, leftButton, rightButton;
    private Builder builder;

    public CommonDialog(Activity context, Builder builder) {
        this(context, R.style.GZDialog);
        // Must be set before setupViews, which reads every text and the listener from it.
        this.builder = builder;
        setupViews();
    }

    private CommonDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View container = inflater.inflate(R.layout.dialog_container, null);
        titleView = (TextView) container.findViewById(R.id.dialog_title);
        messageView = (TextView) container.findViewById(R.id.dialog_msg);
        leftButton = (TextView) container.findViewById(R.id.left);
        rightButton = (TextView) container.findViewById(R.id.right);

        Resources r = getContext().getResources();
        // A resource id of 0 means unset, so the literal is used instead; a null literal hides the
        // matching view.
        setTitleText(builder.titleResId == 0 ? builder.title: r.getString(builder.titleResId));
        setMessage(builder.messageResId == 0 ? builder.message : r.getString(builder.messageResId));
        setLeftButton(builder.leftButtonResId == 0 ? builder.leftButtonText : r.getString(builder.leftButtonResId));
        setRightButton(builder.rightButtonResId == 0 ? builder.rightButtonText : r.getString(builder.rightButtonResId));

        setContentView(container);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The width is 77% of the screen width and the height wraps the content. Example: a 1080
        // px wide screen gives (int) 831.6, which is 831 px.
        getWindow().setLayout((int) (screenWidth * 0.77f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setTitleText(CharSequence title) {
        // showViews runs first, then setVisibleIfNotNull sets the final state, so a null title
        // leaves the view gone.
        showViews(titleView);
        setVisibleIfNotNull(titleView, title);
        if (title != null) {
            titleView.setText(title);
        }
    }

    private void setMessage(CharSequence message) {
        showViews(messageView);
        setVisibleIfNotNull(messageView, message);
        if (message != null) {
            messageView.setText(message);
        }
    }

    private void setLeftButton(final CharSequence text) {
        // With no left text, the left button is hidden and the right one takes the single-button
        // background; setRightButton handles the mirror case. If both texts are null, both buttons
        // are hidden.
        if (text == null) {
            hideViews(leftButton);
            if (rightButton != null) {
                rightButton.setBackgroundResource(R.drawable.bg_dialog_single_button);
            }
        } else {
            showViews(leftButton);
            leftButton.setText(text);
        }

        // The listener is attached even when the button is hidden. With no ButtonClickListener, a
        // click does nothing and the dialog stays open.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.clickListener != null) {
                    // which is 1 for this button. Returning true keeps the dialog open so the
                    // listener can dismiss it later.
                    if (builder.clickListener.handleClick(1, String.valueOf(text))) {
                        //Will be dismissed manually
                        return;
                    }
                    dismiss();
                }
            }
        });
    }

    private void setRightButton(final CharSequence text) {
        if (text == null) {
            hideViews(rightButton);
            if (leftButton != null) {
                leftButton.setBackgroundResource(R.drawable.bg_dialog_single_button);
            }
        } else {
            showViews(rightButton);
            rightButton.setText(text);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.clickListener != null) {
                    // which is 2 for the right button; the dismiss rule is the same as for the
                    // left one.
                    if (builder.clickListener.handleClick(2, String.valueOf(text))) {
                        //Will be dismissed manually
                        return;
                    }
                    dismiss();
                }
            }
        });
    }

    private void setVisibleIfNotNull(View view, Object value) {
        if (value == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Guarded by isShowing, so a second call does nothing, for example when a listener
        // dismisses the dialog and then returns false.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public static class Builder {
        /**
         * A resource id of 0 counts as unset and makes setupViews fall back to the matching
         * CharSequence.
         */
        int titleResId, messageResId, leftButtonResId, rightButtonResId;
        CharSequence title, message, leftButtonText, rightButtonText;
        ButtonClickListener clickListener;

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public Builder setClickListener(ButtonClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Builds and shows a new dialog on each call. Back press and outside touches do not close
         * it, so only the button handlers can.
         */
        public void show(Activity activity) {
            CommonDialog dialog = new CommonDialog(activity, this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public interface ButtonClickListener {
        /**
         * @param which 1 for leftButton, 2 for rightButton
         * @param text The button's text
         * @return whether the dialog will be dismissed manually
         */
        boolean handleClick(int which, String text);
    }

}
