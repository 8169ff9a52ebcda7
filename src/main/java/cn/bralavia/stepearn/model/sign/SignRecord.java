/*
 * Holds the check-in state: whether today is done, the gold for today and for the next day, the
 * day count and a list of SignInfo periods. Its defaults match the sample above (false and zeros),
 * except attendancePeriods, which is null rather than an empty list until it is set.
 */
package cn.bralavia.stepearn.model.sign;

import java.util.List;

public class SignRecord {

    /**
     * todayAttendance : false
     * todayGold : 0
     * nextDayGold : 10
     * attendanceDays : 0
     * attendancePeriods : []
     */

    private boolean todayAttendance;
    /**
     * nextDayGold is kept separately from todayGold, so a screen can show the upcoming reward
     * before the next check-in.
     */
    private int todayGold;
    private int nextDayGold;
    private int attendanceDays;
    private List<SignInfo> attendancePeriods;

    public boolean isTodayAttendance() {
        return todayAttendance;
    }

    public void setTodayAttendance(boolean todayAttendance) {
        this.todayAttendance = todayAttendance;
    }

    public int getTodayGold() {
        return todayGold;
    }

    public void setTodayGold(int todayGold) {
        this.todayGold = todayGold;
    }

    public int getNextDayGold() {
        return nextDayGold;
    }

    public void setNextDayGold(int nextDayGold) {
        this.nextDayGold = nextDayGold;
    }

    public int getAttendanceDays() {
        return attendanceDays;
    }

    public void setAttendanceDays(int attendanceDays) {
        this.attendanceDays = attendanceDays;
    }

    public List<SignInfo> getAttendancePeriods() {
        return attendancePeriods;
    }

    public void setAttendancePeriods(List<SignInfo> attendancePeriods) {
        this.attendancePeriods = attendancePeriods;
    }
}
