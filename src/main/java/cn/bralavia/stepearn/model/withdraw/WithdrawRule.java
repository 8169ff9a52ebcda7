/*
 * Holds withdrawal setup: bank cards, account gold, a money amount and a list of WithDrawInfo
 * options. accountGold is a long like WalletInfo.currentGold, so comparing it with an option's int
 * golds widens without overflow. Both lists are null until they are set.
 */
package cn.bralavia.stepearn.model.withdraw;

import java.util.List;

public class WithdrawRule {

    /**
     * bankLists : []
     * accountGold : 0
     * money : 0.0
     * ruleList : [{"newcomers":false,"canUseNewcomers":false,"ruleId":0,"golds":0,"withdrawMoney":0}]
     */

    private List<BankCard> bankLists;
    private long accountGold;
    private double money;
    private List<WithDrawInfo> ruleList;

    public List<BankCard> getBankLists() {
        return bankLists;
    }

    public void setBankLists(List<BankCard> bankLists) {
        this.bankLists = bankLists;
    }

    public long getAccountGold() {
        return accountGold;
    }

    public void setAccountGold(long accountGold) {
        this.accountGold = accountGold;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public List<WithDrawInfo> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<WithDrawInfo> ruleList) {
        this.ruleList = ruleList;
    }

}
