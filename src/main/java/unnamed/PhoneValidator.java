package unnamed;

import android.text.TextUtils;

public class PhoneValidator {

    /**
     * 判断是否为有效的中国内地移动电话号码
     */
    public static boolean isChineseMobile(String phone) {
        // Optional "86" prefix, which may itself start with '0' or '+'. Then one optional space or
        // hyphen, then 13x, 14x, 15x, 17x or 18x followed by eight digits.
        return matchesPattern(phone, "^([0+]?86)?[\\s-]?((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
    }

    /**
     * cell phone alike pattern match
     *
     * @param number cellphone pattern
     * @param regex regex
     * @return boolean
     */
    private static boolean matchesPattern(String number, String regex) {
        // Null or empty input returns false instead of throwing.
        return TextUtils.isEmpty(number)? false : number.matches(regex);
    }

    /**
     * 是否是手机号码
     *
     * @param number number
     */
    public static boolean isMobileDigits(String number) {
        return matchesPattern(number, "^([0+]?86)?[\\s-]?\\d{11}$");
    }

}
