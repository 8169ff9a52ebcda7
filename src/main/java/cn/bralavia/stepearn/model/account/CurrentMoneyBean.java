/*
 * Holds a gold balance and a money amount as strings; UserInfo stores it as a JSON text column
 * through its converter.
 */
package cn.bralavia.stepearn.model.account;

public class CurrentMoneyBean {

    private String currentGold;
    private String money;

    public String getCurrentGold() {
        return currentGold;
    }

    public void setCurrentGold(String currentGold) {
        this.currentGold = currentGold;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
