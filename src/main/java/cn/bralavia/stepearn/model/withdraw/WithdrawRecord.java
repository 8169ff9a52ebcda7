/*
 * Read-only withdrawal record: gold spent as an int, the money amount as a double, a status string
 * and a creation time kept as text.
 */
package cn.bralavia.stepearn.model.withdraw;

/**
 * withdrawStatus is WAIT, FAIL or SUCCESS.
 */
public class WithdrawRecord {
    private int withdrawGold;
    private double withdrawMoney;
    private String withdrawStatus;
    private String createTime;

    public int getWithdrawGold() {
        return withdrawGold;
    }

    public double getWithdrawMoney() {
        return withdrawMoney;
    }

    public String getWithdrawStatus() {
        return withdrawStatus;
    }

    public String getCreateTime() {
        return createTime;
    }
}
