/*
 * Describes one task entry: its name, description, link, reward, target and finished counts, an
 * int id, and whether its reward can be claimed now. Counts and reward are kept as strings and are
 * never validated or parsed here. canReceiveReward is set independently of the counts and is not
 * derived from them.
 */
package cn.bralavia.stepearn.model.earn;

public class TodayTask {

    private boolean canReceiveReward;
    private String reward;
    /**
     * Compare targetTimes and finishedTimes only after parsing them as numbers, since as strings
     * "10" sorts before "9".
     */
    private String targetTimes;
    private String taskDesc;
    private String taskName;
    private String taskUrl;
    private String finishedTimes;
    private int iconResourcesId;
    /**
     * Defaults to 0 until setId is called, and iconResourcesId likewise stays 0.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public boolean isCanReceiveReward() {
        return canReceiveReward;
    }

    public void setCanReceiveReward(boolean canReceiveReward) {
        this.canReceiveReward = canReceiveReward;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getTargetTimes() {
        return targetTimes;
    }

    public void setTargetTimes(String targetTimes) {
        this.targetTimes = targetTimes;
    }

    public String getFinishedTimes() {
        return finishedTimes;
    }

    public void setFinishedTimes(String finishedTimes) {
        this.finishedTimes = finishedTimes;
    }
}
