package cn.bralavia.stepearn.stepcount.util;

import java.util.Calendar;

public abstract class Util {

    /**
     * Today at 00:00:00.000 local time, in millis: the key of today's row in Database.
     */
    public static long getToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
