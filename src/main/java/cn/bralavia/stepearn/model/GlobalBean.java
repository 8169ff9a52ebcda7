/*
 * Carries six app-wide settings, such as conversion ratios and reward amounts, as plain strings
 * with getters and setters. Nothing is parsed or checked, and every field stays null until its
 * setter runs, so a caller must handle null and convert each value to a number itself.
 */
package cn.bralavia.stepearn.model;

public class GlobalBean {

    private String goldToMoneyRatio;//最新兑换比例
    private String inviteReward;//邀请奖励
    private String maxConversionSteps;//每次兑换金币使用的最大不足步数。
    private String newUserReward;//注册奖励，注册完成后立即赠送
    private String readNewsReward;//每读1篇新闻获取的金币奖励数
    private String stepToGoldRatio;//最新步数换金比

    /**
     * Returns the text exactly as it was set; any parsing happens in the caller.
     */
    public String getGoldToMoneyRatio() {
        return goldToMoneyRatio;
    }

    public void setGoldToMoneyRatio(String goldToMoneyRatio) {
        this.goldToMoneyRatio = goldToMoneyRatio;
    }

    public String getInviteReward() {
        return inviteReward;
    }

    public void setInviteReward(String inviteReward) {
        this.inviteReward = inviteReward;
    }

    public String getMaxConversionSteps() {
        return maxConversionSteps;
    }

    public void setMaxConversionSteps(String maxConversionSteps) {
        this.maxConversionSteps = maxConversionSteps;
    }

    public String getNewUserReward() {
        return newUserReward;
    }

    public void setNewUserReward(String newUserReward) {
        this.newUserReward = newUserReward;
    }

    public String getReadNewsReward() {
        return readNewsReward;
    }

    public void setReadNewsReward(String readNewsReward) {
        this.readNewsReward = readNewsReward;
    }

    public String getStepToGoldRatio() {
        return stepToGoldRatio;
    }

    public void setStepToGoldRatio(String stepToGoldRatio) {
        this.stepToGoldRatio = stepToGoldRatio;
    }
}
