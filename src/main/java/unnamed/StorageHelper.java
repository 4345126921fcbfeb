/*
 * Returns folders under the app's own storage areas, falling back or creating folders so callers
 * get a File back.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Folders the app keeps its own files in.
 */
public class StorageHelper {

    /**
     * The app's folder on external storage, or its internal files folder when external storage is
     * not available.
     */
    public static File getStorageDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not mounted.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * A sub folder of the app's cache folder, created when missing.
     */
    public static File getCacheDir(Context context, String subDir) {
        File dir = new File(context.getCacheDir(), subDir);
        // The result of mkdirs is ignored; it is false when the folder already exists, and a
        // failure is not reported here.
        dir.mkdirs();
        return dir;
    }
}
