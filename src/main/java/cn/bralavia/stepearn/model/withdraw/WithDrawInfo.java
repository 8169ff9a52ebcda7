/*
 * Describes one withdrawal option: a rule id, the gold it costs, the withdrawal amount, newcomer
 * flags and a selection flag. withdrawMoney is an int, unlike the double money in WithdrawRule and
 * WalletInfo.
 */
package cn.bralavia.stepearn.model.withdraw;

public class WithDrawInfo {

    /**
     * newcomers : true
     * canUseNewcomers : true
     */

    private boolean newcomers;
    private boolean canUseNewcomers;
    private int ruleId;
    private int golds;
    private int withdrawMoney;
    /**
     * Not part of the sample data. It is a standalone flag that the other fields do not affect and
     * that defaults to false.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    public int getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(int withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public boolean isNewcomers() {
        return newcomers;
    }

    public void setNewcomers(boolean newcomers) {
        this.newcomers = newcomers;
    }

    public boolean isCanUseNewcomers() {
        return canUseNewcomers;
    }

    public void setCanUseNewcomers(boolean canUseNewcomers) {
        this.canUseNewcomers = canUseNewcomers;
    }
}
