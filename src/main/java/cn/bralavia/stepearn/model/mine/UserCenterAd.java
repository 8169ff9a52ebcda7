package cn.bralavia.stepearn.model.mine;

/**
 * Banner of the Mine page.
 */
public class UserCenterAd {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
