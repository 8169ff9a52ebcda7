package cn.bralavia.stepearn.adapter.look;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.manager.GlideManager;
import cn.bralavia.stepearn.model.look.NewsBean;
import cn.bralavia.stepearn.model.look.NewsMultipleItem;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * News rows laid out by NewsMultipleItem's type: text only, one image at the right, three images.
 */
public class NewsMultipleAdapter extends BaseMultiItemQuickAdapter<NewsMultipleItem, BaseViewHolder> {

    public NewsMultipleAdapter(List<NewsMultipleItem> data) {
        super(data);
        addItemType(NewsMultipleItem.NEWS_NO_IMAGE, R.layout.item_news_no_image);
        addItemType(NewsMultipleItem.NEWS_RIGHT_ONE_IMAGE, R.layout.item_news_right_image);
        addItemType(NewsMultipleItem.NEWS_THREE_IMAGE, R.layout.item_news_three_image);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsMultipleItem item) {
        NewsBean.ElementsBean bean = item.getDataBean();
        helper.setText(R.id.tvNewsTitle, bean.getTitle());
        helper.setText(R.id.tvNewsSource, bean.getSource() + "  " + bean.getPubDate());
        List<String> images = bean.getImageurls();
        switch (item.getItemType()) {
            case NewsMultipleItem.NEWS_RIGHT_ONE_IMAGE:
                // The type is also given for an empty img with some imageurls; the first url stands in.
                GlideManager.INSTANCE.loadRoundImg(StringUtils.isEmpty(bean.getImg()) ? images.get(0) : bean.getImg(),
                        helper.getView(R.id.ivNewsImage));
                break;
            case NewsMultipleItem.NEWS_THREE_IMAGE:
                GlideManager.INSTANCE.loadRoundImg(images.get(0), helper.getView(R.id.ivNewsImageFirst));
                GlideManager.INSTANCE.loadRoundImg(images.get(1), helper.getView(R.id.ivNewsImageSecond));
                GlideManager.INSTANCE.loadRoundImg(images.get(2), helper.getView(R.id.ivNewsImageThird));
                break;
            default:
                break;
        }
    }
}
