package cn.bralavia.stepearn.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class FormatUtil {

    /**
     * Thousands separators with scale decimals: ("1234567", 0) gives "1,234,567".
     */
    public static String formatBigNumber(String number, int scale) {
        return formatBigNumber(new BigDecimal(number), scale);
    }

    public static String formatBigNumber(long number, int scale) {
        return formatBigNumber(BigDecimal.valueOf(number), scale);
    }

    private static String formatBigNumber(BigDecimal number, int scale) {
        return String.format(Locale.US, "%,." + scale + "f", number);
    }

    /**
     * Two decimals, so 12.5 gives "12.50".
     */
    public static String formatMoneyDefault(double money) {
        return formatDoubleSize(money, 2);
    }

    /**
     * Rounds half up on the decimal value: (20.05, 1) gives "20.1", not the binary 20.0.
     */
    public static String formatDoubleSize(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
