/*
 * Shows short toasts with the application context from AppContext.get(). showToastByResId and
 * showToastSafely skip the toast when that context is null.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 通知类
 */
public class ToastUtil {

  /** 注意 此方法不检查 Context 是否为空 */
  public static void showToast(CharSequence msg) {
    Toast.makeText(AppContext.get(), msg, Toast.LENGTH_SHORT).show();
  }

  public static void showToastByResId(int resId) {
    // The resource id is resolved with context.getText, so styled text in the resource is kept.
    Context context = AppContext.get();
    if (context != null)
      Toast.makeText(context, context.getText(resId), Toast.LENGTH_SHORT).show();
  }

  public static void showToastSafely(CharSequence msg) {
    Context context = AppContext.get();
    if (context != null)
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

}
