/*
 * Draws a fixed number of cells in a row or column and fills them one character at a time from the
 * soft keyboard, showing either a mask glyph or the typed character. Keyboard input arrives
 * through RowInputConnection, whose commitText, sendKeyEvent and deleteSurroundingText call
 * appendText and deleteText. Those two update the characters array and inputLength, notify the
 * OnInputListener and invalidate. onMeasure sizes each cell from the 'H' glyph plus gaps and fills
 * cellRects, which onDraw and drawCharacter read, so drawing relies on a measure pass after any
 * change to blockCount or direction. Touching the view focuses it and shows the keyboard, and
 * losing focus hides it.
 */
package com.mitato.lib_core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenmero.lib_core.GSLog;

import java.util.Arrays;

import unnamed.R;
import unnamed.RoundRectDrawable;

/**
 * 一行文本输入框
 */
public class RowInputView extends View {

    /**
     * appendText passes the new length after appending as start, and deleteText passes the removed
     * characters and the new, shorter length; onComplete follows onTextAppended when the last cell
     * is filled.
     */
    public interface OnInputListener {

        // append text for the exist text
        void onTextAppended(CharSequence text, int start);

        // delete text from the end of exist text
        void onTextRemoved(CharSequence text, int start);

        // called when all blocks are filled
        void onComplete(CharSequence text);

    }

    /**
     * The constructor turns the direction attribute into a constant through values(), so the
     * constant order must match the attribute values 0 and 1, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public enum Direction {
        HORIZONTAL(0),
        VERTICAL(1);
        int value;

        Direction(int value) {
            this.value = value;
        }
    }

    /**
     * value is both the attribute code and the index into maskChars for the masked styles, so STAR
     * shows '*' and DOT shows '●'.
     */
    public enum TransformStyle {
        ENCRYPTED_STAR(0),
        ENCRYPTED_DOT(1),
        CLEAR_TEXT(2);

        int value;

        TransformStyle(int value) {
            this.value = value;
        }
    }

    /**
     * Number of cells, which is also the capacity of characters.
     */
    private int blockCount;
    private int textSize;
    private int inputType;
    private int cornerRadius;
    private int horizonGap;
    private int verticalGap;
    private int strokeColor;
    private int contentColor;
    /**
     * Per-cell size in pixels, recomputed on every measure pass; onDraw reads blockHeight to place
     * vertical-mode separators.
     */
    private int blockHeight;
    private int blockWidth;

    /**
     * Only the first inputLength characters are drawn; cells past that point may still hold old
     * characters after a delete or clearText.
     */
    private char[] characters;
    /**
     * One rectangle per cell in view coordinates, built in onMeasure; onDraw and drawCharacter
     * index it from 0 to blockCount - 1.
     */
    private Rect[] cellRects;
    private TransformStyle transformStyle;

    /**
     * Count of filled cells, from 0 to blockCount: appendText refuses to go past blockCount and
     * deleteText refuses to go below 0.
     */
    private int inputLength = 0;

    private Paint paint;

    /**
     * Taken from paint and refreshed whenever applyTextSize changes the paint's size, because
     * drawCharacter computes its baseline from it.
     */
    private Paint.FontMetrics fontMetrics;

    private Rect charBounds;
    private Rect textBounds;

    /**
     * Reference glyph whose bounds set the base cell size in onMeasure.
     */
    private static final char[] measureChars = {'H'};
    /**
     * Indexed by TransformStyle.value; the third slot is never read, because CLEAR_TEXT draws the
     * typed character instead.
     */
    private static final char[] maskChars = {'*', '●', 0};

    private RoundRectDrawable backgroundDrawable;
    private Direction direction;
    private Rect[] cellBounds;

    private OnInputListener inputListener;
    private InputFilter inputFilter;

    /**
     * Background stroke width in pixels; the separator default is computed from this initial 4,
     * giving 2, before any attribute overrides boundWidth.
     */
    private int boundWidth = 4;
    private int separatorWidth = boundWidth / 2;

    public RowInputView(Context context) {
        this(context, null);
    }

    public RowInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads styled attributes with defaults of 6 cells, 14sp text, 5dp corners, 2dp gaps, the dot
     * mask, stroke colour 0xff0099cc and black content.
     */
    public RowInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RowInputView, defStyleAttr, 0);
        blockCount = typedArray.getInt(R.styleable.RowInputView_blockCount, 6);
        characters = new char[blockCount];
        inputType = typedArray.getInt(R.styleable.RowInputView_android_inputType, InputType.TYPE_NULL);
        textSize = typedArray.getDimensionPixelSize(R.styleable.RowInputView_android_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RowInputView_cornerRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        direction = Direction.values()[typedArray.getInt(R.styleable.RowInputView_direction, 0)];
        horizonGap = typedArray.getDimensionPixelSize(R.styleable.RowInputView_horizonGap, 0);
        verticalGap = typedArray.getDimensionPixelSize(R.styleable.RowInputView_verticalGap, 0);
        int defaultGap = typedArray.getDimensionPixelSize(R.styleable.RowInputView_gaps, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        // A gap of 0, whether the attribute is missing or set to 0, falls back to the shared gaps
        // value.
        if (horizonGap == 0) {
            horizonGap = defaultGap;
        }
        if (verticalGap == 0) {
            verticalGap = defaultGap;
        }
        transformStyle = TransformStyle.values()[typedArray.getInt(R.styleable.RowInputView_transform, TransformStyle.ENCRYPTED_DOT.value)];
        backgroundDrawable = new RoundRectDrawable(cornerRadius, true);
        backgroundDrawable.setStrokeWidth(2);

        strokeColor = typedArray.getColor(R.styleable.RowInputView_strokeColor, 0xff0099cc);
        contentColor = typedArray.getColor(R.styleable.RowInputView_contentColor, 0xff000000);

        boundWidth = typedArray.getDimensionPixelSize(R.styleable.RowInputView_boundWidth, boundWidth);

        separatorWidth = typedArray.getDimensionPixelSize(R.styleable.RowInputView_separatorWidth, separatorWidth);

        typedArray.recycle();
        backgroundDrawable = new RoundRectDrawable(cornerRadius, true);
        backgroundDrawable.setStrokeWidth(boundWidth);
        backgroundDrawable.setStrokeColor(strokeColor);

        // setBackground exists only from API 16, so older releases use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackground(backgroundDrawable);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // Metrics are captured for the attribute text size; drawCharacter uses them for the
        // baseline until applyTextSize replaces them.
        fontMetrics = paint.getFontMetrics();
        charBounds = new Rect();

        // Being focusable in touch mode lets the requestFocus in onTouchEvent succeed, so the
        // keyboard can attach.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setInputAction(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public OnInputListener getInputAction() {
        return inputListener;
    }

    public void setInputFilter(InputFilter inputFilter) {
        this.inputFilter = inputFilter;
    }

    public InputFilter getInputFilter() {
        return inputFilter;
    }

    private boolean appendText(CharSequence text) {
        if (inputFilter != null) {
            // The filter sees the incoming text against an insertion point at inputLength; a null
            // result means the text is accepted unchanged, as in the InputFilter contract.
            CharSequence sequence = inputFilter.filter(text, 0, text.length(), null, inputLength, inputLength);
            text = sequence == null ? text : sequence;
        }
        // All or nothing: with 6 cells and 4 filled, "12" fills cells 4 and 5 and completes, while
        // "123" would need 7 cells, so it is rejected whole and false is returned with nothing
        // changed.
        if (text.length() + inputLength <= blockCount) {
            for (int i = 0, length = text.length(); i < length; i++) {
                characters[inputLength++] = text.charAt(i);
            }
            // Listener calls come before invalidate. An empty commit still fires onTextAppended,
            // and fires onComplete again if every cell is already full.
            if (inputListener != null) {
                inputListener.onTextAppended(text, inputLength);
                if (inputLength == blockCount) {
                    inputListener.onComplete(getText());
                }
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * end is a count removed from the tail, not an index: with 4 filled, deleteText(1) leaves 3
     * and reports the character at index 3, while asking for more than inputLength returns false
     * and changes nothing.
     */
    private boolean deleteText(int end) {
        if (inputLength - end >= 0) {
            // Characters are not cleared, so new String(characters, inputLength, end) can still
            // read the removed ones after the count drops.
            inputLength -= end;
            invalidate();
            if (inputListener != null) {
                inputListener.onTextRemoved(new String(characters, inputLength, end), inputLength);
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the backing array with a copy of blockCount cells, without touching inputLength or
     * blockCount. Layout is redone only for a non-null array.
     */
    public void setText(char... text) {
        characters = text == null ? null : Arrays.copyOf(text, blockCount);
        if (characters != null) {
            requestLayout();
        }
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Only resets the count; old characters stay in the array, and no listener is notified.
     */
    public void clearText() {
        inputLength = 0;
        invalidate();
    }

    /**
     * Builds the string from the whole array, all blockCount characters, whatever inputLength is;
     * appendText calls it for onComplete once every cell is filled.
     */
    public CharSequence getText() {
        return new String(characters);
    }

    /**
     * onDraw reads strokeColor for the separator lines, so they take the new colour on the next
     * draw.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
        invalidate();
    }

    /**
     * Also pushes the radius into the background drawable so its rounded border matches.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (backgroundDrawable != null) {
            backgroundDrawable.setRadius(cornerRadius);
        }
        invalidate();
    }

    /**
     * Relayout is needed because onMeasure places cellRects along the direction; passing the
     * current direction does nothing.
     */
    public void setDirection(Direction direction) {
        Direction oldDir = this.direction;
        this.direction = direction;
        if (oldDir != this.direction) {
            requestLayout();
            invalidate();
        }
    }

    public void setTextSize(int textSize) {
        applyTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The paint gets the size converted to pixels in the given unit, while textSize stores the raw
     * number, and layout is requested only when that number changes; with a scaled density of 2,
     * applyTextSize(COMPLEX_UNIT_SP, 16) sets a 32-pixel paint.
     */
    public void applyTextSize(int unit, int textSize) {
        paint.setTextSize((int) TypedValue.applyDimension(unit, textSize, getContext().getResources().getDisplayMetrics()));
        fontMetrics = paint.getFontMetrics();
        if (textSize != this.textSize) {
            this.textSize = textSize;
            requestLayout();
        }
    }

    /**
     * Replacing the array discards typed characters and resets inputLength without notifying the
     * listener; onMeasure then rebuilds cellRects because their length no longer matches
     * characters.
     */
    public void setBlockCount(int blockCount) {
        if (this.blockCount != blockCount) {
            this.blockCount = blockCount;
            characters = new char[this.blockCount];
            inputLength = 0;
            requestLayout();
        }
    }

    public void setHorizonGap(int horizonGap) {
        if (this.horizonGap != horizonGap) {
            this.horizonGap = horizonGap;
            requestLayout();
        }
    }

    public void setVerticalGap(int verticalGap) {
        if (this.verticalGap != verticalGap) {
            this.verticalGap = verticalGap;
            requestLayout();
        }
    }

    /**
     * Cell size starts as the 'H' glyph bounds plus twice the gap on each axis. It is then fitted
     * to the measure spec along the direction axis and finally set to an equal share of the final
     * size, and cellRects are laid out from that share.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (blockCount > 0) {
            blockHeight = 0;
            blockWidth = 0;
            // Arrays are reallocated when their length differs from characters, which
            // setBlockCount keeps equal to blockCount.
            if (cellRects == null || cellRects.length != characters.length) {
                cellRects = new Rect[blockCount];
            }
            if (cellBounds == null || cellBounds.length != characters.length) {
                cellBounds = new Rect[blockCount];
            }
            if (textBounds == null) {
                textBounds = new Rect();
            }
            paint.getTextBounds(measureChars, 0, 1, textBounds);
            // Example: 'H' bounds of 20 by 24 with both gaps at 4 give a 28 by 32 cell.
            if (blockWidth < textBounds.width() + horizonGap * 2) {
                blockWidth = textBounds.width() + horizonGap * 2;
            }
            if (blockHeight < textBounds.height() + verticalGap * 2) {
                blockHeight = textBounds.height() + verticalGap * 2;
            }
            // For HORIZONTAL with 6 cells of 28: UNSPECIFIED gives 168, AT_MOST 150 shrinks the
            // cells to 25, and AT_MOST 200 shrinks the view to 168; EXACTLY keeps the given width.
            switch (wMode) {
                case MeasureSpec.UNSPECIFIED:
                    if (direction == Direction.HORIZONTAL) {
                        width = blockWidth * blockCount;
                    } else {
                        width = blockWidth;
                    }
                    break;
                case MeasureSpec.AT_MOST:
                    if (direction == Direction.HORIZONTAL) {
                        if (width <= blockWidth * blockCount) {
                            blockWidth = width / blockCount;
                        } else {
                            width = blockWidth * blockCount;
                        }
                    } else {
                        width = width <= blockWidth ? width : blockWidth;
                    }
                    break;
                case MeasureSpec.EXACTLY:
                    break;
            }
            // Height follows the same rules with VERTICAL as the stacking direction; a horizontal
            // row takes one cell height, capped by AT_MOST.
            switch (hMode) {
                case MeasureSpec.UNSPECIFIED:
                    if (direction == Direction.VERTICAL) {
                        height = blockHeight * blockCount;
                    } else {
                        height = blockHeight;
                    }
                    break;
                case MeasureSpec.AT_MOST:
                    if (direction == Direction.VERTICAL) {
                        if (height <= blockHeight * blockCount) {
                            blockHeight = height / blockCount;
                        } else {
                            height = blockHeight * blockCount;
                        }
                    } else {
                        height = height <= blockHeight ? height : blockHeight;
                    }
                    break;
                case MeasureSpec.EXACTLY:
                    break;
            }
            // The final share uses integer division, so an EXACTLY width of 170 over 6 cells gives
            // 28 each and leaves 2 pixels unused at the far edge; the cross axis takes the whole
            // measured size.
            switch (direction) {
                case HORIZONTAL:
                    if (blockWidth != width / blockCount) {
                        blockWidth = width / blockCount;
                    }
                    blockHeight = height;
                    break;
                case VERTICAL:
                    if (blockHeight != height / blockCount) {
                        blockHeight = height / blockCount;
                    }
                    blockWidth = width;
                    break;
            }
            Rect rect;
            // Cells sit end to end from the origin with no spacing between them; the gaps only pad
            // the glyph inside each cell.
            for (int i = 0; i < blockCount; i++) {
                rect = cellRects[i];
                if (rect == null) {
                    rect = cellRects[i] = new Rect();
                }
                if (direction == Direction.HORIZONTAL) {
                    rect.left = blockWidth * i;
                    rect.top = 0;
                } else {
                    rect.left = 0;
                    rect.top = blockHeight * i;
                }
                rect.right = rect.left + blockWidth;
                rect.bottom = rect.top + blockHeight;
            }
        } else {// collapse this view
            // With no cells, an UNSPECIFIED axis collapses to 0 and the other modes keep the
            // offered size; cellRects are left as they were.
            width = wMode == MeasureSpec.UNSPECIFIED ? 0 : width;
            height = hMode == MeasureSpec.UNSPECIFIED ? 0 : height;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view receives the whole gesture. On release it takes
        // focus and asks for the keyboard, which depends on onCheckIsTextEditor and
        // onCreateInputConnection.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                break;
        }

        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only losing focus hides the keyboard; HIDE_IMPLICIT_ONLY leaves a keyboard the user
        // opened explicitly.
        if (!gainFocus) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Separators follow every cell but the last: horizontal cells get a full-height line at
        // their right edge, and vertical cells a full-width line at blockHeight * (i + 1). Only
        // cells below inputLength get a glyph.
        for (int i = 0; i < blockCount; i++) {
            if (i < blockCount - 1) {
                paint.setColor(strokeColor);
                paint.setStrokeWidth(separatorWidth);
                if (direction == Direction.HORIZONTAL) {
                    canvas.drawLine(cellRects[i].right, 0, cellRects[i].right, getHeight(), paint);
                } else {
                    canvas.drawLine(cellRects[i].left, blockHeight * (i + 1), cellRects[i].right, blockHeight * (i + 1), paint);
                }
            }
            if (i < inputLength) {
                drawCharacter(canvas, cellRects[i], i);
            }
        }
    }

    /**
     * Centres one glyph in the given cell rectangle, using the paint's current text size and the
     * cached fontMetrics.
     */
    private void drawCharacter(Canvas canvas, Rect bound, int index) {
        int centerX = bound.left + (bound.width() >> 1);
        int centerY = bound.top + (bound.height() >> 1);
        paint.setColor(contentColor);
        // 在绘制区域中心绘制字符
        char[] charArray;
        int offset;
        // Masked styles draw the maskChars entry at transformStyle.value in every filled cell,
        // while CLEAR_TEXT draws characters[index].
        if (transformStyle != TransformStyle.CLEAR_TEXT) {
            paint.getTextBounds(maskChars, transformStyle.value, 1, charBounds);
            charArray = maskChars;
            offset = transformStyle.value;
        } else {
            paint.getTextBounds(characters, index, 1, charBounds);
            charArray = characters;
            offset = index;
        }
        // x centres the glyph's bounds width. The baseline sits (descent - ascent) / 2 - descent
        // below centre: with ascent -28 and descent 7 that is 10.5, so the span from ascent to
        // descent runs from 17.5 above to 17.5 below the centre.
        canvas.drawText(charArray, offset, 1, centerX - (charBounds.width() >> 1), centerY + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, paint);
    }

    /**
     * Returning true lets the input method treat this plain View as a text editor.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * The EditorInfo carries only inputType. Text then arrives through commitText and raw keys
     * through sendKeyEvent.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = inputType;
        return new RowInputConnection(this);
    }

    /**
     * Thin bridge from the input method to the view: the cursor stays at the end of the filled
     * cells, composing text is refused, and edits become appendText or deleteText calls.
     */
    static class RowInputConnection implements InputConnection {

        private RowInputView view;

        public RowInputConnection(RowInputView view) {
            this.view = view;
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            return "";
        }

        /**
         * Returns the whole array as text, ignoring both n and inputLength.
         */
        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            return new String(view.characters);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return null;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            return 0;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            return null;
        }

        /**
         * deleteText runs before afterLength is checked, so a request with afterLength above 0
         * still removes beforeLength characters yet returns false.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            GSLog.warn("delete for range:" + beforeLength + "-" + afterLength);
            return view.deleteText(beforeLength) && afterLength == 0;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        /**
         * Composing text is refused, so only committed text or key events reach the view.
         */
        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            GSLog.warn("composingText:" + text);
            return false;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return false;
        }

        @Override
        public boolean finishComposingText() {
            return true;
        }

        /**
         * newCursorPosition is ignored; appendText accepts or rejects the whole text.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            GSLog.warn("text received:" + text + "flag:" + newCursorPosition);
            return view.appendText(text);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        /**
         * Accepts only a collapsed cursor at or before inputLength, and moves nothing.
         */
        @Override
        public boolean setSelection(int start, int end) {
            return start <= view.inputLength && start == end;
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            GSLog.warn("action:" + editorAction);
            return false;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return false;
        }

        /**
         * Batch edits are not supported, so each edit is applied and redrawn at once.
         */
        @Override
        public boolean beginBatchEdit() {
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            return false;
        }

        /**
         * Only ACTION_UP events act. DEL removes one character, and a digit key appends its digit,
         * computed from the consecutive codes KEYCODE_0 to KEYCODE_9, so KEYCODE_7 gives "7".
         * Key-down events and all other keys return false.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            GSLog.warn("keyevent:" + event.toString());
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return view.deleteText(1);
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                return view.appendText(event.getKeyCode() - KeyEvent.KEYCODE_0 + "");
            }
            return false;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return true;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            GSLog.warn("cursorUpdate:" + cursorUpdateMode);
            return false;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public void closeConnection() {

        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return false;
        }
    }
}
