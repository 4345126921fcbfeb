/*
 * Shared holder of the signed-in user's profile. fetchProfile requests it from the server and
 * keeps the latest result in currentUser. With a callback, the method fails at once when no user
 * is logged in and reports any cached user through onCached before the request. On success it
 * stores the user, calls onSuccess and saves the avatar to AppPrefs.
 */
package unnamed;

import android.content.Context;

import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.api.service.UserService;

public class UserProfileManager extends BaseRequest<User> {

    public static UserProfileManager instance;

    public User currentUser;

    public UserProfileManager(Context context) {
        super(context);
    }

    public static UserProfileManager getInstance(Context context) {
        synchronized (UserProfileManager.class) {
            if (instance == null) {
                instance = new UserProfileManager(context);
            }
        }
        return instance;
    }

    public void fetchProfile(final RequestCallback<User> callback) {
        if (callback != null) {
            // The login check runs only when a callback is given. With a null callback, the
            // request is sent regardless.
            if (!AppPrefs.isLoggedIn()){
                callback.onFailure(new Exception("There is no logged-in-user."));
                return;
            }
            if (currentUser != null) {
                // A caller with a cached user can receive two calls: onCached now, then onSuccess
                // or onFailure later.
                callback.onCached(currentUser);
            }
        }
        RetrofitClient.createServiceWithResult(UserService.class).rxGetProfile().subscribe(new ResponseSubscriber<ApiResponse<User>>() {
            @Override
            public void onNext(ApiResponse<User> response) {
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            public void handleResponse(ApiResponse<User> response) {
                // Overwritten even when response.data is null, which clears the cached user.
                currentUser = response.data;
                if (callback != null) {
                    callback.onSuccess(response.data);
                }
                if (currentUser != null) {
                    if (currentUser.userInfo != null) {
                        AppPrefs.setAvatar(currentUser.userInfo.avatar);
                    }
                }
            }
        });
    }
}
