/*
 * Collects a cardholder name, ID card number, card number and bank name, validates them and sends
 * them to the server to bind a new withdrawal card. initView wires the bind button and a text
 * watcher that keeps the bank-name field in step with the card number as it is typed. A click on
 * the bind button runs doBindCard's checks, then requestBindBankcard sends the four fields built
 * by getBankCardParams. On a 200 status a dialog appears, and dismissing it returns RESULT_OK to
 * the caller and closes the screen.
 */
package cn.bralavia.stepearn.ui.withdraw

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.base.activity.BaseActivity
import cn.bralavia.stepearn.utils.BankCardUtil
import cn.bralavia.stepearn.utils.StringUtil
import cn.bralavia.stepearn.utils.ToastUtil
import cn.bralavia.stepearn.widget.dialog.SignDialog

import com.just.agentweb.LogUtils

class AddBankCardActivity : BaseActivity(), View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        title = "提现银行卡"
        // With add=true the bind button is shown and the save and unbind buttons are hidden; the
        // setViewGone calls below run after this block in every case.
        if (intent.getBooleanExtra("add", false)) {
            findViewById<TextView>(R.id.tvBindBankcard).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSaveEdit).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvUnBindCard).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.tvBindBankcard).setOnClickListener(this)
        setViewGone(findViewById(R.id.tvSaveEdit), false)
        setViewGone(findViewById(R.id.tvUnBindCard), false)
        setViewGone(findViewById(R.id.tvBindBankcard), true)
        listenInputBankNum()


    }

    /**
     * Reads each field at call time, so the map holds whatever the inputs contain when the request
     * is built.
     */
    private fun getBankCardParams(): MutableMap<String, Any> {
        val params: MutableMap<String, Any> = HashMap(4)
        params["cardholder"] = getTextValue(findViewById(R.id.etBankcardHolder))
        params["identityCard"] = getTextValue(findViewById(R.id.etIdCard))
        params["cardNum"] = getTextValue(findViewById(R.id.etBankcardNum))
        params["bank"] = getTextValue(findViewById(R.id.etBankName))
        return params
    }

    /**
     * Checks run in screen order and stop at the first failure, so one click shows at most one
     * toast; the ID number is checked for emptiness before StringUtil.isIdCardNum sees it, and the
     * request goes out only when every check passes.
     */
    private fun doBindCard() {
        if (getTextValue(findViewById(R.id.etBankcardHolder)).isEmpty()) {
            ToastUtil.showNormal("请输入卡片持有人")
            return
        }
        if (getTextValue(findViewById(R.id.etIdCard)).isEmpty()) {
            ToastUtil.showNormal("请输入身份证号")
            return
        }
        if (!StringUtil.isIdCardNum(getTextValue(findViewById(R.id.etIdCard)))) {
            ToastUtil.showNormal("请输入正确的身份证号")
            return
        }
        if (getTextValue(findViewById(R.id.etBankcardNum)).isEmpty()) {
            ToastUtil.showNormal("请输入银行卡号")
            return
        }
        // The length must be from MIN_LENGTH_BANK_CARD to MAX_LENGTH_BANK_CARD. So 16 to 20
        // characters pass.
        if (!(getTextValue(findViewById(R.id.etBankcardNum)).length >= MIN_LENGTH_BANK_CARD
                && getTextValue(findViewById(R.id.etBankcardNum)).length <= MAX_LENGTH_BANK_CARD)
        ) {
            ToastUtil.showNormal("请输入正确的银行卡号")
            return
        }
        // Checked last, after the card number that the watcher uses to fill this field.
        if (getTextValue(findViewById(R.id.etBankName)).isEmpty()) {
            ToastUtil.showNormal("请输入所属银行名称")
            return
        }
        requestBindBankcard()
    }

    @SuppressLint("CheckResult")
    private fun requestBindBankcard() {
        // closeLoading runs in both the success and the error callback, so the indicator is closed
        // whatever the outcome.
        showLoading()
        RetrofitHelper.getInstance().server.requestBindBankCard(getBankCardParams())
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe({
                closeLoading()
                // Only status 200 counts as success; any other status shows the server's errorMsg,
                // while a transport error in the second callback is only logged, with no toast.
                if (it.status == 200) {
                    showBindSuccess()
                } else {
                    ToastUtil.showNormal(it.errorMsg)
                }
            }, {
                closeLoading()
                LogUtils.e("请求失败:", it.message)
            })
    }

    override fun onClick(v: View?) {
        // v!! throws if a click arrives with a null view; only the bind button is handled.
        if (v!!.id == R.id.tvBindBankcard) {
            doBindCard()
        }
    }

    /**
     * Card-number length bounds, also read by EditBankCardActivity.
     */
    companion object {
        const val MIN_LENGTH_BANK_CARD = 16
        const val MAX_LENGTH_BANK_CARD = 20
    }

    /** Fills in the bank name from the card number once enough digits are entered. */
    private fun listenInputBankNum() {
        findViewById<EditText>(R.id.etBankcardNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires after every edit: a 5-character number clears the bank name, and the sixth
                // character fills it from BankCardUtil.getNameOfBank over the whole number from
                // offset 0, with each later edit looking it up again.
                if (getTextValue(findViewById<EditText>(R.id.etBankcardNum)).length >= 6) {
                    val bankNum = getTextValue(findViewById(R.id.etBankcardNum))
                    setValue(findViewById(R.id.etBankName),BankCardUtil.getNameOfBank(bankNum.toCharArray(), 0))

                } else {
                    setValue(findViewById(R.id.etBankName),"")

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * The dismiss listener sets RESULT_OK and finishes however the dialog is closed; the button
     * only dismisses, which reaches the same path.
     */
    private fun showBindSuccess() {
        val dialog = SignDialog(this)
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            setResult(Activity.RESULT_OK)
            finish()
        })
        dialog.setTitle("绑定成功")
            .setBackground(R.mipmap.ic_dialog_bg_bind_card)
            .setContent("绑定的银行卡可用于金币提现最多可以绑定3张")
            .setButtonText("确认")
            .setPositiveListener(View.OnClickListener { dialog.dismiss() })
            .show()
    }

    /**
     * Same layout as the edit screen.
     */
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_withdraw_bind_bank_card
    }
}
