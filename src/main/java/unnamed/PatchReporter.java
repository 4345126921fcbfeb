package unnamed;

import android.content.Context;

public class PatchReporter extends DefaultPatchReporter {

    public PatchReporter(Context context) {
        super(context);
    }
}
