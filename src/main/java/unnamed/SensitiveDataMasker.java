/*
 * Masks the middle of a phone number or an identity number with asterisks, but only when the
 * matching validator accepts the input. Input the validator rejects comes back unchanged, and so
 * does a null phone number.
 */
package unnamed;

public class SensitiveDataMasker {


    /**
     * 把手机号中间部分遮罩
     *
     * @param phone 手机号码
     * @return mask手机号码
     */
    public static String maskPhone(String phone) {
        if(PhoneValidator.isChineseMobile(phone)) {
            char[] phoneNumberChars = phone.toCharArray();
            // Masks the four characters before the last four, so an 11-digit number keeps its
            // first 3 and last 4.
            int index = (phoneNumberChars.length - 4) - 4;
            for(int i=index;i<phoneNumberChars.length - 4;i++) {
                phoneNumberChars[i] = '*';
            }
            return String.valueOf(phoneNumberChars);
        }
        return phone;
    }


    /**
     * 把身份证中间部分遮罩
     *
     * @param id 身份证号
     * @return mask身份证号
     */
    public static String maskIdCard(String id) {
        // A null id throws in the validator. Masking copies the original characters, not the
        // upper-cased ones the validator checked.
        if(IdCardValidator.isValidIdCard(id)) {
            int length = id.length();
            char[] idChars = id.toCharArray();
            if(length == 18) {
                // For 18 characters this is 10, so positions 10 to 15 are masked, keeping the
                // first 10 and the last 2.
                int index = (idChars.length - 2) - (idChars.length - 12);
                for(int i=index;i<idChars.length - 2;i++) {
                    idChars[i] = '*';
                }
                return String.valueOf(idChars);
            } else if(length == 15) {
                // For 15 characters this is 6, so positions 6 to 13 are masked, keeping the first
                // 6 and the last one.
                int index = (idChars.length - 1) - 8;
                for(int i=index;i<idChars.length - 1;i++) {
                    idChars[i] = '*';
                }
                return String.valueOf(idChars);
            }
        }
        return id;
    }




}
