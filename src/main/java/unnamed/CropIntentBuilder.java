/*
 * Builds an Intent for the crop library's CropImageActivity. The source image goes in as the data
 * Uri and the destination as MediaStore.EXTRA_OUTPUT; aspect and max-size extras are added by
 * chained setters. buildIntent returns the same mutated Intent each time, so the setters must be
 * called before start or buildIntent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.CropImageActivity;

public class CropIntentBuilder {

    private Intent intent = new Intent();

    public static CropIntentBuilder create(Uri source, Uri dest) {
        return new CropIntentBuilder(source, dest);
    }

    private CropIntentBuilder(Uri source, Uri dest) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
    }

    public CropIntentBuilder setSquareAspect() {
        // Equal aspect_x and aspect_y values request a 1:1 crop.
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    public CropIntentBuilder setMaxSize(int x, int y) {
        intent.putExtra("max_x", x);
        intent.putExtra("max_y", y);
        return this;
    }

    public void start(Activity context, int requestCode) {
        context.startActivityForResult(buildIntent(context), requestCode);
    }

    public Intent buildIntent(Context context) {
        // Only the target class is set here. Later setter calls still change the already-returned
        // Intent.
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }
}
