package cn.bralavia.stepearn.utils;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;

/**
 * The app's internal and external cache folders; their contents are cleared, the folders stay.
 */
public class DataCleanManager {

    /**
     * One decimal with a unit, e.g. "1.2MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = FileUtils.getLength(context.getCacheDir()) + FileUtils.getLength(context.getExternalCacheDir());
        return ConvertUtils.byte2FitMemorySize(size, 1);
    }

    public static void cleanInternalCache(Context context) {
        FileUtils.deleteAllInDir(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        FileUtils.deleteAllInDir(context.getExternalCacheDir());
    }
}
