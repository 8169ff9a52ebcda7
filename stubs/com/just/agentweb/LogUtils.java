// Stand-in for com.just.agentweb.LogUtils: the error log call the presenters make.
package com.just.agentweb;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /** msg is often Throwable.getMessage(), which may be null. */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
