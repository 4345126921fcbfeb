/*
 * Subclasses Tinker's DefaultPatchListener and only passes the context up, so all behaviour is the
 * default.
 */
package unnamed;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

public class PatchReporter extends DefaultPatchListener {

    public PatchReporter(Context context) {
        super(context);
    }
}
