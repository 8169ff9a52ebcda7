/*
 * Groups a user's VIP page data: an icon string, running totals of gold and steps, and two nested
 * objects, a VipLevel for standing and a VipInfo for reward rules. The nested objects are held by
 * reference and are null until they are set, so callers must null-check them before reading, for
 * example, getVipLevelInfoVO().getNextVipLevel().
 */
package cn.bralavia.stepearn.model.vip;

public class VipRule {

    /**
     * userIcon : 123
     * accumulativeGolds : 0
     * accumulativeSteps : 0
     * vipLevelInfoVO : {"vipLevel":0,"todayGolds":0,"nextVipLevel":0,"vipLevelDiffGolds":0,"upgradeGolds":0}
     * vipRuleInfoVO : {"maxLuckGold":0,"minLuckGold":0,"stepReward":0,"browseNewsReward":0,"attendanceReward":0}
     */

    private String userIcon;
    private int accumulativeGolds;
    private int accumulativeSteps;
    /**
     * Held as a VipLevel and shown in the sample as a JSON object with the same field names.
     */
    private VipLevel vipLevelInfoVO;
    /**
     * Held as a VipInfo, whose fields match the nested sample object above.
     */
    private VipInfo vipRuleInfoVO;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getAccumulativeGolds() {
        return accumulativeGolds;
    }

    public void setAccumulativeGolds(int accumulativeGolds) {
        this.accumulativeGolds = accumulativeGolds;
    }

    public int getAccumulativeSteps() {
        return accumulativeSteps;
    }

    public void setAccumulativeSteps(int accumulativeSteps) {
        this.accumulativeSteps = accumulativeSteps;
    }

    public VipLevel getVipLevelInfoVO() {
        return vipLevelInfoVO;
    }

    public void setVipLevelInfoVO(VipLevel vipLevelInfoVO) {
        this.vipLevelInfoVO = vipLevelInfoVO;
    }

    public VipInfo getVipRuleInfoVO() {
        return vipRuleInfoVO;
    }

    public void setVipRuleInfoVO(VipInfo vipRuleInfoVO) {
        this.vipRuleInfoVO = vipRuleInfoVO;
    }
}
