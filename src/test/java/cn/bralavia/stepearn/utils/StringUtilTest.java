/*
 * Checks StringUtil's phone and ID-number validators by comparing a list of expected booleans with
 * the results for a row of inputs.
 */
package cn.bralavia.stepearn.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    /** Eleven digits starting 13 to 19. */
    @Test
    public void mobileNumber() {
        // Inputs pair by position with the flags: a second digit of 2, ten digits, twelve digits,
        // a letter and null must each give false, and null must not throw.
        assertEquals(Arrays.asList(true, true, false, false, false, false, false), Arrays.asList(
                StringUtil.isMobileNumber("13900005000"), StringUtil.isMobileNumber("19900005000"),
                StringUtil.isMobileNumber("12900005000"), StringUtil.isMobileNumber("1390000500"),
                StringUtil.isMobileNumber("139000050001"), StringUtil.isMobileNumber("1390000500a"),
                StringUtil.isMobileNumber(null)));
    }

    /** 15 digits, or 17 digits and a digit or X. */
    @Test
    public void idCardNumber() {
        // A lowercase x counts like X; sixteen digits, an X before the last place, nineteen digits
        // and null are each rejected.
        assertEquals(Arrays.asList(true, true, true, true, false, false, false, false), Arrays.asList(
                StringUtil.isIdCardNum("110105491231002"), StringUtil.isIdCardNum("110105194912310021"),
                StringUtil.isIdCardNum("11010519491231002X"), StringUtil.isIdCardNum("11010519491231002x"),
                StringUtil.isIdCardNum("1101051949123100"), StringUtil.isIdCardNum("1101051949123100X2"),
                StringUtil.isIdCardNum("1101051949123100211"), StringUtil.isIdCardNum(null)));
    }
}
