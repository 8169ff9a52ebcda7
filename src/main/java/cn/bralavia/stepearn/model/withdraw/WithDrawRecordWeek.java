/*
 * Groups withdrawal detail records under one day string, and records stays null until it is set.
 */
package cn.bralavia.stepearn.model.withdraw;

import java.util.List;

public class WithDrawRecordWeek {
    private String day;
    private List<WithDrawRecordDetail> records;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<WithDrawRecordDetail> getRecords() {
        return records;
    }

    public void setRecords(List<WithDrawRecordDetail> records) {
        this.records = records;
    }
}
