/*
 * Static wrappers over ContextCompat, so callers get colours, state lists, drawables and
 * permission checks the same way on every API level the support library covers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours, drawables and permission state read through a context.
 */
public class ColorResolver {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Returns the same as getColor and does no theme attribute lookup, so resId must name a colour
     * resource, not an attribute.
     */
    public static int resolveColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static Drawable resolveDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as an int, not a boolean;
     * PermissionChecker.hasPermission does the comparison.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
