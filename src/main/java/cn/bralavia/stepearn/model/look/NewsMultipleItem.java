/*
 * Wraps one news element for a multi-type list and fixes its view type once, in the constructor,
 * from the element's pictures. The adapter reads getItemType to pick a layout, and getDataBean
 * supplies the content to bind. A null element fails in the constructor, because it calls
 * isHavePic.
 */
package cn.bralavia.stepearn.model.look;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class NewsMultipleItem implements MultiItemEntity {
    public static final int VIDEO_IN_TITLE = 1;
    public static final int VIDEO_OUT_TITLE = 2;
    public static final int NEWS_NO_IMAGE = 3;
    public static final int NEWS_LEFT_ONE_IMAGE = 4;
    public static final int NEWS_RIGHT_ONE_IMAGE = 5;
    public static final int NEWS_THREE_IMAGE = 6;

    /**
     * Computed once at construction, so setDataBean below leaves it unchanged.
     */
    private int itemType;
    private NewsBean.ElementsBean dataBean;

    public NewsMultipleItem(NewsBean.ElementsBean dataBean) {
        this.dataBean = dataBean;
        this.itemType = getNewsItemType(dataBean);
    }

    /**
     * Returns NEWS_NO_IMAGE without pictures, NEWS_THREE_IMAGE for three or more image URLs, and
     * NEWS_RIGHT_ONE_IMAGE for a non-empty img or one or two URLs. For example, havePic true, two
     * URLs and an empty img gives NEWS_RIGHT_ONE_IMAGE.
     */
    private int getNewsItemType(NewsBean.ElementsBean dataBean) {
        int type;
        if (!dataBean.isHavePic()) {
            type = NEWS_NO_IMAGE;
        } else {
            if (dataBean.getImageurls() != null && dataBean.getImageurls().size() >= 3) {
                type = NEWS_THREE_IMAGE;
            } else {
                if (!StringUtils.isEmpty(dataBean.getImg()) || (dataBean.getImageurls() != null && dataBean.getImageurls().size() != 0)) {
                    type = NEWS_RIGHT_ONE_IMAGE;
                } else {
                    // Reached when havePic is true but img is empty and the URL list is null or
                    // empty.
                    type = NEWS_NO_IMAGE;
                }
            }
        }
        return type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public NewsBean.ElementsBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(NewsBean.ElementsBean dataBean) {
        this.dataBean = dataBean;
    }
}
