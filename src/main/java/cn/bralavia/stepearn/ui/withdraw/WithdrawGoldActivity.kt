/*
 * Lets the user withdraw gold by picking one amount from a three-column grid and one bank card,
 * then confirming in a dialog. The presenter's withdraw info fills both lists and the wallet
 * figures. On confirm, the card id and the amount's rule id go back to the presenter. A successful
 * withdrawal asks AccountHelper to refresh account gold, returns RESULT_OK to the caller and
 * closes the screen.
 */
package cn.bralavia.stepearn.ui.withdraw

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.withdraw.BankCardSelectAdapter
import cn.bralavia.stepearn.adapter.withdraw.WithdrawAmountGridAdapter
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.withdraw.WalletInfo
import cn.bralavia.stepearn.model.withdraw.WithdrawRule
import cn.bralavia.stepearn.utils.FormatUtil
import cn.bralavia.stepearn.utils.ToastUtil
import cn.bralavia.stepearn.widget.dialog.ApplyWithdrawDialog

/**
 * 金币提现
 */
class WithdrawGoldActivity : BaseMVPActivity<WithdrawPresenter>(), WithdrawContract.WithdrawView {

    private val amountAdapter = WithdrawAmountGridAdapter()

    private val bankCardAdapter = BankCardSelectAdapter()

    override fun initPresenter(): WithdrawPresenter {
        return WithdrawPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_withdraw_gold
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("金币提现")
        val rvWithdrawAmount = findViewById<RecyclerView>(R.id.rvWithdrawAmount)!!
        rvWithdrawAmount.layoutManager = GridLayoutManager(this, 3)
        amountAdapter.bindToRecyclerView(rvWithdrawAmount)
        amountAdapter.setOnItemClickListener { _, _, position ->
            val item = amountAdapter.data[position]
            // A newcomer amount that is used up cannot be chosen.
            if (item.isNewcomers && !item.isCanUseNewcomers) {
                return@setOnItemClickListener
            }
            // Single choice by identity: the tapped item is marked, every other item is cleared,
            // and the whole grid redraws.
            amountAdapter.data.forEach { it.isSelect = it === item }
            amountAdapter.notifyDataSetChanged()
        }
        val rvBankCard = findViewById<RecyclerView>(R.id.rvBankCard)!!
        rvBankCard.layoutManager = LinearLayoutManager(this)
        bankCardAdapter.bindToRecyclerView(rvBankCard)
        bankCardAdapter.setOnItemClickListener { _, _, position ->
            val card = bankCardAdapter.data[position]
            // Same single choice for cards, so firstOrNull in applyWithdraw finds at most one.
            bankCardAdapter.data.forEach { it.isSelect = it === card }
            bankCardAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.tvWithdraw)!!.setOnClickListener { applyWithdraw() }
        mPresenter.requestWithdrawInfo()
    }

    private fun applyWithdraw() {
        // The amount is checked before the card, so with neither chosen only the amount message
        // shows.
        val amount = amountAdapter.data.firstOrNull { it.isSelect }
        if (amount == null) {
            ToastUtil.showNormal("请选择提现金额")
            return
        }
        val card = bankCardAdapter.data.firstOrNull { it.isSelect }
        if (card == null) {
            ToastUtil.showNormal("请选择提现银行卡")
            return
        }
        val dialog = ApplyWithdrawDialog(this)
        dialog.setPositiveListener {
            dialog.dismiss()
            // The dialog closes before sending, and the request goes out only from the positive
            // button.
            withdraw(card.id, amount.ruleId)
        }.show()
    }

    override fun onRetry() {
        super.onRetry()
        mPresenter.requestWithdrawInfo()
    }

    override fun loadFaild() {
        // The failure view's retry runs onRetry, which asks for the withdraw info again.
        showFailed("")
    }

    override fun loadWithdrawInfo(rule: WithdrawRule) {
        // Both lists are replaced, so any earlier selection is dropped along with the old items.
        amountAdapter.setNewData(rule.ruleList)
        bankCardAdapter.setNewData(rule.bankLists)
    }

    override fun showWalletInfo(info: WalletInfo) {
        setValue(findViewById<TextView>(R.id.tvCurrentGold), info.currentGold.toString())
        setValue(findViewById<TextView>(R.id.tvCurrentMoney), "≈" + FormatUtil.formatMoneyDefault(info.money) + "元")
    }

    override fun withdraw(bankCardId: Int, withRuleId: Int) {
        mPresenter.requestWithdraw(bankCardId, withRuleId)
    }

    override fun showWithdrawSuccess() {
        AccountHelper.getInstance().enableRefreshAccountGold()
        // RESULT_OK tells the activity that started this one, if it asked for a result, that the
        // withdrawal went through.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
