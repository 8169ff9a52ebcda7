/*
 * Shows a withdrawal card passed in as the EXTRA_EDIT_BANK_CARD extra, lets the user change its
 * fields, and either saves the change or unbinds the card. initView keeps the card in bank, copies
 * its fields into the inputs and then attaches the same card-number watcher as the add screen.
 * Save runs doEditCard's checks and requestEditBankCard, which sends the fields plus the card's
 * id; unbind runs doUnBind and requestUnBindBankCard, which sends only the id. Either request, on
 * a 200 status, finishes the screen with RESULT_OK.
 */
package cn.bralavia.stepearn.ui.withdraw

import android.annotation.SuppressLint
import android.app.Activity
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
import cn.bralavia.stepearn.log.TourCooLogUtil
import cn.bralavia.stepearn.model.withdraw.BankCard
import cn.bralavia.stepearn.utils.BankCardUtil
import cn.bralavia.stepearn.utils.StringUtil
import cn.bralavia.stepearn.utils.ToastUtil

import com.just.agentweb.LogUtils

class EditBankCardActivity : BaseActivity(), View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra leaves bank null; loadBankInfo then fills nothing, and both doEditCard
        // and doUnBind stop with a toast.
        bank = intent.getSerializableExtra("EXTRA_EDIT_BANK_CARD") as BankCard?
        title = "提现银行卡"
        findViewById<TextView>(R.id.tvBindBankcard).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUnBindCard).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSaveEdit).setOnClickListener(this)
        loadBankInfo(bank)
        // The second argument is whether a card was passed in.
        setViewGone(findViewById(R.id.tvUnBindCard), bank != null)
        listenInputBankNum()
    }

    /**
     * The add screen's four fields plus the card's id; bank!! relies on doEditCard having rejected
     * a null bank before this is called.
     */
    private fun getBankCardParams(): MutableMap<String, Any> {
        val params: MutableMap<String, Any> = HashMap(4)
        params["cardholder"] = getTextValue(findViewById(R.id.etBankcardHolder))
        params["identityCard"] = getTextValue(findViewById(R.id.etIdCard))
        params["cardNum"] = getTextValue(findViewById(R.id.etBankcardNum))
        params["bank"] = getTextValue(findViewById(R.id.etBankName))
        params["id"] = bank!!.id
        return params
    }

    /**
     * The bank check runs first because getBankCardParams dereferences bank. The remaining checks stop at
     * the first failing field, so only one toast shows.
     */
    private fun doEditCard() {
        if (bank == null) {
            ToastUtil.showNormal("未获取到银行卡信息")
            return
        }
        if (getTextValue(findViewById(R.id.etBankcardHolder)).isEmpty()) {
            ToastUtil.showNormal("请输入卡片持有人")
            return
        }
        if (getTextValue(findViewById(R.id.etIdCard)).isEmpty()) {
            ToastUtil.showNormal("请输入身份证号")
            return
        }
        if (!StringUtil.isIdCardNum(getTextValue(findViewById(R.id.etIdCard)))
        ) {
            ToastUtil.showNormal("请输入正确的身份证号")
            return
        }
        if (getTextValue(findViewById(R.id.etBankcardNum)).isEmpty()) {
            ToastUtil.showNormal("请输入银行卡号")
            return
        }
        // This is the same rule as the add screen: 16 to 20 characters pass.
        if (!(getTextValue(findViewById(R.id.etBankcardNum)).length >= AddBankCardActivity.MIN_LENGTH_BANK_CARD && getTextValue(
                findViewById(
                    R.id.etBankcardNum
                )
            ).length <= AddBankCardActivity.MAX_LENGTH_BANK_CARD)) {
            ToastUtil.showNormal("请输入正确的银行卡号")
            return
        }
        if (getTextValue(findViewById(R.id.etBankName)).isEmpty()) {
            ToastUtil.showNormal("请输入所属银行名称")
            return
        }
        requestEditBankCard()
    }

    @SuppressLint("CheckResult")
    private fun requestEditBankCard() {
        // closeLoading runs in both callbacks, so the indicator is closed whatever the outcome.
        showLoading()
        RetrofitHelper.getInstance().server.requestEditBankCard(getBankCardParams())
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe({
                closeLoading()
                // On 200 a success toast shows and the screen closes with RESULT_OK; any other
                // status shows errorMsg and leaves the screen open for another try, while
                // transport errors are only logged.
                if (it.status == 200) {
                    ToastUtil.showSuccess("修改成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtil.showNormal(it.errorMsg)
                }
            }, {
                closeLoading()
                LogUtils.e("请求失败:", it.message)
            })
    }

    override fun onClick(v: View?) {
        // Only the unbind and save buttons are handled; v!! throws on a null view.
        when (v!!.id) {
            R.id.tvUnBindCard -> {
                doUnBind()
            }
            R.id.tvSaveEdit -> {
                doEditCard()
            }
        }
    }

    /**
     * Returns early on null, so the inputs keep their layout contents; because the watcher is
     * attached only after this runs, setting the card number here leaves the stored bank name in
     * place.
     */
    private fun loadBankInfo(bank: BankCard?) {
        bank ?: return
        setValue(findViewById(R.id.etBankcardHolder), bank.cardholder)
        setValue(findViewById(R.id.etIdCard), bank.identityCard)
        setValue(findViewById(R.id.etBankcardNum), bank.cardNum)
        setValue(findViewById(R.id.etBankName), bank.bank)
    }

    /**
     * Set once in initView and read by every request; null means no card was passed in.
     */
    private var bank: BankCard? = null

    @SuppressLint("CheckResult")
    private fun requestUnBindBankCard() {
        showLoading()
        // The unbind request carries only the card id, which is logged before sending.
        val params: MutableMap<String, Any> = HashMap(1)
        params["id"] = bank!!.id
        TourCooLogUtil.i("提交到服务器的参数", params)
        RetrofitHelper.getInstance().server.requestUnBindBankCard(params)
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe({
                closeLoading()
                if (it.status == 200) {
                    ToastUtil.showSuccess("解绑成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtil.showNormal(it.errorMsg)
                }
            }, {
                closeLoading()
                LogUtils.e("请求失败:", it.message)
            })
    }

    /**
     * The null check guards bank!! in requestUnBindBankCard.
     */
    private fun doUnBind() {
        if (bank == null) {
            ToastUtil.showNormal("未获取到银行卡信息")
            return
        }
        requestUnBindBankCard()
        setResult(Activity.RESULT_OK)
    }

    /** Fills in the bank name from the card number once enough digits are entered. */
    private fun listenInputBankNum() {
        findViewById<EditText>(R.id.etBankcardNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same threshold as the add screen: under six characters the bank name is cleared,
                // and from six on it is looked up from the whole number at offset 0.
                if (getTextValue(findViewById<EditText>(R.id.etBankcardNum)).length >= 6) {
                    val bankNum = getTextValue(findViewById(R.id.etBankcardNum))
                    setValue(
                        findViewById(R.id.etBankName),
                        BankCardUtil.getNameOfBank(bankNum.toCharArray(), 0)
                    )

                } else {
                    setValue(findViewById(R.id.etBankName), "")

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Shares its layout with AddBankCardActivity.
     */
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_withdraw_bind_bank_card
    }
}
