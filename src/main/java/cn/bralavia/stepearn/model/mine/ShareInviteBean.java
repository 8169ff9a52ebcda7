/*
 * Carries the values shown on a share or invite screen: steps, days, invite code, walk time,
 * calorie and distance. Every field is a String with a plain getter and setter, so nothing is
 * parsed or validated here, and any field that is never set reads as null.
 */
package cn.bralavia.stepearn.model.mine;

public class ShareInviteBean {

    private String steps;
    private String days;
    private String inviteCode;
    private String walkTime;
    private String calorie;
    private String distance;

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(String walkTime) {
        this.walkTime = walkTime;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
