/*
 * Renders each bank card as a selectable row with its formatted number, its holder name and a
 * check box that mirrors the card's select flag.
 */
package cn.bralavia.stepearn.adapter.withdraw;

import android.widget.CheckBox;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.model.withdraw.BankCard;
import cn.bralavia.stepearn.utils.StringUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BankCardSelectAdapter extends BaseQuickAdapter<BankCard, BaseViewHolder> {

    public BankCardSelectAdapter() {
        super(R.layout.item_bank_card_select);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BankCard item) {
        helper.setText(R.id.tvBankcardNum, StringUtil.formatBankcard(item.getCardNum()));
        helper.setText(R.id.tvBankcardHolder, item.getCardholder());
        CheckBox cBoxBindCard = helper.getView(R.id.cBoxBindCard);
        // The box only reflects the model and nothing here writes it back. To move the selection,
        // update isSelect on the cards and refresh the adapter.
        cBoxBindCard.setChecked(item.isSelect());
    }
}
