/*
 * Shows the combined size of the internal and external cache directories and the number of stored
 * preference entries, and recomputes both on every loadItems call. The cache row asks for
 * confirmation, then deletes both directories recursively and calls refresh. The preferences row
 * opens DebugSharedPreferenceActivity. The size and the deletion both go through recursive helpers
 * that walk the whole directory tree.
 */
package com.solnotor.gezi.ui.activities.debug;

import android.content.Intent;

import com.solnotor.gezi.adapter.DebugAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.CommonDialog;
import unnamed.DebugListActivity;
import unnamed.ToastUtil;

public class DebugCacheCleanActivity extends DebugListActivity {

    @Override
    public List<DebugAdapter.DebugItem> loadItems() {
        List<DebugAdapter.DebugItem> items = new ArrayList<>();
        String cacheSize = formatSize(computeCacheSize());
        items.add(new DebugAdapter.DebugItem(0,"清除全部应用缓存",cacheSize,
                1, new DebugAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DebugAdapter.DebugItem item) {
                new CommonDialog.Builder()
                        .setMessage("确定清除?")
                        .setLeftButtonText("确定")
                        .setRightButtonText("取消")
                        .setClickListener(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean handleClick(int index, String fieldText) {
                                // Only button index 1 runs the clearing; the toast and refresh
                                // happen only when clearCacheDirs reports full success.
                                if (index == 1){
                                    if(clearCacheDirs()){
                                        ToastUtil.showToastSafely("缓存已清除");
                                        refresh();
                                    }
                                }
                                return false;
                            }
                        }).show(DebugCacheCleanActivity.this);

            }
        }));
        // Counts every entry returned by getAll, whatever its value type.
        long count = AppPrefs.getPrefs().getAll().size();
        items.add(new DebugAdapter.DebugItem(0,"全部应用标记","" + count,
                5, new DebugAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DebugAdapter.DebugItem item) {
                startActivity(new Intent(DebugCacheCleanActivity.this,DebugSharedPreferenceActivity.class));
            }
        }));
        return items;
    }

    private long computeCacheSize() {
        long ret = 0;
        try {
            File cacheDir = getCacheDir();
            File externalDir = getExternalCacheDir();
            // ret is assigned only after both sums finish, so an exception in either walk leaves
            // the result at 0 rather than a partial total.
            ret = computeDirSize(cacheDir) + computeDirSize(externalDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean clearCacheDirs() {
        boolean ret = false;
        try {
            File cacheDir = getCacheDir();
            File externalDir = getExternalCacheDir();
            // && short-circuits: if the internal directory cannot be fully deleted, the external
            // one is not touched and the result is false.
            ret =  deleteRecursively(cacheDir) && deleteRecursively(externalDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Multiplies the bound by 1024 until the size no longer exceeds it, then divides by the
     * previous bound. For 5,000,000 bytes the bound grows from 1024 to 1048576 to 1073741824 with
     * idx 2, and 5000000 / 1048576 prints "4.77MB"; 1536 gives "1.50KB".
     */
    private String formatSize(long size) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int idx = 0;
        long cursor = 1024L;

        while(size > cursor) {
            cursor *= 1024L;
            ++idx;
        }

        // Locale.CHINESE makes the decimal separator '.' whatever the device locale is.
        return String.format(Locale.CHINESE, "%.2f%s", (float)size / (float)(cursor / 1024L), units[idx]);
    }

    /**
     * Adds the lengths of plain files and recurses into everything else, so the total covers all
     * nested levels.
     */
    private long computeDirSize(File cacheDir) {
        File[] files = cacheDir.listFiles();
        long size = 0;
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            } else {
                size += computeDirSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes the children depth-first and then the directory itself, stopping at the first child
     * that fails and returning false. Null, or a path that is neither a file nor a directory, also
     * yields false; an empty directory is deleted directly.
     */
    private boolean deleteRecursively(File file){
        boolean ret = false;
        if (file != null && file.isDirectory()){
            String[] fileNames = file.list();
            for (int i = 0; i < fileNames.length; i++) {
                ret = deleteRecursively(new File(file, fileNames[i]));
                if (!ret){
                    return false;
                }
            }
            ret = file.delete();
        }else if (file != null && file.isFile()){
            ret = file.delete();
        }
        return ret;
    }
}
