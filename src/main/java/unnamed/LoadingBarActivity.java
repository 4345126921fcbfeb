/*
 * Base activity that wraps its context so layouts inflate through StatisticLayoutInflater, reports
 * lifecycle and page views to Analytics, and drives a loading dialog from broadcasts. onResume
 * registers a LoadingBarReceiver and creates the dialog. onPause unregisters the receiver, clears
 * loadingActive and drops the dialog, so broadcasts only act between resume and pause. Attached
 * fragments are tracked by weak reference, keyed on hash code, to answer visible and added
 * queries. runWithPermissions queues operations that need a permission per request code, and
 * onRequestPermissionsResult runs them when the first result is granted.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenmero.lib_core.GSLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadingBarActivity extends Activity {

	/**
	 * Null until the first onResume and again after onPause discards it; showLoading,
	 * setLoadingProgress and hideLoading do nothing while it is null.
	 */
	LoadingDialog loadingDialog;
	/**
	 * True only between onResume and onPause; the receiver checks it before acting.
	 */
	private boolean loadingActive = false;

	/**
	 * Holds the activity weakly, so the registered receiver does not keep it reachable, and maps
	 * the hide, show and progress actions onto the matching activity methods.
	 */
	public static class LoadingBarReceiver extends BroadcastReceiver {
		private WeakReference<LoadingBarActivity> activityRef;

		public LoadingBarReceiver(LoadingBarActivity activity) {
			activityRef = new WeakReference<LoadingBarActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (activityRef == null || !activityRef.get().isLoadingActive()) {
				return;
			}
			if (intent.getAction().equals("com.fenmero.gezi.android.action.LoadingBarHide")) {
				activityRef.get().hideLoading();
			} else if (intent.getAction().equals("com.fenmero.gezi.android.action.LoadingBarShow")) {
				activityRef.get().showLoading();
			} else if (intent.getAction().equals("com.fenmero.gezi.android.action.LoadingBarProgress")) {
				// Progress broadcasts without the extra are ignored rather than treated as
				// progress 0.
				if (intent.hasExtra("loading_bar_progress")) {
					float progress = intent.getFloatExtra("loading_bar_progress", 0);
					activityRef.get().setLoadingProgress(progress);
				}

			}
		}

	}

	/**
	 * Manifest non-localized label read in onCreate; it stays null when absent, which turns off
	 * every label-based analytics call.
	 */
	public String activityLabel = null;
	@Override
	public void attachBaseContext(Context newBase) {
		// Routes layout inflater lookups through InflaterContextWrapper, so inflaters obtained via
		// this activity's base context are StatisticLayoutInflater instances.
		super.attachBaseContext(new InflaterContextWrapper(newBase));
	}
	/**
	 * Keyed by Fragment.hashCode(), so put replaces any entry with an equal key; weak values let
	 * cleared fragments drop out of the results of collectFragments.
	 */
	private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<WeakReference<Fragment>>();
	@Override
	public void onAttachFragment(Fragment fragment) {
		fragmentRefs.put(fragment.hashCode(), new WeakReference<Fragment>(fragment));
	}

	/**
	 * Walks the array in key order and skips cleared references; with showedOnly it keeps only
	 * fragments whose isVisible() is true. Each call returns a new list.
	 */
	private List<Fragment> collectFragments(boolean showedOnly) {
		ArrayList<Fragment> result = new ArrayList<Fragment>();
		for (int i = 0, size = fragmentRefs.size(); i < size; i++) {
			WeakReference<Fragment> refs = fragmentRefs.valueAt(i);
			Fragment fragment = refs.get();
			if (fragment != null) {
				if (!showedOnly || fragment.isVisible()) {
					result.add(fragment);
				}
			}
		}
		return result;
	}
	public List<Fragment> getVisibleFragments() {
		return collectFragments(true);
	}

	public List<Fragment> getAddedFragments() {
		return collectFragments(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so runWithPermissions and the permission callback rely on onCreate having run
		// first.
		pendingActions = new HashMap<Integer, List<Runnable>>();
		// A NameNotFoundException, or a NullPointerException when nonLocalizedLabel is null, is
		// swallowed and leaves activityLabel null.
		ComponentName cname = new ComponentName(this, getClass());
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(cname, 0);
			activityLabel = info.nonLocalizedLabel.toString();
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A null intent keeps the previous getIntent() value; otherwise later getIntent() calls
		// see the newest intent.
		if (intent != null) {
			setIntent(intent);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics stop and pause here pair with the start and resume calls in onResume.
		Analytics.getPlatform().onStop(this);

		if (activityLabel != null) {
			Analytics.getPlatform().onPause(activityLabel);
		}
		loadingActive = false;
		// The receiver exists after any onResume; the dialog is dropped here and a fresh one is
		// built on the next resume.
		if (loadingReceiver != null) {
			unregisterReceiver(loadingReceiver);
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = null;
			}
		} 
	}

	public final boolean isLoadingActive() {
		return loadingActive;
	}

	private LoadingBarReceiver loadingReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getPlatform().onStart(this);
		if (activityLabel != null) {
			Analytics.getPlatform().onResume(activityLabel);
		}
		// A new receiver is registered on every resume to balance the unregister in onPause.
		loadingActive = true;
		loadingReceiver = new LoadingBarReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenmero.gezi.android.action.LoadingBarShow");
		intentFilter.addAction("com.fenmero.gezi.android.action.LoadingBarHide");
		intentFilter.addAction("com.fenmero.gezi.android.action.LoadingBarProgress");
		registerReceiver(loadingReceiver, intentFilter);

		// Rebuilds the dialog that onPause set to null.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (activityLabel != null) {
			Analytics.trackPageView(activityLabel);
		}
	}

	public boolean isLoadingBarAllowed() {
		return true;
	}
	
	public boolean isStatisticsEnabled() {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause normally nulls the dialog first, so this only dismisses a dialog that is still
		// showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Any showing dialog is dismissed, then shown again with style 0 and made non-cancelable.
	 * Returns the dialog, which is null outside resume-to-pause.
	 */
	public LoadingDialog showLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.setStyle(0);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
		return loadingDialog;
	}

	/**
	 * Switches to style 1 and shows the dialog if it is hidden before setting the value, so a
	 * progress broadcast alone makes the dialog appear.
	 */
	protected void setLoadingProgress(float progress) {
		if (loadingDialog != null) {
			loadingDialog.setStyle(1);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			loadingDialog.setProgress(progress);
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Gives a page's message text the bold weight.
	 */
	public void styleTextView(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/**
	 * Maps each request code to the operations waiting on it; created in onCreate, so it is null
	 * before onCreate runs.
	 */
	private Map<Integer, List<Runnable>> pendingActions;

	/**
	 * Appends r to the list for requestCode, creating the list when the key is absent or maps to
	 * null. Null runnables are dropped, and duplicates are kept.
	 */
	private void queuePendingAction(int requestCode, Runnable r) {
		if (r != null) {
			List<Runnable> callbacks = null;
			if (pendingActions.containsKey(requestCode)) {
				callbacks = pendingActions.get(requestCode);
			} else {
				callbacks = new ArrayList<Runnable>();
				pendingActions.put(requestCode, callbacks);
			}
			if (callbacks == null) {
				callbacks = new ArrayList<Runnable>();
				pendingActions.put(requestCode, callbacks);
			}
			callbacks.add(r);
		}
	}

	/**
	 * Runs the operation immediately when hasPermission is true, otherwise queues it under
	 * requestCode. This method does not request the permission itself; queued work runs from
	 * onRequestPermissionsResult.
	 */
	public void runWithPermissions(int requestCode, boolean hasPermission, Runnable operation) {
		if (operation != null) {
			if (hasPermission) {
				operation.run();
			} else {
				queuePendingAction(requestCode, operation);
			}
		}
	}

	/**
	 * Runs and removes each queued action, and deletes the key once its list is empty. Example:
	 * two actions under code 7 both run, the list empties and 7 is removed. If an action throws,
	 * the actions after it stay queued.
	 */
	protected void runPendingActions(int requestCode) {
		List<Runnable> pendingOps = pendingActions.get(requestCode);
		if (pendingOps != null) {
			// iterate over a copy, since executed actions are removed from the list
			for (Runnable action : new ArrayList<Runnable>(pendingOps)) {
				if (action != null) {
					action.run();
					pendingOps.remove(action);
				}
			}
			if (pendingOps.size() == 0) {
				pendingActions.remove(requestCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Analytics are sent only when the two arrays have equal length, with one event per
		// permission.
		if (permissions.length == grantResults.length) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				// Any result other than PERMISSION_DENIED is reported as granted.
				String resultString = grantResult == PackageManager.PERMISSION_DENIED ?
						"denied" : "granted";
				AnalyticsEvent e = new AnalyticsEvent();  
				e.category = "permission request";
				e.action = "permission:" + permission;
				e.label = "result:" + resultString;
				e.value = 1L;
				Analytics.track(e);
			}
		}
		GSLog.debug("requestCode", "0x" + Integer.toHexString(requestCode));
		if (this.pendingActions.containsKey(requestCode)) {
			// Only the first grant result decides: if it is granted, every operation queued for
			// the code runs, even when later permissions were denied. On denial or an empty result
			// the operations stay queued.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				runPendingActions(requestCode);
			}
		}
	}

	/**
	 * Forgets the tracked reference, then commits a removal; commit() schedules the transaction
	 * rather than applying it immediately.
	 */
	public void removeFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();
			fragmentRefs.remove(fragment.hashCode());
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	/**
	 * An unknown tag is a no-op; otherwise this behaves like the Fragment overload.
	 */
	public void removeFragment(String fragmentTag) {

		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentByTag(fragmentTag);
		if (fragment != null) {
			fragmentRefs.remove(fragment.hashCode());
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	/**
	 * Puts the cursor in the given input and opens the soft keyboard for it.
	 */
	protected void focusInput(View input) {
		input.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
}
