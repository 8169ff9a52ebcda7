/*
 * Carries an integer reward together with a GoldVOBean of gold and money strings, each field with
 * a plain getter and setter.
 */
package cn.bralavia.stepearn.model.home;

public class TargetToastBean {

    private int reward;
    private GoldVOBean userGoldVO;

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public GoldVOBean getUserGoldVO() {
        return userGoldVO;
    }

    public void setUserGoldVO(GoldVOBean userGoldVO) {
        this.userGoldVO = userGoldVO;
    }
}
