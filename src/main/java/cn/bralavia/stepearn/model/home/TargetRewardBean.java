package cn.bralavia.stepearn.model.home;

/**
 * getHasReward, not isHasReward, so Kotlin reads it as hasReward.
 */
public class TargetRewardBean {
    private boolean hasReward;

    public boolean getHasReward() {
        return hasReward;
    }
}
