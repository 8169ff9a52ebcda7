/*
 * Static helpers for dialogs: dp-to-pixel conversion, a main-thread guard, and dimming the
 * activity window behind a popup.
 */
package cn.bralavia.stepearn.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

public final class DialogUtils {

    /**
     * dip转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            // Thrown when the current thread's looper is not the main looper, which includes
            // threads that have no looper.
            throw new IllegalStateException("请不要在子线程中做弹窗操作");
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        Window window = activity.getWindow();
        if (window != null) {
            // Only an exact 1f clears FLAG_DIM_BEHIND; any other value, such as 0.7f, sets it
            // along with the new alpha.
            if (alpha == 1f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);

        }
    }

}
