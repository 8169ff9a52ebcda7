/*
 * Read-only detail line of a withdrawal: its time, title and gold amount, each kept as text.
 */
package cn.bralavia.stepearn.model.withdraw;

/**
 * Strings, since they go straight into TextView.setText.
 */
public class WithDrawRecordDetail {
    private String time;
    private String title;
    private String golds;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getGolds() {
        return golds;
    }
}
