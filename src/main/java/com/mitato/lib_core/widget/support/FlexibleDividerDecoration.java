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
 * Base of the list dividers: a subclass places each item's divider (a) and the space it reserves
 * (b); this class draws the dividers as lines in the builder's colour and size.
 * Members keep the short names the subclass (unnamed.ListDividerDecoration) uses.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint a(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int a(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable a(int position, RecyclerView parent);
    }

    // divider type
    protected DividerType a_3 = DividerType.PAINT;
    // true: the divider lies inside the item, so no space is reserved for it
    protected boolean h;
    // paint of each divider
    protected PaintProvider c;
    // size and drawable of each divider, for builders that give these instead of a paint
    protected SizeProvider f;
    protected DrawableProvider e;

    protected FlexibleDividerDecoration(a builder) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.color);
        paint.setStrokeWidth(builder.size);
        c = new PaintProvider() {
            @Override
            public Paint a(int position, RecyclerView parent) {
                return paint;
            }
        };
    }

    // Computes the divider bounds for the given child
    protected abstract Rect a(int position, RecyclerView parent, View child);

    // Sets the item offsets reserved for the divider
    protected abstract void b(Rect outRect, int position, RecyclerView parent);

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = a(position, parent, child);
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, c.a(position, parent));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        b(outRect, parent.getChildAdapterPosition(view), parent);
    }

    /**
     * Builder of a divider decoration; T is the subclass's builder, returned by every setter.
     */
    @SuppressWarnings("unchecked")
    public static abstract class a<T extends a<T>> {
        // resources, for the setters taking resource ids
        protected final Resources a;
        private Integer color;
        private int size = 1;

        public a(Context context) {
            this.a = context.getResources();
        }

        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        public T setProvider(int color) {
            return color(color);
        }

        public T setColorRes(int colorId) {
            return color(a.getColor(colorId));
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
        protected void a() {
            if (color == null) {
                throw new IllegalArgumentException("divider colour not set");
            }
        }
    }
}
