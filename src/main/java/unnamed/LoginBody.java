package unnamed;

public class LoginBody {

    @yn
    @yp(a = "username")
    public String username;
    @yn
    @yp(a = "password")
    public String password;

    /**
     * Both credentials are stored as given, without checks; either may be null.
     */
    public LoginBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
