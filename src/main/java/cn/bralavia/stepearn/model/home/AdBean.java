/*
 * Read-only banner entry: a title and the picture's URL, with getters only.
 */
package cn.bralavia.stepearn.model.home;

/**
 * Home banner item.
 */
public class AdBean {
    private String title;
    private String picUrl;

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
