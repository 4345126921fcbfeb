/*
 * Gson request body for password requests; each constructor fills only its own fields and leaves
 * the rest null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordBody {

    /**
     * Of the two constructors, only the three-argument one sets this, together with token and
     * password.
     */
    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("new_password")
    public String newPassword;
    /**
     * Of the two constructors, only the two-argument one sets this, together with newPassword.
     */
    @Expose
    @SerializedName("org_password")
    public String orgPassword;
    @Expose
    @SerializedName("password")
    public String password;

    /**
     * 注册、找回密码
     *
     * @param phoneNumber phoneNumber
     * @param token token
     * @param password password
     */
    public ChangePasswordBody(String phoneNumber, String token, String password) {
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
        this.orgPassword = orgPassword;
        this.newPassword = newPassword;
    }
}
