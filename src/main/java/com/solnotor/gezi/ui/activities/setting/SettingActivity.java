/*
 * Shows a settings list whose rows are rebuilt from the current user profile. onResume, three
 * broadcasts and the risk page's result all call fetchUser, whose callbacks run buildItems and
 * refresh the adapter. buildItems fills a fresh list, then copies it into the shared items list
 * that the adapter and the divider callbacks read. Tapping the member header starts an avatar
 * flow: check storage permissions, pick from the gallery (code 1), crop to a fixed file (code 3),
 * then upload and patch the header. Logout asks for confirmation, calls the server, clears local
 * state and reopens the home tab.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.api.service.UserService;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.card.CardListActivity;
import com.solnotor.gezi.ui.activities.dialog.LoginAssistantDialog;
import com.solnotor.gezi.ui.activities.setting.models.CommonSettingItem;
import com.solnotor.gezi.ui.activities.setting.models.PassengerHeaderItem;
import com.solnotor.gezi.ui.activities.setting.models.UserHeaderItem;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import unnamed.ActionNames;
import unnamed.ApiResponse;
import unnamed.ApiSubscriber;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.LoadingBarActivity;
import unnamed.BroadcastHelper;
import unnamed.ClickableItem;
import unnamed.CommonDialog;
import unnamed.CropIntentBuilder;
import unnamed.BaseRequest;
import unnamed.DividerItemDecoration;
import unnamed.ErrorHandler;
import unnamed.ExitItem;
import unnamed.FavoriteManager;
import unnamed.FileUploadBody;
import unnamed.MultiTypeAdapter;
import unnamed.PageRouter;
import unnamed.PermissionChecker;
import unnamed.ResourceUtils;
import unnamed.RetrofitClient;
import unnamed.StorageHelper;
import unnamed.TitledActivity;
import unnamed.UserProfileManager;
import unnamed.WindowStyler;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ToastUtil;

public class SettingActivity extends TitledActivity implements
    DividerItemDecoration.DividerCallback {

  private RecyclerView recyclerView;
  private MultiTypeAdapter adapter;
  /**
   * The adapter is given this same list instance in initViews, so buildItems must change its
   * contents in place rather than reassign the field.
   */
  private List<ClickableItem> items = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    // Must run before any fetchUser callback, because those callbacks call
    // adapter.notifyDataChanged.
    initViews();
    BroadcastHelper.getInstance().registerReceiver(this,
        authReceiver, "ACTION_BINDCARD_SUCCESS");
    BroadcastHelper.getInstance().registerReceiver(this,
        authReceiver, "ACTION_CANCEL_LOGIN");
    BroadcastHelper.getInstance().registerReceiver(this,
        authReceiver, "ACTION_LOGIN_SUCCESSFULLY");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refetches on every return to the screen, so the rows follow changes made on pages opened
    // from here.
    fetchUser();
  }

  private boolean lockCheckEnabled = true;

  // Suppressed once after returning from the image picker, then re-enabled.
  @Override
  public boolean isLoadingBarAllowed() {
    // Example: after pickImageFromGallery sets the flag to false, the next call returns false
    // whatever the parent says; the call after that returns the parent's value again.
    boolean status = lockCheckEnabled && super.isLoadingBarAllowed();
    lockCheckEnabled = true;
    return status;
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
      final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1 comes from the header's storage request. Both grants are checked by position, in the
    // order requested (READ then WRITE), before the gallery opens; a denial or a short array does
    // nothing.
    if (1 == requestCode) {
      if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
          && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        pickImageFromGallery();
      }
    } else if (2 == requestCode) {
      if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      }
    }
  }

  private BroadcastReceiver authReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // All three actions lead to the same refresh; any other action reaching this receiver is
      // ignored.
      if (action.equals("ACTION_BINDCARD_SUCCESS")
          || action.equals("ACTION_CANCEL_LOGIN")
          || action.equals("ACTION_LOGIN_SUCCESSFULLY")) {
        fetchUser();
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the three registrations made in onCreate.
    BroadcastHelper.getInstance().unregisterReceiver(this, authReceiver);
  }

  private void initViews() {
    setTitle(R.string.setting_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new MultiTypeAdapter(this, items);
    recyclerView.setAdapter(adapter);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this);
    itemDecoration.setLeftInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_40));
    itemDecoration.setRightInset(ResourceUtils.getDimensionPixelSize(R.dimen.d_12));
    recyclerView.addItemDecoration(itemDecoration);
  }

  private void fetchUser() {
    // onSuccess and onCached rebuild the rows the same way, so a cached profile can fill the
    // screen before a fresh one replaces it.
    UserProfileManager.getInstance(SettingActivity.this).fetchProfile(new BaseRequest.RequestCallback<User>() {
      @Override
      public void onFailure(Throwable e) {
        GSLog.error(e);
        // On failure the rows are rebuilt only for a logged-out user, as the guest layout; a
        // logged-in user keeps whatever rows are already shown.
        if (!AppPrefs.isLoggedIn()) {
          buildItems(null);
          adapter.notifyDataChanged();
        }
      }

      @Override
      public void onSuccess(User user) {
        buildItems(user);
        adapter.notifyDataChanged();
      }

      @Override
      public void onCached(User user) {
        buildItems(user);
        adapter.notifyDataChanged();
      }
    });
  }

  private void buildItems(final User user) {
    // Rows are built into a local list and copied into the shared field only at the end, so the
    // shared list changes in one step.
    List<ClickableItem> items = new ArrayList<>();

    // Stays 0 for guests, so the gold row then reads "0金豆".
    int gold = 0;

    // The member rows need both the login flag and a non-null user. A logged-in state with a null
    // user still gets the guest header, plus the exit row further down.
    if (AppPrefs.isLoggedIn() && user != null) {
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // With both storage permissions already held, the gallery opens directly; otherwise they
          // are requested with code 1 and onRequestPermissionsResult continues.
          if (PermissionChecker
              .hasPermission(SettingActivity.this,
                  Manifest.permission.READ_EXTERNAL_STORAGE)
              && PermissionChecker
              .hasPermission(SettingActivity.this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImageFromGallery();
          } else {
            PermissionChecker.requestPermissions(SettingActivity.this,
                new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
          }
        }
      };
      // The name falls back in order: customerName if customerInfo exists, else the phone from
      // userInfo, else null. A present customerInfo wins even when its name is null. The avatar is
      // null when userInfo is missing.
      ClickableItem userHeader = new UserHeaderItem(user.userInfo == null ? null : user.userInfo.avatar,
          user.customerInfo == null ? (user.userInfo == null ? null : user.userInfo.phone) : user.customerInfo.customerName);
      userHeader.setClickListener(listener);
      items.add(userHeader);
      CommonSettingItem profileItem = new CommonSettingItem("个人信息", "",
          R.drawable.icon_people_center);
      profileItem.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openPage(ProfileActivity.class);
        }
      });
      profileItem.setHasTopDivider(true);
      items.add(profileItem);

      // For example, bankNum 2 shows "已绑定2张卡"; 0 or less shows "未绑定".
      CommonSettingItem cardItem = new CommonSettingItem("安全卡",
          user.bankNum > 0 ? ("已绑定" + user.bankNum + "张卡") : "未绑定",
          R.drawable.icon_card_center);
      cardItem.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Routing depends on openAccount, not on bankNum.
          if (user.openAccount) {
            openPage(CardListActivity.class);
          } else {
            AppPrefs.setNewUser(false);
            WebRequest request = new WebRequest();
            request.title = "安全卡";
            request.url = AppConfig.getBaseUrl() + "/account/safecard";
            PageRouter.openWebPage(request);
          }
        }
      });
      cardItem.setHasTopDivider(true);
      cardItem.setHasIndentedDivider(true);
      items.add(cardItem);

      CommonSettingItem passwordItem = new CommonSettingItem("密码管理", "",
          R.drawable.icon_lock_center);
      passwordItem.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openPage(PasswordManagerActivity.class);
        }
      });
      passwordItem.setHasIndentedDivider(true);
      items.add(passwordItem);

      // riskAbility 0 means not yet assessed; otherwise riskAbilityDesc is shown.
      CommonSettingItem riskItem = new CommonSettingItem("风险测评",
          user.riskAbility == 0 ? "未评测" : user.riskAbilityDesc,
          R.drawable.icon_risk_center);
      riskItem.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WebRequest request = new WebRequest();
          // Example: riskAbility 3 gives the base URL plus "/account/risk?risk_ability=3".
          request.url = AppConfig.getBaseUrl() + "/account/risk" + (user != null ? ("?risk_ability=" + user.riskAbility) : "");

          Intent intent = new Intent(ActionNames.actionWebBrowse);
          intent.putExtra("web-url", request);
          // Started for result with code 4 so onActivityResult refetches the user and the risk row
          // updates after the test.
          startActivityForResult(intent, 4);
        }
      });
      riskItem.setHasIndentedDivider(true);
      items.add(riskItem);

      // The points feed the gold row that is built after this branch, for members and guests
      // alike.
      gold = user.points;
    } else {
      // The guest header opens the login dialog. Its listener in showLoginFragment does nothing,
      // so the refresh comes from the login broadcasts handled by authReceiver.
      ClickableItem header = new PassengerHeaderItem();
      header.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showLoginFragment();
        }
      });
      items.add(header);
    }

    CommonSettingItem goldItem = new CommonSettingItem("我的金豆",
        String.valueOf(gold) + "金豆",
        R.drawable.icon_score);
    goldItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        WebRequest request = new WebRequest();
        request.title = "我的金豆";
        request.url = AppConfig.getBaseUrl() + "/jifen/index";
        PageRouter.openWebPage(request);
      }
    });
    items.add(goldItem);

    CommonSettingItem faqItem = new CommonSettingItem("常见问题", "",
        R.drawable.icon_qanda_center);
    faqItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        WebRequest request = new WebRequest();
        request.title = "常见问题";
        request.url = AppConfig.getBaseUrl() + "/question";
        PageRouter.openWebPage(request);
      }
    });
    faqItem.setHasTopDivider(true);
    faqItem.setHasIndentedDivider(true);
    items.add(faqItem);

    CommonSettingItem serviceItem = new CommonSettingItem("联系客服", "09:30-18:30(工作日)",
        R.drawable.icon_contact_center);
    serviceItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new LoginAssistantDialog(SettingActivity.this, "设置").show();
      }
    });
    serviceItem.setHasIndentedDivider(true);
    items.add(serviceItem);

    CommonSettingItem aboutItem = new CommonSettingItem("关于我们", "",
        R.drawable.icon_home_center);
    aboutItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openPage(AboutActivity.class);
      }
    });
    items.add(aboutItem);

    // Depends only on the login flag, so the exit row also appears when the user object is null.
    if (AppPrefs.isLoggedIn()) {
      ClickableItem exitItem = new ExitItem();
      exitItem.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          logout(view);
        }
      });
      items.add(exitItem);

    }

    // clear plus addAll keeps the list instance the adapter holds; each caller then calls
    // adapter.notifyDataChanged.
    this.items.clear();
    this.items.addAll(items);
  }

  public void logout(View view) {
    new CommonDialog.Builder().setRightButtonText("取消").
        setLeftButtonText("确定").
        setMessage("确定要安全退出吗?")
        .setClickListener(new CommonDialog.ButtonClickListener() {
          @Override
          public boolean handleClick(int button, String tag) {
            // Button value 1 counts as confirmation and starts the logout; any other value is
            // tracked as a cancel.
            if (button == 1) {
              performLogout();
              Analytics.track(AnalyticsEvent.createClickEvent("安全退出",
                  "确定"));
            } else {
              Analytics.track(AnalyticsEvent.createClickEvent("安全退出",
                  "取消"));
            }
            return false;
          }
        }).show(this);
  }

  private void performLogout() {
    showLoading();
    // The loading bar is hidden on completion or on error; an error only shows a message and
    // leaves the user logged in.
    RetrofitClient.createServiceWithResult(AuthService.class).rxLogout().subscribe(
        new ApiSubscriber() {
          @Override
          public void onNext(Object o) {
            onLogoutResult((ApiResponse) o);
          }

          @Override
          public void onCompleted() {
            hideLoading();
          }

          @Override
          public void onError(Throwable e) {
            ErrorHandler.showError(e, "登出失败");
            hideLoading();
          }

          public void onLogoutResult(ApiResponse response) {
            // Local data is cleared as soon as any response arrives, whatever its content, and the
            // activity then closes in favour of the home tab.
            AppPrefs.clearAll();
            FavoriteManager.getInstance(SettingActivity.this).clear();
            PageRouter.openHomeTabWithReload(SettingActivity.this, 5, true);
            finish();
          }
        });
  }

  private void showLoginFragment() {
    FragmentManager fm = getFragmentManager();
    // Any fragment under the "login" tag is removed first, so repeated taps show a single dialog
    // under that tag.
    removeFragment("login");
    Bundle args = new Bundle();
    args.putBoolean("close_able", true);
    final LoginFragment loginFragment = LoginFragment.newInstance(args);
    loginFragment.setListener(new LoginFragment.LoginListener() {
      @Override
      public void onLoginResult(boolean isSuccess) {
      }

      @Override
      public void onCancel() {
      }
    });
    loginFragment.show(fm, "login");
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    File file;
    switch (requestCode) {
      // Gallery result. The picked content URI is resolved to a file path through the MediaStore
      // DATA column, and only a file that exists goes on to cropping.
      case 1: {
        if (resultCode == Activity.RESULT_OK) {
          String[] filePathColumn = {MediaStore.Images.Media.DATA};
          ContentResolver cr = getContentResolver();
          Cursor cursor = cr.query(data.getData(), filePathColumn, null, null, null);
          // An empty cursor or a missing DATA column ends the flow without a message.
          if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0) {
              file = new File(cursor.getString(columnIndex));
              cursor.close();
              if (file.exists()) {
                startCrop(Uri.fromFile(file));
              } else {
                GSLog.warn("avatar file does not exist!");
              }
            }
          }
        }
        break;
      }

      // Same as the gallery case, but it reads the fixed camera file instead of querying a URI.
      case 2: {
        if (resultCode == Activity.RESULT_OK) {
          file = cameraAvatarFile();
          if (file.exists()) {
            startCrop(Uri.fromFile(file));
          } else {
            GSLog.warn("avatar for camera file does not exist!");
          }
        }
        break;
      }

      // Crop result. The cropped file is uploaded if present, and once the crop returned OK the
      // camera file is deleted either way.
      case 3: {
        if (resultCode == Activity.RESULT_OK) {
          file = cropAvatarFile();
          if (file.exists()) {
            uploadAvatar(file);
          } else {
            GSLog.warn("avatar file does not exist!");
          }
          file = cameraAvatarFile();
          if (file.exists()) {
            file.delete();
          }
        }
        break;
      }

      case 4: {
        // The risk page result triggers a refetch whatever the resultCode.
        fetchUser();
        break;
      }
    }
  }

  private void openPage(Class<? extends LoadingBarActivity> clazz) {
    Intent intent = new Intent(this, clazz);
    // Passes the user currently held by UserProfileManager, not the user object this list was
    // built from.
    intent.putExtra("User", UserProfileManager.getInstance(SettingActivity.this).currentUser);
    startActivity(intent);
  }

  private void pickImageFromGallery() {
    // Cleared before leaving, so the first isLoadingBarAllowed check on return answers false.
    lockCheckEnabled = false;
    startActivityForResult(
        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
  }

  private File cameraAvatarFile() {
    File photoFile = StorageHelper.getStorageDir(this);
    // A fixed name in the app storage directory, so each capture lands on the same path and case 3
    // can find the file to delete it.
    photoFile = new File(photoFile, "7245279BA501E5235A991B626CF2E502");
    return photoFile;
  }

  private File cropAvatarFile() {
    File photoFile = StorageHelper.getStorageDir(this);
    // Crop output path; startCrop writes here and uploadAvatar deletes the file when the upload
    // completes.
    photoFile = new File(photoFile, "3ACB7D80607F1F3D68754FD0F1FFA03F");
    return photoFile;
  }

  public void startCrop(Uri imageUri) {
    // Crops to a square no larger than 400 by 400 into cropAvatarFile; the result comes back to
    // onActivityResult with code 3.
    CropIntentBuilder.create(imageUri, Uri.fromFile(cropAvatarFile()))
        .setSquareAspect()
        .setMaxSize(400, 400)
        .start(this, 3);
  }

  private void uploadAvatar(final File imageFile) {
    GSLog.warn("imageFile:" + imageFile.getAbsolutePath());
    // Uses WindowStyler's loading indicator, not the showLoading and hideLoading pair used by
    // logout.
    WindowStyler.showLoading(SettingActivity.this);
    FileUploadBody requestFile = new FileUploadBody(
        MediaType.parse("image/*"),
        imageFile, new FileUploadBody.ProgressListener() {
      @Override
      public void onProgress(int progress) {
        GSLog.warn("progress:" + progress);
      }
    });
    RetrofitClient.createServiceWithResult(UserService.class).rxPostAvatar(requestFile)
        .subscribe(new ApiSubscriber() {
          @Override
          public void onNext(Object o) {
            onAvatarUploaded((ApiResponse<User.UserInfoEntity>) o);
          }

          @Override
          public void onCompleted() {
            GSLog.warn("complete");
            // The cropped file is deleted only on completion; on error it stays on disk and only a
            // toast is shown.
            if (imageFile.exists()) {
              imageFile.delete();
            }
            WindowStyler.hideLoading(SettingActivity.this);
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            GSLog.error("e:" + e.getClass().getName());
            WindowStyler.hideLoading(SettingActivity.this);
            ToastUtil.showToast("头像上传失败");
          }

          public void onAvatarUploaded(ApiResponse<User.UserInfoEntity> userInfoResult) {
            // Only a non-null avatar URL is saved to prefs and pushed into the header; otherwise
            // nothing on screen changes.
            if (userInfoResult.result.avatar != null) {
              AppPrefs.setAvatar(userInfoResult.result.avatar);
              GSLog.warn("userInfoResult.result.avatar:" + userInfoResult.result.avatar);
              updateHeaderAvatar(userInfoResult.result.avatar);
            }
          }
        });
  }

  private void updateHeaderAvatar(String avatar) {
    // Patches the first row in place without a refetch; when that row is the guest header, nothing
    // happens.
    ClickableItem item = items.get(0);
    if (item instanceof UserHeaderItem) {
      ((UserHeaderItem) item).setAvatarUrl(avatar);
      adapter.notifyDataChanged();
    }
  }

  @Override
  public boolean hasTopDivider(int pos) {
    // Position 0 never gets a top divider, and any out-of-range position gets none; otherwise the
    // row decides. The two checks below follow the same range rule but allow position 0.
    return pos > 0 && pos < items.size() && items.get(pos).hasTopDivider(pos);
  }

  @Override
  public boolean hasBottomDivider(int pos) {
    return pos >= 0 && pos < items.size() && items.get(pos).hasBottomDivider(pos);
  }

  @Override
  public boolean hasIndentedDivider(int pos) {
    return pos >= 0 && pos < items.size() && items.get(pos).hasIndentedDivider(pos);
  }
}
