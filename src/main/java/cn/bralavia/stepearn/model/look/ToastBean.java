/*
 * Holds a money amount and current and earned gold counts, all kept as strings, so callers must
 * parse them before doing any arithmetic.
 */
package cn.bralavia.stepearn.model.look;

public class ToastBean {

    private String money;

    private String currentGold;

    private String incomeGold;

    public String getCurrentGold() {
        return currentGold;
    }

    public void setCurrentGold(String currentGold) {
        this.currentGold = currentGold;
    }

    public String getIncomeGold() {
        return incomeGold;
    }

    public void setIncomeGold(String incomeGold) {
        this.incomeGold = incomeGold;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
