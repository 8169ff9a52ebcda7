/*
 * Pairs a step-to-gold conversion result with a GoldVOBean, each reached through its own getter
 * and setter. The nested StepConvertGoldVOBean holds the exchanged gold and steps as ints, while
 * ExchangeGoldBean keeps fields with the same names as strings.
 */
package cn.bralavia.stepearn.model.home;

public class StepToastBean {

    private StepConvertGoldVOBean stepConvertGoldVO;
    private GoldVOBean userGoldVO;

    public StepConvertGoldVOBean getStepConvertGoldVO() {
        return stepConvertGoldVO;
    }

    public void setStepConvertGoldVO(StepConvertGoldVOBean stepConvertGoldVO) {
        this.stepConvertGoldVO = stepConvertGoldVO;
    }

    public GoldVOBean getUserGoldVO() {
        return userGoldVO;
    }

    public void setUserGoldVO(GoldVOBean userGoldVO) {
        this.userGoldVO = userGoldVO;
    }

    /**
     * Both fields are primitive ints, so a value that was never set reads as 0 rather than null.
     */
    public static class StepConvertGoldVOBean {

        private int exchangeGold;
        private int exchangeStep;

        public int getExchangeGold() {
            return exchangeGold;
        }

        public void setExchangeGold(int exchangeGold) {
            this.exchangeGold = exchangeGold;
        }

        public int getExchangeStep() {
            return exchangeStep;
        }

        public void setExchangeStep(int exchangeStep) {
            this.exchangeStep = exchangeStep;
        }
    }

    /**
     * Has the same field names as GoldVOBean but typed values: currentGold is an int and money is
     * a double, instead of strings.
     */
    public static class UserGoldVOBean {

        private int currentGold;
        private double money;

        public int getCurrentGold() {
            return currentGold;
        }

        public void setCurrentGold(int currentGold) {
            this.currentGold = currentGold;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }
    }
}
