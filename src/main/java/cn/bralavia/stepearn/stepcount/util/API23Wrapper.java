/*
 * Thin static pass-throughs to framework methods that exist only from API 23. The @TargetApi
 * annotation only silences lint, so callers must check the SDK level before calling either method.
 */
package cn.bralavia.stepearn.stepcount.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class API23Wrapper {

    @SuppressWarnings("SameParameterValue")
    public static void requestPermission(final Activity context, String[] permission) {
        context.requestPermissions(permission, 42);
    }

    public static void setAlarmWhileIdle(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        am.setAndAllowWhileIdle(type, triggerAtMillis, operation);
    }


}
