package cn.bralavia.stepearn.base;

import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DrawableRes;

import cn.bralavia.stepearn.common.AppConfig;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * Sets up a CommonTitleBar: navigation image and click at the left, title, positive text and click at the right.
 */
public class TitlebarHelper {

    private final CommonTitleBar titleBar;

    public TitlebarHelper(CommonTitleBar titleBar) {
        this.titleBar = titleBar;
        titleBar.getCenterTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.TITLE_MAIN_TITLE_SIZE);
    }

    public void setTitle(CharSequence title) {
        titleBar.getCenterTextView().setText(title);
    }

    public void setNavigationImage(@DrawableRes int resId) {
        titleBar.getLeftImageButton().setImageResource(resId);
    }

    public void setNavigationOnClickListener(CommonTitleBar.OnNavigationListener listener) {
        titleBar.setListener(listener);
    }

    public void setPositiveText(String text) {
        titleBar.getRightTextView().setText(text);
    }

    public void setPositiveOnClickListener(View.OnClickListener listener) {
        titleBar.getRightTextView().setOnClickListener(listener);
    }
}
