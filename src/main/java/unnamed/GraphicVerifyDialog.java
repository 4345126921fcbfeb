/*
 * A verification dialog with an image, an input field and two buttons. A Builder collects texts or
 * resource ids, an image URL and a VerifyCallback, and create builds the views at once. When the
 * dialog shows, it loads the image with a fresh timestamp query, focuses the input and raises the
 * keyboard; tapping the image reloads it. Both buttons report to the callback, and the dialog
 * stays open only when the callback returns true.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;

public class GraphicVerifyDialog extends Dialog implements DialogInterface {

    /**
     * Fields are package-visible and set directly. For each text, a nonzero resource id wins over
     * the CharSequence.
     */
    public static class Builder {

        String imageUrl;

        CharSequence titleText;
        CharSequence hintText;
        CharSequence leftText;
        CharSequence rightText;

        int titleResId;
        int hintResId;
        int leftResId;
        int rightResId;

        VerifyCallback callback;

        public GraphicVerifyDialog create(Activity activity) {
            return new GraphicVerifyDialog(activity, this);
        }
    }

    /**
     * which is 1 for the left button with a null code, and 2 for the right button with the trimmed
     * input.
     */
    public interface VerifyCallback {
        boolean onVerify(int which, String code);
    }

    private TextView titleView;
    private ImageView imageView;
    private EditText inputView;
    private TextView leftButton;
    private TextView rightButton;

    private String imageUrl;
    private VerifyCallback callback;

    private CharSequence titleText;
    private CharSequence hintText;
    private CharSequence leftText;
    private CharSequence rightText;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left:
                    // With no callback, the left button does nothing, not even dismiss.
                    if (callback != null && !callback.onVerify(1, null)) {
                        dismiss();
                    }

                    break;

                case R.id.dialog_right:
                    if (callback != null) {
                        Editable editable = getInputText().getText();
                        String code = editable.toString();
                        // The field is cleared before the callback runs, so a dialog kept open
                        // always waits for fresh input.
                        editable.clear();

                        if (!callback.onVerify(2, code == null ? null : code.trim())) {
                            dismiss();
                        }
                    }

                    break;

                case R.id.dialog_image:
                    refreshImage();

                    break;
            }
        }
    };

    public GraphicVerifyDialog(Activity activity, Builder builder) {
        this(activity, R.style.GZDialog);

        init(builder);
    }

    private GraphicVerifyDialog(Context context, int theme) {
        super(context, theme);
    }

    private void init(Builder builder) {
        Context context = getContext();

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_graphic_verification, null);

        titleView = (TextView) root.findViewById(R.id.dialog_title);
        imageView = (ImageView) root.findViewById(R.id.dialog_image);
        inputView = (EditText) root.findViewById(R.id.dialog_input);
        leftButton = (TextView) root.findViewById(R.id.dialog_left);
        rightButton = (TextView) root.findViewById(R.id.dialog_right);

        imageView.setOnClickListener(clickListener);

        Resources resources = context.getResources();

        // A resource id of 0 means unset, so the builder's text is used; any other id replaces it
        // with the string resource.
        titleText = builder.titleResId == 0 ? builder.titleText : resources.getString(builder.titleResId);
        setTitleText(titleText);

        hintText = builder.hintResId == 0 ? builder.hintText : resources.getString(builder.hintResId);
        setHintText(hintText);

        // setLeftText and setRightText also attach the click listener, so both buttons work even
        // when their text is null and the layout text shows.
        leftText = builder.leftResId == 0 ? builder.leftText : resources.getString(builder.leftResId);
        setLeftText(leftText);

        rightText = builder.rightResId == 0 ? builder.rightText : resources.getString(builder.rightResId);
        setRightText(rightText);

        callback = builder.callback;

        setContentView(root);

        // Stored only: refreshImage does nothing until the dialog is showing.
        imageUrl = builder.imageUrl;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // Width is 77% of the screen width, truncated, so 1080 px gives 831 px; the height wraps
        // the content.
        getWindow().setLayout((int) (0.77f * metrics.widthPixels), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        // super.show must come first because refreshImage loads only while isShowing is true.
        super.show();
        refreshImage();

        inputView.requestFocus();
        // The keyboard request is posted so it runs on a later loop pass, after the window is
        // attached and the input holds focus.
        inputView.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void dismiss() {
        // Repeated dismiss calls, such as one from a callback and one from a button, do nothing
        // once the dialog is gone.
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * While the dialog is hidden, the new URL is only stored and loads on the next show.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
        refreshImage();
    }

    public EditText getInputText() {
        return inputView;
    }

    public void refreshImage() {
        if (isShowing() && !TextUtils.isEmpty(imageUrl)) {
            // the timestamp parameter bypasses cached captcha images
            String url = imageUrl + "?cache=" + System.currentTimeMillis();
            GSLog.info("refresh image url is " + url);
            GlideImageLoader.getInstance().display(imageView, url);

            // Each new image clears the typed code, since that code belonged to the previous
            // image.
            getInputText().getText().clear();
        }
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    private void setTitleText(CharSequence title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    private void setHintText(CharSequence hint) {
        if (hint != null) {
            inputView.setHint(hint);
        }
    }

    private void setLeftText(CharSequence left) {
        if (left != null) {
            leftButton.setText(left);
        }

        leftButton.setOnClickListener(clickListener);
    }

    private void setRightText(CharSequence right) {
        if (right != null) {
            rightButton.setText(right);
        }

        rightButton.setOnClickListener(clickListener);
    }
}
