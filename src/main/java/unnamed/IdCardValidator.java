/*
 * Checks an identity number of 15 or 18 characters in stages: the length, a two-digit area prefix
 * against a fixed list, the embedded birth date against today, and for 18 characters a weighted
 * check character. isValidIdCard runs the stages in that order, stops at the first failure and
 * logs a debug message for it. The input is upper-cased first, so a lower-case final letter is
 * compared as upper case.
 */
package unnamed;

import com.fenmero.lib_core.GSLog;

import java.util.Arrays;
import java.util.Calendar;

public class IdCardValidator {
    /**
     * One weight per character before the check character; checkChecksum reads all 17 of them for
     * an 18-character number.
     */
    private static final byte[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Must stay in ascending order, because isValidAreaCode looks codes up with a binary search.
     */
    private static final int[] AREA_CODES = new int[]{11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 60, 61, 62, 63, 64, 65, 71, 81, 82};


    /**
     * 检查是否是有效身份证
     *
     * @param id 15位或18位身份证号
     */
    public static boolean isValidIdCard(String id) {
        // A null id throws here.
        String str = id.toUpperCase();
        int length = str.length();
        boolean isValid = isValidLength(length);		// 是否有效长度
        if(!isValid) {
            logError("密码长度不正确");
            return isValid;
        }
        isValid = isValidAreaCode(str);						// 验证区域代码
        if(!isValid) {
            logError("区域标识不正确");
            return isValid;
        }
        // This runs only after the length check passes, so the substring bounds in
        // extractBirthDate always hold.
        String dateString = extractBirthDate(str, isEighteenDigits(length));	//获取birth date
        isValid = isValidBirthDate(dateString);				// 验证生日
        if(!isValid) {
            logError("出生日期不正确");
            return isValid;
        }
        // 验证校验码是否正确
        isValid = isEighteenDigits(length) ? checkChecksum(str) : true;
        if(!isValid) {
            logError("校验码不正确");
            return isValid;
        }
        return isValid;
    }

    /**
     * 验证区域代码
     *
     * @param id 15位或18位身份证号
     * @return 是否有效
     */
    private static boolean isValidAreaCode(String id) {
        boolean isValid = false;
        try{
            // A non-numeric prefix makes Integer.valueOf throw, and the catch turns that into
            // false.
            int areaCode = Integer.valueOf(id.substring(0, 2));		// 获取并验证城市标识
            int index = Arrays.binarySearch(AREA_CODES, areaCode);
            isValid = index >= 0 ? true : false;
        }catch(Exception e) {
            isValid = false;
        }
        return isValid;
    }

    private static void logError(String errmsg) {
        GSLog.debug(errmsg);
    }

    /**
     * 判断是否是18位身份证
     *
     * @param length 身份证长度
     * @return boolean
     */
    private static boolean isEighteenDigits(int length) {
        return length == 18;
    }

    /**
     * 判断是否是有效长度
     *
     * @param length 身份证长度
     * @return boolean
     */
    private static boolean isValidLength(int length) {
        return length == 15 || length == 18;
    }

    /**
     * 提取出生日期
     *
     * @param id 身份证号
     * @param isEighteenDigits 是否为18位
     * @return 出生日期
     */
    private static String extractBirthDate(String id, boolean isEighteenDigits) {
        // 18 characters hold an eight-digit date at positions 6 to 13. 15 characters hold six
        // digits at positions 6 to 11, and the century 19 is prefixed to them.
        String dateString = isEighteenDigits ? id.substring(6, 14) : "19"+ id.substring(6, 12);
        logError(String.format("ID Date:%s flag:%b", dateString, isEighteenDigits));
        return dateString;
    }

    /**
     * 判断是否是有效校验码
     *
     * @param id 身份证号
     * @return 是否有效
     */
    private static boolean checkChecksum(String id) {
        int result = 0;
        boolean isValid = false;
        char[] cs = id.toCharArray();
        // Sums each digit times its weight over every character but the last, which for 18
        // characters is 17 pairs.
        for(int i=0;i<cs.length - 1;i++) {
            // Any character other than a digit before the check character makes the ID invalid.
            if (cs[i] < '0' || cs[i] > '9') return false;
            result += (cs[i] - '0') * WEIGHTS[i];
        }

        // The remainder, 0 to 10, indexes codeString. For example, a remainder of 2 requires 'X'
        // as the last character, and because the input was upper-cased a lower-case x also passes.
        int remainder = result % 11;
        String codeString = "10X98765432";
        if(codeString.charAt(remainder) == id.charAt(cs.length-1)) {
            isValid = true;
        }
        return isValid;
    }


    /**
     * 判断出生日期是否有效
     *
     * @param dateString 日期字符串
     * @return 是否有效
     */
    private static boolean isValidBirthDate(String dateString) {
        boolean isValid = true;
        try{
            int birthDate = Integer.valueOf(dateString);
            Calendar calendar = Calendar.getInstance();
            // Today as a yyyymmdd integer, so dates compare as plain numbers.
            int today = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) +1)*100  + calendar.get(Calendar.DATE);	// 获取当前日期

            logError(String.format("Date:%d  Now:%d", birthDate, today));
            // The date must be above 19000000 and strictly before today. A non-numeric date throws
            // and the catch rejects it.
            isValid = (birthDate > 19000000 && birthDate < today) ? true : false;
        }catch(Exception e) {			// 一旦int转换出错，则撒泼
            isValid = false;
        }
        return isValid;
    }
}
