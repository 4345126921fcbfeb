/*
 * Serves as an RxJava Func1 predicate over API responses. check logs the response and returns true
 * when its code is 0. Any other code throws an exception chosen by that code, so a failed response
 * ends the stream with an error instead of emitting a value. The exception message is the
 * response's own message if present, else the ErrorMessages text for the code, else an empty
 * string.
 */
package unnamed;

import android.text.TextUtils;

import com.mitato.lib_core.api.exception.AccountException;
import com.mitato.lib_core.api.exception.AccountNotRegisterException;
import com.mitato.lib_core.api.exception.AccountRegisteredException;
import com.mitato.lib_core.api.exception.AcquireCodeTimeLimitException;
import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.api.exception.GraphicVerificationFailException;
import com.mitato.lib_core.api.exception.GraphicVerificationRequiredException;
import com.mitato.lib_core.api.exception.PhoneNumberNotRegisterException;
import com.mitato.lib_core.api.exception.UserStateException;
import com.fenmero.lib_core.GSLog;
import rx.functions.Func1;

public class ResponseErrorMapper<T> implements Func1<ApiResponse<T>, Boolean> {
    @Override
    public Boolean call(ApiResponse<T> tApiResponse) {
        return check(tApiResponse);
    }

    /**
     * Never returns false: code 0 returns true, and every other code throws.
     */
    private static boolean throwForError(ApiResponse response) {
        int code = response.code;
        if (code == 0) {
            return true;
        }

        String message = response.message;
        if (TextUtils.isEmpty(message)) {
            message = ErrorMessages.getMessage(code);
        }
        if (message == null) {
            message = "";
        }

        // This range covers only 1003 and 1004.
        if (code > 1002 && code <= 1004) {
            throw new UserStateException(message);
        } else {
            // For example, code 1006 with an empty message throws AcquireCodeTimeLimitException
            // carrying response.data and the table text for 1006. Code 1020 with an empty message
            // gets "", because 1020 is not in the table.
            switch (code) {
                case 1001:
                    throw new AccountRegisteredException(message);
                case 1002:
                    throw new AccountNotRegisterException(message);
                case 1006:
                    throw new AcquireCodeTimeLimitException(response.data, message);
                case 1020:
                    throw new PhoneNumberNotRegisterException(message);
                case 1025:
                    throw new GraphicVerificationRequiredException(response.data, message);
                case 1026:
                    throw new GraphicVerificationFailException(response.data, message);
                case 2003:
                    throw new AccountException(message);
            }
        }

        // Codes without their own case, such as 1005 or 2008, end up here.
        throw new ErrorResultException(message);
    }

    public Boolean check(ApiResponse<T> tApiResponse) {
        // toString is called on the response before anything else, so a null response fails here.
        GSLog.debug("call", tApiResponse.toString());
        return throwForError(tApiResponse);
    }
}
