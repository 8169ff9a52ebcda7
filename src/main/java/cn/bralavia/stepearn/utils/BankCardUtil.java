package cn.bralavia.stepearn.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Bank name from the card's six-digit issuer prefix (BIN), for a few debit cards of major banks.
 */
public class BankCardUtil {

    private static final Map<String, String> BANKS = new HashMap<>();

    static {
        BANKS.put("622202", "工商银行");
        BANKS.put("621226", "工商银行");
        BANKS.put("622848", "农业银行");
        BANKS.put("621700", "建设银行");
        BANKS.put("622700", "建设银行");
        BANKS.put("621661", "中国银行");
        BANKS.put("622262", "交通银行");
        BANKS.put("622588", "招商银行");
    }

    /**
     * An unknown prefix gives "", leaving the bank name for the user to type.
     */
    public static String getNameOfBank(char[] cardNumber, int offset) {
        String name = BANKS.get(new String(cardNumber, offset, 6));
        return name == null ? "" : name;
    }
}
