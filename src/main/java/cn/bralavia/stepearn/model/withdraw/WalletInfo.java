/*
 * Holds wallet totals: current gold, today's gold, accumulated gold, a gold-to-money ratio and a
 * money amount. currentGold is a long, while the other gold counts are ints. money is a double
 * that is stored as given and never computed from the ratio here, so the two values can disagree.
 */
package cn.bralavia.stepearn.model.withdraw;

public class WalletInfo {

    /**
     * currentGold : 0
     * todayGold : 0
     * goldToMoneyRatio : 0
     * money : 0.0
     * accumulativeGolds : 0
     */

    private long currentGold;
    private int todayGold;
    /**
     * Stored as an int that defaults to 0, so a caller that divides by it must guard against zero.
     */
    private int goldToMoneyRatio;
    private double money;
    private int accumulativeGolds;

    public int getAccumulativeGolds() {
        return accumulativeGolds;
    }

    public void setAccumulativeGolds(int accumulativeGolds) {
        this.accumulativeGolds = accumulativeGolds;
    }

    public long getCurrentGold() {
        return currentGold;
    }

    public void setCurrentGold(long currentGold) {
        this.currentGold = currentGold;
    }

    public int getGoldToMoneyRatio() {
        return goldToMoneyRatio;
    }

    public void setGoldToMoneyRatio(int goldToMoneyRatio) {
        this.goldToMoneyRatio = goldToMoneyRatio;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getTodayGold() {
        return todayGold;
    }

    public void setTodayGold(int todayGold) {
        this.todayGold = todayGold;
    }
}
