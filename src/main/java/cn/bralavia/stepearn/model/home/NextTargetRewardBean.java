/*
 * Holds a reward gold amount and a target step count, both as strings, with plain getters and
 * setters; nothing here parses or checks them.
 */
package cn.bralavia.stepearn.model.home;

public class NextTargetRewardBean {

    private String rewardGold;
    private String targetSteps;

    public String getRewardGold() {
        return rewardGold;
    }

    public void setRewardGold(String rewardGold) {
        this.rewardGold = rewardGold;
    }

    public String getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(String targetSteps) {
        this.targetSteps = targetSteps;
    }
}
