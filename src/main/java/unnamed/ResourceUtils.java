/*
 * Static shortcuts that resolve strings, colors, drawables and dimensions against the application
 * context from GeziApplicationLike, so callers need no Activity at hand.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.solnotor.gezi.GeziApplicationLike;

/**
 * 资源快捷方法合集
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return GeziApplicationLike.getAppContext().getString(resId);
    }

    /**
     * Fills the string resource's format placeholders with args, as String.format does.
     */
    public static String getFormattedString(int resId, Object... args) {
        return GeziApplicationLike.getAppContext().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ColorResolver.getColor(GeziApplicationLike.getAppContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ColorResolver.getDrawable(GeziApplicationLike.getAppContext(), resId);
    }

    /**
     * The dimension is rounded to whole pixels, and a nonzero size becomes at least one pixel.
     */
    public static int getDimensionPixelSize(int resId) {
        return GeziApplicationLike.getAppContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * Converts an unpacked complex data value holding a dimension to its final floating
     * point value. The two parameters <var>unit</var> and <var>value</var>
     * are as in {@link TypedValue#TYPE_DIMENSION}.
     *
     * @param unit The unit to convert from.
     * @param value The value to apply the unit to.
     *
     * @return Returns the complex data converted to a float value.
     */
    public static float toPixels(int unit, int value) {
        return TypedValue.applyDimension(
                unit, value, GeziApplicationLike.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * The float is cast, which truncates toward zero: 3 dp at density 1.5 is 4.5 and returns 4,
     * not 5.
     */
    public static int toPixelsInt(int unit, int value) {
        return (int)toPixels(unit, value);
    }
}
