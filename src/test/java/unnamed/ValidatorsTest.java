/*
 * The tests pin down IdCardValidator and PhoneValidator with accepted and rejected examples, each
 * rejection named for its cause. For ID numbers that covers length, area, birth date, check
 * character and stray spaces. For phones, isChineseMobile also checks the number's prefix and
 * accepts a country prefix, while isMobileDigits only counts eleven digits.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID-number and phone rules that the card-binding and login screens rest on. */
public class ValidatorsTest extends com.solnotor.gezi.AppTest {

    @Test
    public void idCardPassesOnlyWithLengthAreaBirthDateAndCheckCharacter() {
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        assertTrue("lowercase x is the same check character", IdCardValidator.isValidIdCard("11010519491231002x"));
        assertTrue("15 characters carry no check character", IdCardValidator.isValidIdCard("110105491231002"));
        assertFalse("wrong check character", IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse("unknown area", IdCardValidator.isValidIdCard("99010519491231002X"));
        // The birth year 2999 lies in the future, so this number fails even though the rest
        // matches the first accepted number.
        assertFalse("born in the future", IdCardValidator.isValidIdCard("11010529991231002X"));
        assertFalse("wrong length", IdCardValidator.isValidIdCard("1101051949123100"));
        // Spaces in place of digits still make eighteen characters, but the number must fail.
        assertFalse("spaces among the digits", IdCardValidator.isValidIdCard("11    19491231002X"));
    }

    @Test
    public void mobileNumbersAcceptAnOptionalCountryPrefix() {
        assertTrue(PhoneValidator.isChineseMobile("13800138000"));
        assertTrue(PhoneValidator.isChineseMobile("+86 13800138000"));
        assertFalse("no such mobile prefix", PhoneValidator.isChineseMobile("12800138000"));
        // null must give false, not an exception.
        assertFalse(PhoneValidator.isChineseMobile(null));
        assertTrue("any eleven digits pass the login check", PhoneValidator.isMobileDigits("12800138000"));
        // Ten digits are one too few.
        assertFalse(PhoneValidator.isMobileDigits("1380013800"));
    }
}
