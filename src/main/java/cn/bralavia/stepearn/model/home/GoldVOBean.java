/*
 * Serializable holder of two string values, current gold and money, with plain getters and setters
 * and no parsing or checks.
 */
package cn.bralavia.stepearn.model.home;

import java.io.Serializable;

public class GoldVOBean implements Serializable {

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
