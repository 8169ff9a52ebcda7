/*
 * Adapts the banner library's ImageLoader to GlideManager, passing each banner item's path object
 * unchanged to loadImgAuto for its image view.
 */
package cn.bralavia.stepearn.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.bralavia.stepearn.manager.GlideManager;

import com.youth.banner.loader.ImageLoader;

public class BannerGlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideManager.INSTANCE.loadImgAuto(path, imageView);
    }
}
