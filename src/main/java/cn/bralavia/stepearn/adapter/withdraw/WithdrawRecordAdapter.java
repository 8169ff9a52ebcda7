/*
 * Fills one row per withdrawal record with the gold spent, the creation time, a status label
 * coloured by review state, and the cash amount. The status string is matched without regard to
 * case, and only pending and approved records show money.
 */
package cn.bralavia.stepearn.adapter.withdraw;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord;
import cn.bralavia.stepearn.utils.FormatUtil;
import cn.bralavia.stepearn.utils.StringUtil;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WithdrawRecordAdapter extends BaseQuickAdapter<WithdrawRecord, BaseViewHolder> {

    public WithdrawRecordAdapter(List<WithdrawRecord> data) {
        super(R.layout.item_withdraw_record, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WithdrawRecord item) {
        // Concatenating with an empty string turns the gold value into text for setText.
        helper.setText(R.id.tvGlod, item.getWithdrawGold() + "");
        helper.setVisible(R.id.tvWithdrawStatus, true);
        helper.setText(R.id.tvWithdrawDate, item.getCreateTime());
        // Null-guarding then upper-casing means "success" and "SUCCESS" both reach the approved
        // case. Anything else, including an empty status, falls to the unknown label.
        switch (StringUtil.getNotNullValue(item.getWithdrawStatus()).toUpperCase()) {
            case "WAIT":
                helper.setText(R.id.tvWithdrawStatus, "待审核");
                helper.setTextColor(R.id.tvWithdrawStatus, ColorUtils.getColor(R.color.yellowF58220));
                // Pending shows the formatted amount without a sign and approved adds a leading
                // plus, while rejected and unknown show a dash instead.
                helper.setText(R.id.tvWithdrawMoney, FormatUtil.formatMoneyDefault(item.getWithdrawMoney()));
                break;
            case "FAIL":
                helper.setText(R.id.tvWithdrawStatus, "已拒绝");
                helper.setTextColor(R.id.tvWithdrawStatus, ColorUtils.getColor(R.color.redFF4A5C));
                helper.setText(R.id.tvWithdrawMoney, "－");
                break;
            case "SUCCESS":
                helper.setText(R.id.tvWithdrawStatus, "已通过");
                helper.setTextColor(R.id.tvWithdrawStatus, ColorUtils.getColor(R.color.grayA2A2A2));
                helper.setText(R.id.tvWithdrawMoney, "+" + FormatUtil.formatMoneyDefault(item.getWithdrawMoney()));
                break;
            default:
                helper.setText(R.id.tvWithdrawStatus, "未知");
                helper.setTextColor(R.id.tvWithdrawStatus, ColorUtils.getColor(R.color.grayA2A2A2));
                helper.setText(R.id.tvWithdrawMoney, "－");
                break;
        }
    }
}
