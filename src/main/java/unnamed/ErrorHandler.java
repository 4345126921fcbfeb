/*
 * Turns a failed call's exception into a user-facing toast. Known exception types replace the
 * default message, and a user-state failure also clears stored preferences.
 */
package unnamed;

import android.text.TextUtils;

import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.api.exception.UserStateException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorHandler {

    public static void showError(Throwable e, String defaultError) {
        showError(e, defaultError, true);
    }

    public static void showError(Throwable e, String defaultError, boolean autoToast) {
        String errMsg = defaultError;
        boolean show = autoToast;
        // Each branch checks one type. An unknown host is silenced even when autoToast is true,
        // and any other exception keeps defaultError, so a null or empty default shows nothing.
        if (e instanceof UserStateException) {
            errMsg = e.getMessage();
            logout();
        } else if (e instanceof ErrorResultException) {
            errMsg = e.getMessage();
        } else if (e instanceof UnknownHostException) {
            errMsg = "网络故障";
            show = false;
        } else if(e instanceof SocketTimeoutException){
            errMsg = "请求服务器超时";
        }
        if (show && !TextUtils.isEmpty(errMsg)) {
            ToastUtil.showToast(errMsg);
        }
    }

    private static void logout() {
        AppPrefs.clearAll();
    }
}
