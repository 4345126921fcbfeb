/*
 * Hosts the app's three bottom tabs (home, discover and assets) as fragments in one container and
 * switches between them. selectTab is reached from onCreate, tab clicks, onNewIntent and
 * post-login callbacks. It shows or creates the fragment tagged with the tab index and marks the
 * matching tab view selected, but sends tab 2 through a login dialog whose success callback
 * retries the selection. onAttachFragment captures the fragment references, so updateLoginState,
 * driven by a login broadcast, can refresh them. The activity also handles a promotion popup flag
 * in intents, a delayed fund-data refresh, a debug five-tap gesture and a double back press to
 * exit.
 */
package com.solnotor.gezi.ui.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.tools.Keystore;
import com.solnotor.gezi.ui.fragments.LoginFragment;
import com.solnotor.gezi.ui.fragments.OptionalFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionNames;
import unnamed.AppConfig;
import unnamed.AppInfoManager;
import unnamed.AppPrefs;
import unnamed.AdDialog;
import unnamed.LoadingBarActivity;
import unnamed.TabFragment;
import unnamed.BroadcastHelper;
import unnamed.ChannelHelper;
import unnamed.FundSearchCache;
import unnamed.HomeFragment;
import unnamed.PageRouter;
import unnamed.PermissionChecker;
import unnamed.PromotionItem;
import unnamed.PropertyFragment;
import unnamed.UmengAnalyticsPlatform;
import unnamed.WindowStyler;
import unnamed.Analytics;
import unnamed.ToastUtil;

public class MainActivity extends LoadingBarActivity {

	/**
	 * Used only to show the selected state of the assets tab; clicks on the assets tab come from
	 * R.id.rl_assets, which is bound separately.
	 */
	@BindView(R.id.ll_assets)
	View mTabAssets;
	@BindView(R.id.ll_discover)
	View mTabOptional;
	@BindView(R.id.ll_home_page)
	View mTabHomePage;
	@BindView(R.id.tab_layout)
	ViewGroup tabLayout;

	private HomeFragment homeFragment;
	private OptionalFragment optionalFragment;
	private PropertyFragment assetsFragment;
	private LoginFragment loginFragment;

	/**
	 * 主界面tab
	 */
	private SparseArray<View> tabViews = new SparseArray<>();

	/**
	 * Start of the current tap window in milliseconds, or -1 when no window is open; touchCount
	 * counts only ACTION_UP events inside that window.
	 */
	private long lastTouchTime = -1;
	private int touchCount = 0;

	// 当前id，当用户未登录的时候，只能看前两个tab，进入assets要求登录
	private int currentTab = 0;

	/**
	 * Five ACTION_UP events within 3000 ms of the window's start open the debug target, e.g. lifts
	 * at 0, 400, 900, 1500 and 2100 ms. The first touch after 3000 ms only closes the window, and
	 * the next touch opens a new one with the count at 0. Returning true consumes only the fifth
	 * lift; every other event passes on to the normal click handling.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (lastTouchTime == -1) {
				lastTouchTime = System.currentTimeMillis();
				touchCount = 0;
			}
			if ((System.currentTimeMillis() - lastTouchTime) < 3000) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchCount++;
				}
				if (touchCount >= 5) {
					lastTouchTime = -1;
					GSLog.warn("touchLog:" + touchCount);
					openTarget();
					return true;
				}
			} else {
				lastTouchTime = -1;
			}
			return false;
		}
	};
	/**
	 * Registered in onCreate for both the cancel and the success login actions, but only the
	 * success action refreshes the tabs.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			GSLog.info("on receiver : " + action);
			if (action.equals("ACTION_LOGIN_SUCCESSFULLY")) {
				updateLoginState();
			}
		}
	};


	/**
	 * Starts whichever activity handles ActionNames.actionMain; it is reached only from the debug
	 * tap gesture.
	 */
	private void openTarget() {
		Intent intent = new Intent(ActionNames.actionMain);
		startActivity(intent);
	}

	/**
	 * Runs the delayed fund refresh, the back-press reset and the post-login callbacks on the
	 * thread that created the activity.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowStyler.apply(getWindow());
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		// Keys 0, 1 and 2 match the tab ids that selectTab accepts and the fragment tags that
		// showFragment uses.
		tabViews.put(0, mTabHomePage);
		tabViews.put(1, mTabOptional);
		tabViews.put(2, mTabAssets);

		int index = 0;
		// On recreation the saved tab is restored, but the assets tab falls back to home when the
		// user is not logged in, so no login dialog pops up during a restore.
		if (savedInstanceState != null) {
			GSLog.info(savedInstanceState.toString());
			index = savedInstanceState.getInt("arg_current_tab", 0);
			if (2 == index) {
				// 判断登录，决定是否进入资产模块
				index = AppPrefs.isLoggedIn() ? 2 : 0;// 资产:首页
			}
		}
		selectTab(index);
		// The tap gesture is attached to the tab bar and all three tabs only when WindowStyler
		// reports that debug is enabled.
		if (WindowStyler.isDebugEnabled(this)) {
			tabLayout.setOnTouchListener(tabTouchListener);
			mTabHomePage.setOnTouchListener(tabTouchListener);
			mTabOptional.setOnTouchListener(tabTouchListener);
			mTabAssets.setOnTouchListener(tabTouchListener);
		}

		boolean hasPhoneState = PermissionChecker.hasPermission(this, "android.permission.READ_PHONE_STATE", true, this);
		boolean hasStoragePermission = PermissionChecker.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", true, this);
		// Analytics is registered only when both phone-state and storage permissions are granted.
		// The request code is the one hasPermission asked under.
		runWithPermissions(PermissionChecker.REQUEST_CODE, hasPhoneState && hasStoragePermission, new Runnable() {
			@Override
			public void run() {
				Analytics.register(new UmengAnalyticsPlatform(MainActivity.this,
						Keystore.obtainStoredContent("umeng_app_key"), ChannelHelper.getInstance().getChannel()));
			}
		});

		// The launch intent can carry the popup flag, which the splash screen sets when it opens
		// this activity directly.
		handlePopupIntent(getIntent());
		// The fund data refresh is deferred by 2000 ms after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FundSearchCache.getInstance(MainActivity.this).refreshFundData();
			}
		}, 2000);

		// Both registrations share loginReceiver, and onDestroy unregisters it with a single call.
		BroadcastHelper.getInstance().registerReceiver(this, loginReceiver, "ACTION_CANCEL_LOGIN");
		BroadcastHelper.getInstance().registerReceiver(this, loginReceiver, "ACTION_LOGIN_SUCCESSFULLY");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null == intent) {
			GSLog.warn("on new intent, but intent is null");
			return;
		}
		// inner_action selects one of three commands and unknown values are ignored; the popup
		// check at the end still runs for every non-null intent.
		String innerAction = intent.getStringExtra("inner_action");
		if (!TextUtils.isEmpty(innerAction)) {
			if (ActionNames.ACTION_CHANGE_TAB.equals(innerAction)) {
				// A login dialog that is still open is dismissed and removed before the tab
				// changes; an exception there is only printed, and the tab change continues.
				if (loginFragment != null) {
					try {
						loginFragment.dismiss();
						removeFragment(loginFragment);
						loginFragment = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int tabId = intent.getIntExtra("change-tab", 0);
				// The tab id and reload flag are copied onto the activity's launch intent, because
				// onResume reads the reload flag from getIntent() and this method does not replace
				// that intent.
				getIntent().putExtra("change-tab", tabId);
				getIntent().putExtra("reload", intent.getBooleanExtra("reload", false));
				selectTab(tabId);
			} else if (ActionNames.ACTION_LOGIN.equals(innerAction)) {
				showLoginPlain();
			} else if (ActionNames.ACTION_REGISTER.equals(innerAction)) {
				showRegisterLogin();
			}
		}
		handlePopupIntent(intent);
	}

	/**
	 * 弹出推广
	 */
	private void handlePopupIntent(Intent intent) {
		// Runs only when the flag is present and set to true.
		if (null != intent && intent.hasExtra("flag_show_popup")
				&& intent.getBooleanExtra("flag_show_popup", false)) {
			String msg = "intent:" + intent.toString() + (intent.getExtras() == null ? "" : intent.getExtras().toString());
			GSLog.warn(msg);
			// 查看更新的数据
			final AppInfoManager manager = AppInfoManager.getInstance();
			// Only onUpdated acts on the result; onResult and onError do nothing.
			manager.requestInfo(new AppInfoManager.InfoCallback() {
				@Override
				public void onResult(PromotionItem info) {

				}

				@Override
				public void onUpdated(final PromotionItem info) {
					// Skips the dialog when the activity is finishing or the promotion info is not
					// available.
					if (isFinishing() || !AppInfoManager.isAvailable(info)) {
						return;
					}
					// The dialog is given the manager's current info, while the click handler
					// builds the page from the info passed to onUpdated.
					AdDialog.tryShow(MainActivity.this, AppInfoManager.getInstance().getInfo(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Runnable action = new Runnable() {
								@Override
								public void run() {
									WebRequest web = new WebRequest();
									web.title = info.title;
									// info.url is joined to the base URL by plain concatenation,
									// with no separator added between them.
									web.url = AppConfig.getBaseUrl() + info.url;
									PageRouter.openWebPage(web);
								}
							};
							// The login dialog is shown here even if the user is already logged
							// in, and the page opens only after a successful login result.
							showLoginThen(action);
						}
					});
				}

				@Override
				public void onError(int requestCode, String message) {
				}
			});
		}
	}

	/**
	 * 切换tab
	 *
	 * @param tabId : 0 首页，1 发现，2 资产；if id is 2 and user not logged in, login is shown first;
	 */
	private void selectTab(int tabId) {
		// Ids 3 and 5 are commands rather than tabs: 3 removes the assets fragment, and 5 also
		// switches to home. Both return before the selection loop, as do unknown ids and the
		// not-logged-in assets case, so currentTab stays unchanged for them.
		GSLog.info("tabId = " + tabId);

		switch (tabId) {
			case 0:
			case 1:
				showFragment(tabId);
				break;
			case 2:
				// When the user is not logged in, the login dialog is shown, and on success
				// selectTab(2) runs again through the handler and now passes this check.
				if (!AppPrefs.isLoggedIn()) {
					// show login
					showLoginThen(new Runnable() {
						@Override
						public void run() {
							selectTab(2);
						}
					});
					return;
				} else {
					showFragment(tabId);
				}
				break;
			case 3:
				removeFragment(assetsFragment);
				return;
			case 5:
				// 进入“首页” tab
				removeFragment(assetsFragment);
				getIntent().putExtra("change-tab", 0);
				selectTab(0);
				return;
			default:
				// 不支持
				return;
		}
		// Exactly one tab view ends up selected, the one whose key equals tabId.
		int len = tabViews.size();
		for (int index = 0; index < len; index++) {
			int key = tabViews.keyAt(index);
			if (key == tabId) {
				tabViews.get(key).setSelected(true);
			} else {
				tabViews.get(key).setSelected(false);
			}
		}
		this.currentTab = tabId;
	}

	@SuppressLint("SwitchIntDef")
	private void showFragment(int position) {
		GSLog.info("showFragment " + position);
		// The tab index is also the fragment tag, e.g. tab 1 uses tag "1"; onResume relies on this
		// to find the current tab's fragment.
		String tag = String.valueOf(position);

		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// Every other TabFragment is hidden, and only one content page is shown.
		List<Fragment> fragmentList = getAddedFragments();
		if (null != fragmentList) {
			for (Fragment fragment : fragmentList) {
				if (null != fragment && !tag.equals(fragment.getTag())
						&& fragment instanceof TabFragment) {
					transaction.hide(fragment);
				}
			}
		}
		// An existing fragment is shown again rather than added a second time; selectTab passes
		// only 0, 1 or 2, so the switch below always creates a fragment.
		Fragment current = manager.findFragmentByTag(tag);
		if (null == current) {
			GSLog.info("fragment is null, tab id " + position);
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = HomeFragment.newInstance();
					break;
				case 1:
					fragment = new OptionalFragment();
					break;
				case 2:
					fragment = PropertyFragment.newInstance();
					break;
			}
			transaction.add(R.id.content_container, fragment, tag);
		} else {
			transaction.show(current);
		}
		// commitAllowingStateLoss lets the switch go through even after the state has been saved,
		// at the cost of losing that change if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The assets click is bound to R.id.rl_assets, not to ll_assets, which holds mTabAssets.
	 */
	@OnClick({R.id.ll_home_page, R.id.ll_discover, R.id.rl_assets})
	public void tabClick(View v) {
		switch (v.getId()) {
			case R.id.ll_home_page:
				selectTab(0);
				break;
			case R.id.ll_discover:
				selectTab(1);
				break;
			case R.id.rl_assets:
				selectTab(2);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reload is a one-shot flag: it is cleared before the current tab's fragment is refreshed,
		// so later resumes do not reload again.
		boolean reload = getIntent().getBooleanExtra("reload", false);
		GSLog.error("reload " + reload);
		if (reload) {
			getIntent().putExtra("reload", false);
			String tag = String.valueOf(currentTab);
			Fragment fragment = getFragmentManager().findFragmentByTag(tag);
			if (null != fragment && fragment instanceof TabFragment) {
				((TabFragment) fragment).prepareData();
			}
		}
	}

	/**
	 * Called by loginReceiver; it refreshes only the tab fragments that have been attached so far
	 * and skips any that were never created.
	 */
	public void updateLoginState() {
		GSLog.info("update login state");
		if (null != homeFragment) {
			homeFragment.prepareData();
		}
		if (null != optionalFragment) {
			optionalFragment.prepareData();
		}
		if (null != assetsFragment) {
			GSLog.info("mAssetsFragment is not null");
			assetsFragment.prepareData();
		}
	}

	/**
	 * Set by the first back press and cleared by resetExitRunnable after 2000 ms; a second press
	 * within that time exits.
	 */
	AtomicBoolean exitPending = new AtomicBoolean(false);

	@Override
	public void onBackPressed() {
		if (exitPending.get()) {
			finish();
			// finish alone would close only this screen; System.exit(0) then ends the whole
			// process.
			System.exit(0);
		} else {
			exitPending.set(true);
			handler.postDelayed(resetExitRunnable, 2000);
			ToastUtil.showToast("再按一次返回键退出");
		}
	}

	Runnable resetExitRunnable = new Runnable() {
		@Override
		public void run() {
			exitPending.set(false);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending reset and the receiver stops them from reaching this activity after
		// it is destroyed.
		handler.removeCallbacks(resetExitRunnable);
		BroadcastHelper.getInstance().unregisterReceiver(this, loginReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back and applies the login check to tab 2.
		outState.putInt("arg_current_tab", currentTab);
	}

	/**
	 * Every attached fragment is recorded here, including ones the system attaches again after
	 * recreation, and a later attachment of the same type replaces the earlier reference.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		GSLog.info("onAttachFragment, fragment is " + fragment.getClass().getName());
		if (fragment instanceof HomeFragment) {
			homeFragment = (HomeFragment) fragment;
		} else if (fragment instanceof OptionalFragment) {
			optionalFragment = (OptionalFragment) fragment;
		} else if (fragment instanceof PropertyFragment) {
			assetsFragment = (PropertyFragment) fragment;
		} else if (fragment instanceof LoginFragment) {
			loginFragment = (LoginFragment) fragment;
		}
	}

	/**
	 * Opens the dialog in mode 1 with nothing to run after login.
	 */
	private void showRegisterLogin() {
		showLoginFragment(true, null);
	}

	private void showLoginPlain() {
		showLoginThen(null);
	}

	/**
	 * Opens the dialog in mode 0; onSuccess runs only after a successful login.
	 */
	private void showLoginThen(Runnable onSuccess) {
		showLoginFragment(false, onSuccess);
	}

	/**
	 * 弹出登录框
	 *
	 * @param registerOnly 是否仅注册
	 * @param onSuccess    成功后执行
	 */
	private void showLoginFragment(final boolean registerOnly, final Runnable onSuccess) {
		GSLog.info("registerOnly : " + registerOnly);
		LoginFragment.LoginListener loginListener = new LoginFragment.LoginListener() {
			@Override
			public void onLoginResult(boolean success) {
				// onSuccess is posted rather than run directly, so it executes after this callback
				// and the dialog have returned.
				if (success && null != onSuccess) {
					handler.post(onSuccess);
				}
				// The listener is detached after any result or cancel, so the next show installs a
				// fresh one.
				if (loginFragment != null) {
					loginFragment.setListener(null);
				}
			}

			@Override
			public void onCancel() {
				if (loginFragment != null) {
					loginFragment.setListener(null);
				}
			}
		};

		// Mode 1 is register-only and mode 0 is plain login.
		int initialMode = registerOnly ? 1 : 0;

		// An existing dialog is dismissed and then shown again with the new listener and mode; the
		// Status bundle value is set only when the dialog is first created.
		if (null != loginFragment) {
			loginFragment.dismiss();
		} else {
			GSLog.info("mLoginFragment is null, create new one");
			Bundle bundle = new Bundle();
			bundle.putBoolean("close_able", true);
			bundle.putInt("Status", initialMode);
			loginFragment = LoginFragment.newInstance(bundle);
			GSLog.info("new LoginFragment hashcode : " + loginFragment.hashCode());
		}
		loginFragment.setListener(loginListener);
		loginFragment.showWithMode(initialMode, getFragmentManager(), "login");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GSLog.info("requestCode:" + requestCode + "  resultCode:" + resultCode);
	}
}
