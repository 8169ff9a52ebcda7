/*
 * Holds a step target together with a list of per-record entries. The target and the step counts
 * are ints, while the calorie and date in each record are strings, so comparing a record's step
 * against targetStep needs no parsing. records is null until it is set.
 */
package cn.bralavia.stepearn.model.mine;

import java.util.List;

public class StepRecord {

    private int targetStep;
    private List<RecordsBean> records;

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * One record entry. step, stepConversion and walk default to 0, and calorie and createDate
     * default to null.
     */
    public static class RecordsBean {

        private String calorie;
        private String createDate;
        private int step;
        private int stepConversion;
        private int walk;

        public String getCalorie() {
            return calorie;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public int getStepConversion() {
            return stepConversion;
        }

        public void setStepConversion(int stepConversion) {
            this.stepConversion = stepConversion;
        }

        public int getWalk() {
            return walk;
        }

        public void setWalk(int walk) {
            this.walk = walk;
        }
    }
}
