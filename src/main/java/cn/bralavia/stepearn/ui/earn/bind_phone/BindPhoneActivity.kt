/*
 * Binds a phone number: the user enters a number and an SMS code, asks the presenter to send the
 * code, then submits both to the presenter for binding. The presenter reports back through
 * sendSmsSuccess, which starts a 60-second countdown on the get-code button, and through
 * bindSuccess, which returns RESULT_OK and closes the screen. Text watchers on both fields decide
 * whether the submit button looks enabled. Each countdown subscription is kept in disposableList
 * so cancelTime can dispose it when the countdown ends or fails, or when the activity is
 * destroyed.
 */
package cn.bralavia.stepearn.ui.earn.bind_phone

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.manager.RxJavaManager
import cn.bralavia.stepearn.utils.StringUtil

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_bind_phone.*

import java.util.ArrayList

class BindPhoneActivity : BaseMVPActivity<BindPhonePresenter>(), BindPhoneContract.View {

    /**
     * Every edit in either field recomputes the submit-button state from both fields, so it does
     * not matter which field the watcher is on. Submit looks active only for a valid mobile number
     * plus a non-empty code.
     */
    private fun listenInput(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showCheckPhone(
                    StringUtil.isMobileNumber(getTextValue(etPhone))
                            && !TextUtils.isEmpty(getTextValue(etCode))
                )
            }
        })
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initPresenter(): BindPhonePresenter {
        return BindPhonePresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("绑定手机号")
        setNavigationImage()
        setNavigationOnClickListener(object : CommonTitleBar.OnNavigationListener {
            override fun onClicked(view: View?) {
                finish()
            }
        })

        reset()
        listenInput(etPhone)
        listenInput(etCode)

        // The code is requested only for a non-empty, valid mobile number; the when falls through
        // to getSms when neither check fires.
        btnGetCode.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            when {
                TextUtils.isEmpty(phone) -> {
                    ToastUtils.showShort("请输入手机号")
                    return@setOnClickListener
                }
                !StringUtil.isMobileNumber(phone) -> {
                    ToastUtils.showShort("请输入正确的手机号")
                    return@setOnClickListener
                }
            }
            mPresenter.getSms(phone)
        }

        // Checks run in the order number present, number valid, code present, so only the first
        // problem is shown; the keyboard is hidden before the bind request is sent.
        btnLogin.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            when {
                TextUtils.isEmpty(phone) -> {
                    ToastUtils.showShort("请输入手机号")
                    return@setOnClickListener
                }
                !StringUtil.isMobileNumber(phone) -> {
                    ToastUtils.showShort("请输入正确的手机号")
                    return@setOnClickListener
                }
                TextUtils.isEmpty(code) -> {
                    ToastUtils.showShort("请输入验证码")
                    return@setOnClickListener
                }
            }
            hideSoftInput(etPhone.windowToken)
            mPresenter.bindPhone(phone, code)
        }

    }

    override fun sendSmsSuccess(msg: String?) {
        showSuccess(msg)
        countDownTime()
    }

    override fun bindSuccess() {
        ToastUtils.showShort("绑定成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * count is the countdown length in seconds and timeCount is the value shown. oneSecond is both
     * the tick interval and the delay before the gray text is applied again.
     */
    private val count = 60
    private var timeCount: Int = count
    private var oneSecond = 1000L
    private val mHandler = Handler()

    /**
     * reset runs first so timeCount starts again at 60 even if an earlier countdown stopped part
     * way; the button is then disabled and grayed.
     */
    private fun countDownTime() {
        reset()
        setUnclick()
        mHandler.postDelayed({
            btnGetCode.setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
        }, oneSecond)
        RxJavaManager.getInstance().doEventByInterval(oneSecond, object : Observer<Long?> {
            override fun onSubscribe(d: Disposable) {
                disposableList.add(d)
            }

            // timeCount is decremented before it is shown, so the first tick shows 59 seconds.
            // When tick reaches count - 1 = 59, the countdown completes by calling onComplete
            // directly, which restores the button and disposes the interval.
            override fun onNext(tick: Long) {
                setText("还有" + --timeCount + "秒")
                if (tick >= count - 1) {
                    onComplete()
                }
            }

            override fun onError(e: Throwable) {
                cancelTime()
            }

            override fun onComplete() {
                reset()
                cancelTime()
            }
        })
    }

    /**
     * Restores the idle state: enabled button, green background, white text and timeCount back to
     * count, ready for the next countdown.
     */
    private fun reset() {
        setClickEnable(true)
        timeCount = count
        setText("发送验证码")
        btnGetCode.setTextColor(ColorUtils.getColor(R.color.white))
        btnGetCode.setBackgroundResource(R.drawable.bg_radius_15_green_4ebbbf)
    }

    private fun setClickEnable(clickEnable: Boolean) {
        btnGetCode.isEnabled = clickEnable
    }

    private fun setText(text: String) {
        btnGetCode.text = text
    }

    /**
     * Disposes any running countdown so that ticks stop updating views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTime()
    }

    private var disposableList: MutableList<Disposable> =
        ArrayList<Disposable>()

    private fun cancelTime() {
        if (disposableList.isNotEmpty()) {
            val size = disposableList.size
            // walk backwards so removing an entry does not shift the ones still to visit
            for (i in size - 1 downTo 0) {
                val disposable = disposableList[i]
                if (!disposable.isDisposed) {
                    disposable.dispose()
                    disposableList.remove(disposable)
                }
            }
        }
    }

    private fun setUnclick() {
        setClickEnable(false)
        btnGetCode.setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
        btnGetCode.setBackgroundResource(R.drawable.bg_radius_15_gray_eeeeee)
    }

    /**
     * Only the look and isClickable change; the click handler itself still validates the inputs
     * before binding.
     */
    private fun showCheckPhone(isClick: Boolean) {
        if (isClick) {
            btnLogin.isClickable = true
            btnLogin.setTextColor(ColorUtils.getColor(R.color.white))
            btnLogin.setBackgroundResource(R.drawable.bg_gradient_radius_25_green_4ebbbf)
        } else {
            btnLogin.isClickable = false
            btnLogin.setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
            btnLogin.setBackgroundResource(R.drawable.bg_radius_25_gray_eeeeee)
        }
    }
}
