/*
 * A dialog anchored to the bottom of the screen at full width that offers two ways to reach
 * customer service: a phone call through PageRouter, or an in-app chat through
 * CustomerServiceHelper. onCreate sets up the window, binds the two TextViews with ButterKnife,
 * then attaches one click listener to each. Each successful path dismisses the dialog. The
 * sourceTag given to the second constructor is passed on to the chat call.
 */
package com.solnotor.gezi.ui.activities.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;

import unnamed.CustomerServiceHelper;
import unnamed.PageRouter;
import unnamed.ColorResolver;
import unnamed.ToastUtil;

public class LoginAssistantDialog extends Dialog {

    @BindView(R.id.customer_phone)
    TextView customerPhone;
    @BindView(R.id.customer_online)
    TextView customerOnline;

    /**
     * Set only by the String constructor. A dialog built with the themeResId constructor passes
     * null as the tag to openServiceChat.
     */
    private String sourceTag;

    public LoginAssistantDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoginAssistantDialog(Context context, String sourceTag) {
        // A theme id of 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
        this.sourceTag = sourceTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_issue);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Binding must follow setContentView, because the required-view lookups fail if the layout
        // is not yet inflated.
        ButterKnife.bind(this);
        customerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.callCustomerService(getContext());
                dismiss();
            }
        });
        customerOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the service is not ready, only a toast is shown and the dialog stays open.
                if (CustomerServiceHelper.isReady()) {
                    Context context;
                    if (getContext() == null) {
                        context = GeziApplicationLike.getAppContext();
                    } else {
                        context = getContext();
                    }

                    // Both permission results are compared with PERMISSION_GRANTED, and missing
                    // permissions are reported only through a toast.
                    boolean hasRecord = ColorResolver.checkPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    boolean hasReadExternalStorage = ColorResolver.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    // The hint ends up in one of three forms: the microphone text alone, the
                    // storage text alone, or the microphone text with the storage phrase appended.
                    String permissionHint = null;
                    if (!hasRecord) {
                        permissionHint = "请在设置中允许应用使用麦克风";
                    }
                    if (!hasReadExternalStorage) {
                        if (permissionHint == null) {
                            permissionHint = "请在设置中允许读取储存空间";
                        } else {
                            permissionHint += "和读取储存空间";
                        }
                    }

                    // A missing permission never blocks the chat, which opens on the next lines
                    // either way.
                    if (permissionHint != null) {
                        ToastUtil.showToastSafely(permissionHint);
                    }
                    CustomerServiceHelper.refreshOptions();
                    CustomerServiceHelper.openServiceChat(context, "咨询客服", sourceTag);
                    dismiss();
                } else {
                    ToastUtil.showToast("暂时连接不上客服,请稍后再试");
                }
            }
        });
    }

    /**
     * Only defers to the base Dialog.onStop and adds no behaviour of its own.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
