/*
 * Holds a user's VIP standing: the current and next level, today's gold, the gold difference to
 * the next level and the upgrade gold. reachMaxVipLevel is a separate flag that is not derived
 * from the level numbers, so it must be read directly rather than inferred from nextVipLevel. All
 * values are set only through the setters, and the ints default to 0.
 */
package cn.bralavia.stepearn.model.vip;

public class VipLevel {

    /**
     * vipLevel : 0
     * todayGolds : 0
     * nextVipLevel : 0
     * vipLevelDiffGolds : 0
     * upgradeGolds : 0
     */

    private int vipLevel;
    private int todayGolds;
    private int nextVipLevel;
    private int vipLevelDiffGolds;
    private int upgradeGolds;
    /**
     * Not in the sample above, and false unless it is set explicitly.
     */
    private boolean reachMaxVipLevel;

    public boolean isReachMaxVipLevel() {
        return reachMaxVipLevel;
    }

    public void setReachMaxVipLevel(boolean reachMaxVipLevel) {
        this.reachMaxVipLevel = reachMaxVipLevel;
    }

    public int getTodayGolds() {
        return todayGolds;
    }

    public void setTodayGolds(int todayGolds) {
        this.todayGolds = todayGolds;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getNextVipLevel() {
        return nextVipLevel;
    }

    public void setNextVipLevel(int nextVipLevel) {
        this.nextVipLevel = nextVipLevel;
    }

    public int getVipLevelDiffGolds() {
        return vipLevelDiffGolds;
    }

    public void setVipLevelDiffGolds(int vipLevelDiffGolds) {
        this.vipLevelDiffGolds = vipLevelDiffGolds;
    }

    public int getUpgradeGolds() {
        return upgradeGolds;
    }

    public void setUpgradeGolds(int upgradeGolds) {
        this.upgradeGolds = upgradeGolds;
    }

}
