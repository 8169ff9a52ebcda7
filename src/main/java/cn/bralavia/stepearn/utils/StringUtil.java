package cn.bralavia.stepearn.utils;

import android.text.TextUtils;

import cn.bralavia.stepearn.common.Contacts;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 15 digits (first generation) or 17 digits plus a digit or X check character.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isIdCardNum(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    public static String getNotNullValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * Keeps only the digits, so "165 厘米" gives "165".
     */
    public static String getNumber(String text) {
        return getNotNullValue(text).replaceAll("\\D", "");
    }

    /**
     * True when Integer.parseInt accepts the text, so an empty or too long number is false.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A path without a scheme is taken as relative to the server's base URL.
     */
    public static String getUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        return Contacts.DEV_BASE_URL.trim() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Groups the digits in fours: "6222021234567890123" gives "6222 0212 3456 7890 123".
     */
    public static String formatBankcard(String cardNum) {
        return getNotNullValue(cardNum).replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }
}
