/*
 * Reports page views for each fragment by pairing Analytics resume and pause calls with the
 * fragment lifecycle; a subclass sets pageTitle to take part.
 */
package unnamed;

import android.app.DialogFragment;

/**
 * Base of the app's fragments. A fragment added to a container is a plain page; shown on its own
 * it is a dialog. While resumed, its page name is reported to Analytics like an activity label.
 */
public class BaseFragment extends DialogFragment {

    protected String pageTitle;

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that never sets pageTitle is not reported; onPause makes the same check, so
        // the calls stay paired while pageTitle is unchanged.
        if (pageTitle != null) {
            Analytics.getPlatform().onResume(pageTitle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTitle != null) {
            Analytics.getPlatform().onPause(pageTitle);
        }
    }
}
