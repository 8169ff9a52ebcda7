/*
 * Builds a popup window around the push-toast layout, filling in only its title text. The popup
 * spans the full width at a fixed 60 dp height and never takes focus, with dip2px converting that
 * height to pixels for the screen's density.
 */
package cn.bralavia.stepearn.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bralavia.stepearn.R;

public class PopUtil extends PopupWindow {

    private View mContentView;
    private Context mContext;

    public PopUtil(Context context, String msg) {
        mContext = context;

        mContentView = LayoutInflater.from(mContext).inflate(R.layout.view_push_toast, null);
        initContent(msg);
    }

    public void initContent(String msg) {
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(msg);
        this.setContentView(mContentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(PopUtil.dip2px(mContext, 60));
        // Not focusable, so it does not take key input away from the window beneath it.
        this.setFocusable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
  public static   int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
       // Adding 0.5 before the cast rounds to the nearest pixel: 60 dp at density 1.33 gives 79.8,
       // plus 0.5 is 80.3, which becomes 80 rather than the 79 that truncation alone would give.
       return (int) (dpValue * scale + 0.5f);
    }
}
