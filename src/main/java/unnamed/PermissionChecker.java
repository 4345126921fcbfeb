/*
 * Wraps ContextCompat and ActivityCompat so permission checks and requests go through one place,
 * and adds a check that can also request in the same call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions. A request's result arrives in the activity's
 * onRequestPermissionsResult.
 */
public class PermissionChecker {

    /**
     * Request code of the requests made by hasPermission; MainActivity queues its permission-gated
     * work under it.
     */
    public static final int REQUEST_CODE = 129;

    public static boolean hasPermission(Context context, String permission) {
        // True only when the check returns exactly PERMISSION_GRANTED.
        return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With request set, a missing permission is requested from the activity.
     */
    public static boolean hasPermission(Context context, String permission, boolean request, Activity activity) {
        boolean granted = hasPermission(context, permission);
        // activity is used only on this branch, so it may be null when request is false.
        if (!granted && request) {
            // The request is asynchronous: the false returned below stands even if the user grants
            // the permission later, so the caller must resume its work from
            // onRequestPermissionsResult under REQUEST_CODE.
            requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
        return granted;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
