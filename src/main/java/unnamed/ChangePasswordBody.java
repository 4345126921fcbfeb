package unnamed;

/**
 * One body serves two flows; fields that the chosen constructor does not set stay null.
 */
public class ChangePasswordBody {

    @yn
    @yp(a = "phone_number")
    public String phoneNumber;
    @yn
    @yp(a = "token")
    public String token;
    @yn
    @yp(a = "new_password")
    public String newPassword;
    @yn
    @yp(a = "org_password")
    public String orgPassword;
    @yn
    @yp(a = "password")
    public String password;

    /**
     * 注册、找回密码
     *
     * @param phoneNumber phoneNumber
     * @param token token
     * @param password password
     */
    public ChangePasswordBody(String phoneNumber, String token, String password) {
        // Register or reset flow: orgPassword and newPassword stay null.
        this.phoneNumber = phoneNumber;
        this.token = token;
        this.password = password;
    }


    /**
     * 修改密码
     *
     * @param orgPassword orgPassword
     * @param newPassword newPassword
     */
    public ChangePasswordBody(String orgPassword, String newPassword) {
        // Change flow: phoneNumber, token and password stay null.
        this.orgPassword = orgPassword;
        this.newPassword = newPassword;
    }
}
