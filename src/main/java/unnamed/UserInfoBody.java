package unnamed;

/**
 * Body of the user info update (user/info); no caller fills any field yet.
 */
public class UserInfoBody {
}
