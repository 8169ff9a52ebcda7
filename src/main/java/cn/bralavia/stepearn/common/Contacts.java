/*
 * Holds server addresses, share and introduction page links, an app id and settable static flags.
 */
package cn.bralavia.stepearn.common;

public class Contacts {

    public static String DEV_BASE_URL = " http://203.0.113.21/";
    /**
     * Same address as DEV_BASE_URL without the trailing slash.
     */
    public static String DEV_BASE_URL_NO_LINE = " http://203.0.113.21";

    public static String SHARE_URL = "http://203.0.113.21/download/index.html#/download";
    public static String ZHUAN_QIAN_URL = "http://203.0.113.21/download/index.html#/introduce";


    public static boolean cache = true;

    public static final String WX_APPID = "YOUR_WX_APP_ID";

    public static int wx_mode = 0;

}
