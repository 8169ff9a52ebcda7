/*
 * Read-only day entry: its day number, whether it was attended, and its gold amount as an int.
 */
package cn.bralavia.stepearn.model.sign;

/**
 * One day (1..7) of the sign-in week.
 */
public class SignInfo {
    private int day;
    private boolean hasAttendance;
    private int gold;

    public int getDay() {
        return day;
    }

    public boolean isHasAttendance() {
        return hasAttendance;
    }

    public int getGold() {
        return gold;
    }
}
