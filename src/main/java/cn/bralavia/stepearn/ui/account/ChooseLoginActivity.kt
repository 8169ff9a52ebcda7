/*
 * Screen that starts a login and carries it through the presenter. WeChat login sends an auth
 * request to the WeChat app, and the code comes back as a WxEvent over EventBus, which is why the
 * activity registers in initView and unregisters in onDestroy. Presenter replies arrive through
 * the View callbacks: loginSuccess stores both tokens and then calls getUserInfo, and
 * getUserInfoSuccess stores and broadcasts the user.
 */
package cn.bralavia.stepearn.ui.account

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.common.Contacts
import cn.bralavia.stepearn.common.RouteConstance
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.event.account.WxEvent
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.account.TokenInfo
import cn.bralavia.stepearn.model.account.UserInfo
import cn.bralavia.stepearn.ui.main.MainActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Login choice: WeChat, phone number, and the two protocols. A WeChat login ends like the phone
 * login: token saved, user info fetched and stored, UserInfoEvent posted, MainActivity opened.
 */
@Route(path = RouteConstance.ACTIVITY_URL_LOGIN)
class ChooseLoginActivity : BaseMVPActivity<ThreeLoginPresenter>(), ThreeLoginContract.View {

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_choose_login
    }

    override fun initPresenter(): ThreeLoginPresenter {
        return ThreeLoginPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("登录")
        setNavigationImage()
        // The back arrow closes the screen without logging in.
        setNavigationOnClickListener(CommonTitleBar.OnNavigationListener {
            finish()
        })
        // Registered before any click, so a WxEvent posted after the WeChat app returns reaches
        // onWxEvent.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.btnWxLogin).setOnClickListener {
            startWxLogin()
        }
        findViewById<View>(R.id.btnPhoneLogin).setOnClickListener {
            startActivity(Intent(this, PhoneLoginActivity::class.java))
        }
        findViewById<View>(R.id.tvPrivacyProtocol).setOnClickListener {
            openProtocol(ProtocolActivity.PROTOCOL_TYPE_PROVACY)
        }
        findViewById<View>(R.id.tvServiceProtocol).setOnClickListener {
            openProtocol(ProtocolActivity.PROTOCOL_TYPE_SERVICE)
        }
    }

    private fun openProtocol(type: Int) {
        val intent = Intent(this, ProtocolActivity::class.java)
        intent.putExtra("EXTRA_PROTOCOL_TYPE", type)
        startActivity(intent)
    }

    private fun startWxLogin() {
        // The bind flows leave wx_mode at 1-3; only 0 makes WXEntryActivity post a WxEvent.
        Contacts.wx_mode = 0
        // The third argument asks the SDK to check the app signature.
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        // Without the WeChat app no auth request can be sent, so the user only sees a toast.
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您还未安装微信")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // WeChat echoes state back with the auth response.
        req.state = "sxmedia_wxlogin"
        api.sendReq(req)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxEvent(event: WxEvent) {
        mPresenter.loginWx(event.code)
    }

    override fun loginSuccess(tokenInfo: TokenInfo?) {
        // As in PhoneLoginActivity, an empty access token only closes the loading view.
        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.access_token)) {
            closeLoading()
            return
        }
        // Tokens are stored first, so they are already in AccountHelper by the time getUserInfo is
        // called.
        AccountHelper.getInstance().accessToken = tokenInfo.access_token
        AccountHelper.getInstance().refreshToken = tokenInfo.refresh_token
        mPresenter.getUserInfo()
    }

    override fun getUserInfoSuccess(userInfo: UserInfo?) {
        // Loading closes before the null check, so both outcomes end with it hidden.
        closeLoading()
        if (userInfo == null) {
            ToastUtils.showShort("未获取到用户信息 登录失败")
            return
        }
        AccountHelper.getInstance().userInfo = userInfo
        EventBus.getDefault().post(UserInfoEvent(userInfo))
        // MainActivity opens and this screen finishes, so going back does not return to the login
        // choice.
        startActivity(Intent(mContext, MainActivity::class.java))
        finish()
    }

    override fun loginError(msg: String?) {
        closeLoading()
        ToastUtils.showShort(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in initView; a destroyed activity left registered would still
        // receive WxEvents.
        EventBus.getDefault().unregister(this)
    }
}
