package unnamed;

/**
 * Body of the profile update (user/profile); no caller fills any field yet.
 */
public class UserProfileBody {
}
