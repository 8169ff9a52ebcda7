/*
 * Groups a GoldVOBean with a list of integers named luckGoldPool. The getters return the stored
 * references as they are, so either may be null when it was never set.
 */
package cn.bralavia.stepearn.model.home;

import java.util.List;

public class LuckBean {

    private GoldVOBean goldVO;
    private List<Integer> luckGoldPool;

    public GoldVOBean getGoldVO() {
        return goldVO;
    }

    public void setGoldVO(GoldVOBean goldVO) {
        this.goldVO = goldVO;
    }

    public List<Integer> getLuckGoldPool() {
        return luckGoldPool;
    }

    public void setLuckGoldPool(List<Integer> luckGoldPool) {
        this.luckGoldPool = luckGoldPool;
    }
}
