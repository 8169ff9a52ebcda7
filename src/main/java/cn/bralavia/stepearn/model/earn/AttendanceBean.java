/*
 * Carries an attendance day count and a gold amount, both kept as unparsed strings, with plain
 * getters and setters and no checks.
 */
package cn.bralavia.stepearn.model.earn;

public class AttendanceBean {

    private String attendanceDays;
    private String gold;

    public String getAttendanceDays() {
        return attendanceDays;
    }

    public void setAttendanceDays(String attendanceDays) {
        this.attendanceDays = attendanceDays;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }
}
