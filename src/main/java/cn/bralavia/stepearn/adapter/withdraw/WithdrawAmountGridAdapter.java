/*
 * Draws each withdrawal amount option as a grid cell whose text colours and borders encode three
 * states: a newcomer voucher still usable, a newcomer amount already used, and an ordinary amount.
 * The first and last states are further split by whether the cell is selected. convert picks the
 * state from the item's flags, and the private helpers apply the matching colour or drawable.
 * Selection lives in the item's select flag, which callers set before refreshing.
 */
package cn.bralavia.stepearn.adapter.withdraw;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.withdraw.WithDrawInfo;
import cn.bralavia.stepearn.utils.ResourceUtil;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WithdrawAmountGridAdapter extends BaseQuickAdapter<WithDrawInfo, BaseViewHolder> {

    public WithdrawAmountGridAdapter() {
        super(R.layout.item_grid_withdraw);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WithDrawInfo item) {
        // A null item returns before touching any view, so the recycled cell keeps whatever the
        // previous bind drew.
        if (item == null) return;
        RelativeLayout rlGridContent = helper.getView(R.id.rlGridContent);
        TextView tvAmount = helper.getView(R.id.tvAmount);
        // Amount and price are plain concatenations; for example, money 10 and golds 10000 give
        // 10元 and 售价10000金币.
        tvAmount.setText(item.getWithdrawMoney() + "元");
        TextView tvSalePriceDesc = helper.getView(R.id.tvSalePriceDesc);
        TextView tvNewUser = helper.getView(R.id.tvNewUser);
        // The newcomer tag shows only for newcomer items and the tick only for a selected item,
        // and both are reset on every bind.
        helper.setGone(R.id.tvNewUser, item.isNewcomers());
        helper.setGone(R.id.ivWithdrawSelect, item.isSelect());
        helper.setText(R.id.tvSalePriceDesc, "售价" + item.getGolds() + "金币");
        // Usable-voucher is tested first, so an item flagged both usable and newcomer gets the red
        // tag and normal selectable styling.
        if (item.isCanUseNewcomers()) {//可用新人体现券
            tvNewUser.setBackground(ResourceUtil.getDrawable(R.drawable.bg_top_right_bottom_left_radius_5_red_554ac));
            if (item.isSelect()) {
                rlGridContent.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_green_4ebbf));
                setSelectColor(tvAmount);
                setSelectColor(tvSalePriceDesc);
                setSelectBg(rlGridContent);
            } else {
                rlGridContent.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_gray_cccccc));
                setUnSelectColor(tvAmount);
                setUnSelectColor(tvSalePriceDesc);
                setUnSelectBg(rlGridContent);
            }
        } else if (item.isNewcomers()) {//新人用过
            setUnClickBg(tvNewUser, rlGridContent);
            setUnSelectColor(tvAmount);
            setUnSelectColor(tvSalePriceDesc);
        } else {//普通
            if (item.isSelect()) {
                rlGridContent.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_green_4ebbf));
                setSelectColor(tvAmount);
                setSelectColor(tvSalePriceDesc);
                setSelectBg(rlGridContent);
            } else {
                rlGridContent.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_gray_cccccc));
                setUnSelectColor(tvAmount);
                setUnSelectColor(tvSalePriceDesc);
                setUnSelectBg(rlGridContent);
            }
        }
    }

    /**
     * Selected cells use the green text colour that matches the green-stroked background from
     * setSelectBg.
     */
    private void setSelectColor(TextView tv) {
        tv.setTextColor(ColorUtils.getColor(R.color.green4EBBBF));
    }

    private void setUnSelectColor(TextView tv) {
        tv.setTextColor(ColorUtils.getColor(R.color.grayCCCCCC));
    }

    private void setUnSelectBg(RelativeLayout rl) {
        rl.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_gray_cccccc));
    }

    private void setSelectBg(RelativeLayout rl) {
        rl.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_white_hollow_stroke_green_4ebbf));
    }

    /**
     * Greys both the newcomer tag and the cell fill for an amount that can no longer be used.
     */
    private void setUnClickBg(TextView newUser, RelativeLayout rl) {
        newUser.setBackground(ResourceUtil.getDrawable(R.drawable.bg_top_right_bottom_left_radius_5_gray_cccccc));
        rl.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_gray_f0f0f0_hollow_stroke_gray_cccccc));
    }

    private void setClickBg(TextView newUser, RelativeLayout rl) {
        newUser.setBackground(ResourceUtil.getDrawable(R.drawable.bg_top_right_bottom_left_radius_5_gray_cccccc));
        rl.setBackground(ResourceUtil.getDrawable(R.drawable.bg_radius_5_gray_f0f0f0_hollow_stroke_gray_cccccc));
    }

}
