/*
 * Defines string route paths for screens; account routes share the MODULE_ACCOUNT prefix, while
 * the search and weather paths are written out in full.
 */
package cn.bralavia.stepearn.common;

public class RouteConstance {
    public static final String TAG = "RouteConstance";

    private static final String MODULE_ACCOUNT = "/account/";
    public static final String ACTIVITY_URL_LOGIN = MODULE_ACCOUNT + "ChooseLoginActivity";
    public static final String ACTIVITY_URL_SETTING = MODULE_ACCOUNT + "SettingActivity";
    public static final String ACTIVITY_URL_SEARCH = "/mvp/search/SearchActivity";
    public static final String ACTIVITY_URL_WEATHER = "/mvp/weather/WeatherActivity";
    public static final String ACTIVITY_URL_FORGET_PASS = MODULE_ACCOUNT + "ForgetPasswordActivity";
    /**
     * Resolves to "/account/persion_data/PersonalDataActivity", one path level deeper than the
     * other account routes.
     */
    public static final String ACTIVITY_URL_PERSONAL_DATA = MODULE_ACCOUNT + "persion_data/PersonalDataActivity";

}
