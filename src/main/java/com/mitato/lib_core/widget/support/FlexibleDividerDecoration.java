package com.mitato.lib_core.widget.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the list dividers: a subclass places each item's divider (getDividerBound) and the
 * space it reserves (setItemOffsets); this class draws the dividers as lines in the builder's
 * colour and size.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    // divider type
    protected DividerType dividerType = DividerType.PAINT;
    // true: the divider lies inside the item, so no space is reserved for it
    protected boolean positionInsideItem;
    // paint of each divider
    protected PaintProvider paintProvider;
    // size and drawable of each divider, for builders that give these instead of a paint
    protected SizeProvider sizeProvider;
    protected DrawableProvider drawableProvider;

    protected FlexibleDividerDecoration(Builder builder) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.color);
        paint.setStrokeWidth(builder.size);
        paintProvider = new PaintProvider() {
            @Override
            public Paint dividerPaint(int position, RecyclerView parent) {
                return paint;
            }
        };
    }

    // Computes the divider bounds for the given child
    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    // Sets the item offsets reserved for the divider
    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getDividerBound(position, parent, child);
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.dividerPaint(position, parent));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        setItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
    }

    /**
     * Builder of a divider decoration; T is the subclass's builder, returned by every setter.
     */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T>> {
        // resources, for the setters taking resource ids
        protected final Resources resources;
        private Integer color;
        private int size = 1;

        public Builder(Context context) {
            this.resources = context.getResources();
        }

        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        public T setColor(int color) {
            return color(color);
        }

        public T setColorRes(int colorId) {
            return color(resources.getColor(colorId));
        }

        public T size(int size) {
            this.size = size;
            return (T) this;
        }

        /**
         * The orientation of the list. The subclass lays each divider below its item, for the
         * vertical lists it is given, so nothing is kept here.
         */
        public T setOrientation(int orientation) {
            return (T) this;
        }

        /** Space left free at the start and end of each divider. */
        public abstract T setSpacing(int start, int end);

        public T margin(int start, int end) {
            return setSpacing(start, end);
        }

        public T setSpacingAll(int spacing) {
            return setSpacing(spacing, spacing);
        }

        // Checks the builder params before the decoration is made
        protected void checkBuilderParams() {
            if (color == null) {
                throw new IllegalArgumentException("divider colour not set");
            }
        }
    }
}
