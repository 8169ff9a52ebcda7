/*
 * Holds one step-to-gold exchange state: whether exchanging is allowed, plus the gold amount and
 * step count. Both amounts are kept as strings, each with a plain getter and setter, and nothing
 * is validated or converted.
 */
package cn.bralavia.stepearn.model.home;

public class ExchangeGoldBean {

    private boolean canExchange;
    private String exchangeGold;
    private String exchangeStep;

    public boolean isCanExchange() {
        return canExchange;
    }

    public void setCanExchange(boolean canExchange) {
        this.canExchange = canExchange;
    }

    public String getExchangeGold() {
        return exchangeGold;
    }

    public void setExchangeGold(String exchangeGold) {
        this.exchangeGold = exchangeGold;
    }

    public String getExchangeStep() {
        return exchangeStep;
    }

    public void setExchangeStep(String exchangeStep) {
        this.exchangeStep = exchangeStep;
    }
}
