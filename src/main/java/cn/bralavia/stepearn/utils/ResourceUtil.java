/*
 * Returns the drawable for a resource id by handing it to the utilcode library's ResourceUtils, so
 * callers pass no Context.
 */
package cn.bralavia.stepearn.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.ResourceUtils;

public class ResourceUtil {

    public static Drawable getDrawable(@DrawableRes int id) {
        return ResourceUtils.getDrawable(id);
    }
}
