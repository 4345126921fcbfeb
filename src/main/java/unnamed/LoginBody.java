/*
 * Gson request body for login, sending the username and password as given under the keys username
 * and password.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginBody {

    @Expose
    @SerializedName("username")
    public String username;
    @Expose
    @SerializedName("password")
    public String password;

    public LoginBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
