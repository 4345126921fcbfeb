/*
 * Serialized with Gson under the JSON names given by SerializedName; every field carries Expose,
 * so a Gson that requires Expose still writes all three.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the register request: the phone number, the chosen login password and the SMS or voice
 * code sent to that phone.
 */
public class RegisterRequest {

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;
    @Expose
    @SerializedName("password")
    public String password;
    @Expose
    @SerializedName("code")
    public String code;

    public RegisterRequest(String phoneNumber, String password, String code) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.code = code;
    }
}
