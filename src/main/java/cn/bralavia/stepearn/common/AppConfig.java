/*
 * Holds a fixed main title size and a settable debug flag.
 */
package cn.bralavia.stepearn.common;

public class AppConfig {
    public static final int TITLE_MAIN_TITLE_SIZE = 19;

    public static boolean DEBUG_MODE;

}
