/*
 * Binds news items into a shared list row layout. It hides the WeChat section and, for each item,
 * chooses between a video cover, a single image or a three-image strip. Each branch sets the
 * visibility of every media block it uses, since a recycled row may still show the previous item's
 * layout.
 */
package cn.bralavia.stepearn.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.manager.GlideManager;
import cn.bralavia.stepearn.model.NewsBean;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TestRVAdapter extends BaseQuickAdapter<NewsBean, BaseViewHolder> {
    public TestRVAdapter(List<NewsBean> data) {
        super(R.layout.item_my_integral_detail,data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsBean item) {
        // The single-image click is registered for every row, so the adapter's child-click
        // listener receives it whichever media branch runs.
        helper.addOnClickListener(R.id.ivImageOne);
        helper.setGone(R.id.wechatLayout,false);
        helper.setGone(R.id.newsLayout,true);
        helper.setText(R.id.tvTitle,item.getName());
        helper.setText(R.id.tvTime,item.getBegintime());
        if (!StringUtils.isEmpty(item.getVideo())){
            helper.setGone(R.id.videoLayout,true);
            helper.setGone(R.id.llMultiImage,false);
            helper.setGone(R.id.ivImageOne,false);
            // The video cover is loaded from the item's image field, and play taps go to
            // ivStartPlayer through the child-click listener.
            Glide.with(mContext).load(item.getImage()).into((ImageView) helper.getView(R.id.ivVideoBg));
            helper.addOnClickListener(R.id.ivStartPlayer);
        }else{
            helper.setGone(R.id.videoLayout,false);
            if (!StringUtils.isEmpty(item.getImage())){//单张
                helper.setGone(R.id.llMultiImage,false);
                helper.setGone(R.id.ivImageOne,true);
               GlideManager.INSTANCE.loadRoundImg(item.getImage(), helper.getView(R.id.ivImageOne));

            }else{//多张
               // With one or two images only the first appears, in the single view. With three or
               // more, the first three fill the strip and the rest are skipped; for example, five
               // images show indexes 0, 1 and 2.
               if(item.getImages() != null && item.getImages().size()!=0){
                   if (item.getImages().size()<3){
                       helper.setGone(R.id.llMultiImage,false);
                       helper.setGone(R.id.ivImageOne,true);
                       GlideManager.INSTANCE.loadRoundImg(item.getImages().get(0), helper.getView(R.id.ivImageOne));
                   }else{
                       helper.setGone(R.id.llMultiImage,true);
                       helper.setGone(R.id.ivImageOne,false);
                       GlideManager.INSTANCE.loadRoundImg(item.getImages().get(0), helper.getView(R.id.ivImageFirst));
                       GlideManager.INSTANCE.loadRoundImg(item.getImages().get(1), helper.getView(R.id.ivImageSecond));
                       GlideManager.INSTANCE.loadRoundImg(item.getImages().get(2), helper.getView(R.id.ivImageThree));
                   }
               }else{
                   helper.setGone(R.id.llMultiImage,false);
                   helper.setGone(R.id.ivImageOne,false);
               }
            }
        }

    }
}
