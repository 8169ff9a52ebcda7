package cn.bralavia.stepearn.log;

import android.util.Log;

import cn.bralavia.stepearn.utils.JSON;

/**
 * Logcat with any object as the message: text goes as is, anything else as indented JSON.
 */
public class TourCooLogUtil {

    private static final String TAG = "TourCooLogUtil";

    public static void i(String tag, Object msg) {
        Log.i(tag, toText(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, toText(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, toText(msg));
    }

    private static String toText(Object msg) {
        return msg instanceof String ? (String) msg : JSON.format(msg);
    }
}
