/*
 * Drives an SMS-code phone login screen and the steps that follow it. The send-code button checks
 * the phone number and asks the presenter for an SMS. Once that succeeds, a 60-tick countdown
 * disables the button until it resets. The login button checks both fields and calls the
 * presenter's login. Its token reply is stored in AccountHelper before the user profile is
 * requested. Only after the profile arrives is it stored, posted as a UserInfoEvent, and
 * MainActivity opened. Interval subscriptions are kept in disposableList so cancelTime can dispose
 * them when the countdown ends, on error, and in onDestroy.
 */
package cn.bralavia.stepearn.ui.account

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.manager.RxJavaManager
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.account.TokenInfo
import cn.bralavia.stepearn.model.account.UserInfo
import cn.bralavia.stepearn.ui.main.MainActivity
import cn.bralavia.stepearn.utils.StringUtil

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login_by_phone.*

import org.greenrobot.eventbus.EventBus

class PhoneLoginActivity : BaseMVPActivity<LoginPresenter>(), LoginContract.View {

    /**
     * Length of the countdown in ticks; timeCount is reset to it, and the interval stops at tick
     * count - 1.
     */
    private val count = 60
    /**
     * Seconds left, shown on the send-code button; decremented once per tick, so with count 60 it
     * reads 59 after the first tick and 0 on the last.
     */
    private var timeCount = count
    private var oneSecond = 1000L
    private val mHandler = Handler()
    /**
     * Holds interval subscriptions added in onSubscribe so cancelTime can dispose them; each new
     * countdown adds another entry.
     */
    private var disposableList: MutableList<Disposable> = mutableListOf()

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_login_by_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("登录")
        setNavigationImage()
        // Puts the send-code button in its enabled, white-on-green starting state before any
        // countdown.
        reset()
        // Both fields get the same kind of watcher, and it rereads both fields, so an edit to
        // either one refreshes the login button.
        listenInput(etPhone)
        listenInput(etCode)
        //监听导航栏 设置-返回
        setNavigationOnClickListener(CommonTitleBar.OnNavigationListener {
            finish()
        })
        btnGetCode.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            // An empty number gets its own message before the format check runs.
            if (!StringUtil.isMobileNumber(phone)) {
                ToastUtils.showShort("请输入正确的手机号")
                return@setOnClickListener
            }
            // The countdown starts only when the presenter reports success through sendSmsSuccess,
            // not here.
            mPresenter.getSms(phone)
        }
        // The checks run here as well as in the text watcher; showCheckPhone only toggles
        // isClickable and is first called on the first edit.
        btnLogin.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            if (!StringUtil.isMobileNumber(phone)) {
                ToastUtils.showShort("请输入正确的手机号")
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            hideSoftInput(etPhone.windowToken)
            mPresenter.login(phone, code)
        }
    }

    override fun initPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun loginSuccess(tokenInfo: TokenInfo?) {
        doLoginSuccess(tokenInfo)
    }


    override fun onRetry() {
        super.onRetry()
        // Retries by replaying the login button's click, so the same field checks run again before
        // a new login request.
        btnLogin.performClick()
    }

    override fun sendSmsSuccess(msg: String?) {
        showSuccess(msg)
        countDownTime()
    }

    /**
     * Last step of the login chain, reached after doLoginSuccess requested the profile; a null
     * profile ends the attempt with a toast and no navigation.
     */
    override fun getUserInfoSuccess(userInfo: UserInfo?) {
        closeLoading()
        if (userInfo == null) {
            ToastUtils.showShort("未获取到用户信息 登录失败")
            return
        }
        doSaveSkipAndNotitfy(userInfo)
    }

    override fun loginError(msg: String?) {
        closeLoading()
        ToastUtils.showShort(msg)
    }

    private fun cancelTime() {
        if (disposableList.isNotEmpty()) {
            // walk backwards so removing an entry does not shift the ones still to visit
            for (i in disposableList.indices.reversed()) {
                val disposable = disposableList[i]
                // Only live entries are disposed and removed; entries already disposed stay in the
                // list.
                if (!disposable.isDisposed) {
                    disposable.dispose()
                    disposableList.removeAt(i)
                }
            }
        }
    }

    private fun countDownTime() {
        // reset restores timeCount to count first, so a repeated request counts down from the full
        // value again.
        reset()
        setUnclick()
        mHandler.postDelayed({
            btnGetCode.setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
        }, oneSecond)
        // Ticks come from RxJavaManager.doEventByInterval, which is given oneSecond; each tick
        // shows the remaining seconds, e.g. tick 0 makes timeCount 59.
        RxJavaManager.getInstance().doEventByInterval(oneSecond, object : Observer<Long> {
            override fun onNext(tick: Long) {
                timeCount--
                setText("还有" + timeCount + "秒")
                // Ends at tick value count - 1 (59). Ticks count up from 0, so that is the 60th
                // tick, when timeCount has reached 0.
                if (tick >= count - 1) {
                    // Calls this observer's own onComplete, which resets the button and disposes
                    // the stored subscriptions, stopping further ticks.
                    onComplete()
                }
            }

            override fun onError(e: Throwable) {
                // Disposes the stored subscriptions; reset is not called on this path.
                cancelTime()
            }

            override fun onComplete() {
                reset()
                cancelTime()
            }

            override fun onSubscribe(d: Disposable) {
                // Storing the handle lets cancelTime, including the call in onDestroy, stop the
                // interval.
                disposableList.add(d)
            }
        })
    }

    /**
     * Restores the send-code button to its default state: enabled, default label, white text on
     * green, and timeCount back to count.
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

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any running countdown so its ticks stop updating the button.
        cancelTime()
    }

    /**
     * A null token or empty access_token only dismisses loading, with no message. Otherwise the
     * tokens are saved before getUserInfo is called.
     */
    private fun doLoginSuccess(tokenInfo: TokenInfo?) {
        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.access_token)) {
            closeLoading()
            return
        }
        //保存token信息
        saveTokenInfo(tokenInfo)
        //获取用户信息
        mPresenter.getUserInfo()
    }

    private fun saveTokenInfo(tokenInfo: TokenInfo) {
        AccountHelper.getInstance().accessToken = tokenInfo.access_token
        AccountHelper.getInstance().refreshToken = tokenInfo.refresh_token
    }

    /**
     * Stores the profile and broadcasts UserInfoEvent on the default EventBus. It then opens
     * MainActivity and finishes this screen, so it leaves the back stack.
     */
    private fun doSaveSkipAndNotitfy(userInfo: UserInfo?) {
        if (userInfo == null) return
        AccountHelper.getInstance().userInfo = userInfo
        EventBus.getDefault().post(UserInfoEvent(userInfo))
        startActivity(Intent(mContext, MainActivity::class.java))
        finish()
    }

    private fun setUnclick() {
        setClickEnable(false)
        btnGetCode.setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
        btnGetCode.setBackgroundResource(R.drawable.bg_radius_15_gray_eeeeee)
    }


    /**
     * Changes only isClickable and styling; isEnabled is left as it is.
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

    private fun listenInput(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Login is allowed only when the phone passes StringUtil.isMobileNumber and the
                // code is non-empty; e.g. a valid phone with an empty code grays the button.
                val canLogin = StringUtil.isMobileNumber(getTextValue(etPhone)) && !TextUtils.isEmpty(getTextValue(etCode))
                showCheckPhone(canLogin)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }
}
