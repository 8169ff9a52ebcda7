package cn.bralavia.stepearn.manager

import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Image loads through Glide. Paths are nullable because server URLs may be missing; a null path
 * shows the placeholder, if any.
 */
object GlideManager {

    fun loadImgAuto(path: Any?, imageView: ImageView) {
        Glide.with(imageView).load(path).into(imageView)
    }

    fun loadImgCenterInside(url: String?, imageView: ImageView) {
        Glide.with(imageView).load(url).centerInside().into(imageView)
    }

    fun loadRoundImg(url: String?, imageView: ImageView) {
        Glide.with(imageView).load(url).transform(RoundedCorners(ConvertUtils.dp2px(6f))).into(imageView)
    }

    /**
     * A placeholder of 0 means none.
     */
    @JvmOverloads
    fun loadCircleImg(url: String?, imageView: ImageView, placeholder: Int = 0) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(imageView)
    }

    fun loadImg(url: String?, imageView: ImageView, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
