package cn.bralavia.stepearn.utils;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Short toasts on the application context; the three kinds differ only in name at the call site.
 */
public class ToastUtil {

    public static void showNormal(String msg) {
        ToastUtils.showShort(msg);
    }

    public static void showSuccess(String msg) {
        ToastUtils.showShort(msg);
    }

    public static void showFailed(String msg) {
        ToastUtils.showShort(msg);
    }
}
