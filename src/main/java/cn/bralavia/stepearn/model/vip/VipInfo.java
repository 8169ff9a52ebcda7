/*
 * Holds VIP reward figures: a lower and upper luck-gold bound and per-action rewards for steps,
 * news browsing and attendance. The fields are plain ints that default to 0, and nothing here
 * checks that minLuckGold is at most maxLuckGold, so a caller drawing a value between them should
 * check the order itself.
 */
package cn.bralavia.stepearn.model.vip;

public class VipInfo {

    /**
     * maxLuckGold : 0
     * minLuckGold : 0
     * stepReward : 0
     * browseNewsReward : 0
     * attendanceReward : 0
     */

    private int minLuckGold;
    /**
     * Paired with minLuckGold as the upper end of the luck-gold range.
     */
    private int maxLuckGold;
    private int stepReward;
    private int browseNewsReward;
    private int attendanceReward;

    public int getMinLuckGold() {
        return minLuckGold;
    }

    public void setMinLuckGold(int minLuckGold) {
        this.minLuckGold = minLuckGold;
    }

    public int getMaxLuckGold() {
        return maxLuckGold;
    }

    public void setMaxLuckGold(int maxLuckGold) {
        this.maxLuckGold = maxLuckGold;
    }

    public int getStepReward() {
        return stepReward;
    }

    public void setStepReward(int stepReward) {
        this.stepReward = stepReward;
    }

    public int getBrowseNewsReward() {
        return browseNewsReward;
    }

    public void setBrowseNewsReward(int browseNewsReward) {
        this.browseNewsReward = browseNewsReward;
    }

    public int getAttendanceReward() {
        return attendanceReward;
    }

    public void setAttendanceReward(int attendanceReward) {
        this.attendanceReward = attendanceReward;
    }
}
