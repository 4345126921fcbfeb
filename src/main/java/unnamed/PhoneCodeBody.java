/*
 * Gson body pairing a phone number with a code, sent as phone_number and code.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用于各种验证码请求参数
 */
public class PhoneCodeBody {

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;
    @Expose
    @SerializedName("code")
    public String code;

    public PhoneCodeBody(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

}
