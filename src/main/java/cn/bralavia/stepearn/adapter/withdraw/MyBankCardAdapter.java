/*
 * Shows each bound bank card in a list row with its formatted card number, its bank name and its
 * holder, wrapped in square brackets such as [Name].
 */
package cn.bralavia.stepearn.adapter.withdraw;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.withdraw.BankCard;
import cn.bralavia.stepearn.utils.StringUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MyBankCardAdapter extends BaseQuickAdapter<BankCard, BaseViewHolder> {

    public MyBankCardAdapter() {
        super(R.layout.item_my_bank_card);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BankCard item) {
        // Formatting goes through StringUtil.formatBankcard, the same helper the selection list
        // uses, so both screens show card numbers alike.
        helper.setText(R.id.tvBankcardNum, StringUtil.formatBankcard(item.getCardNum()));
        helper.setText(R.id.tvBankName, item.getBank());
        helper.setText(R.id.tvBankcardHolder, "[" + item.getCardholder() + "]");
    }
}
