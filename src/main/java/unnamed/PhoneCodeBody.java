package unnamed;

/**
 * 用于各种验证码请求参数
 */
public class PhoneCodeBody {

    @yn
    @yp(a = "phone_number")
    public String phoneNumber;
    @yn
    @yp(a = "code")
    public String code;

    /**
     * Both values are stored as given, without checks; either may be null.
     */
    public PhoneCodeBody(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

}
