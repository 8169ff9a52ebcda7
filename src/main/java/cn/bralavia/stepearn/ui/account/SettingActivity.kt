/*
 * Drives the settings screen: it fills in cache size, app version and contact number, and sends
 * each row tap to a navigation, clipboard, cache-clearing, version-check or logout action.
 * Server-backed work goes through SettingPresenter. Results return through the
 * SettingContract.View callbacks, which update AccountHelper state and the UI. The sign-in
 * reminder switch is the most involved path: turning it on shows SignDialog, asks for calendar
 * permissions, writes a daily calendar event, and only then asks the presenter to enable the
 * reminder. Any refusal or failure flips the switch back off.
 */
package cn.bralavia.stepearn.ui.account

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.calendar.CalendarEvent
import cn.bralavia.stepearn.calendar.CalendarProviderManager
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.model.AppVersionBean
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.ui.mine.about_us.AboutUsActivity
import cn.bralavia.stepearn.ui.mine.problem.CommonProblemActivity
import cn.bralavia.stepearn.utils.DataCleanManager
import cn.bralavia.stepearn.utils.ToastUtil
import cn.bralavia.stepearn.widget.dialog.SignDialog
import cn.bralavia.stepearn.widget.dialog.sheet.BaseDialog
import cn.bralavia.stepearn.widget.dialog.sheet.SheetDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.suke.widget.SwitchButton
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vector.update_app_kotlin.updateApp

import org.greenrobot.eventbus.EventBus

import java.util.Calendar

/**
 * This route string is the key other screens pass to ARouter to open this activity without
 * referencing the class.
 */
@Route(path = "/account/SettingActivity")
class SettingActivity : BaseMVPActivity<SettingPresenter>(), SettingContract.View, View.OnClickListener {

    /**
     * Called by the base activity to create the presenter that backs mPresenter in every later
     * call here.
     */
    override fun initPresenter(): SettingPresenter {
        return SettingPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {

        this.setTitle("系统设置")

        // Cache sizing can throw, and the failure is swallowed, so the label then keeps whatever
        // text the layout gives it.
        try {
            // 获取全部缓存大小
            val cache = DataCleanManager.getTotalCacheSize(this)
            val tvCache: TextView = findViewById(R.id.tvCache)
            tvCache.text = cache
        } catch (e: Exception) {
        }

        val tvVersionName: TextView = findViewById(R.id.tvVersionName)
        tvVersionName.text = AppUtils.getAppVersionName()

        // The logout button is hidden for guests and only gets a click listener when logged in, so
        // the tvLogout branch in onClick can only fire for a logged-in user.
        if (!AccountHelper.getInstance().isLogin) {
            val tvLogout: TextView = findViewById(R.id.tvLogout)
            tvLogout.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        }

        val serviceQQ = AccountHelper.getInstance().serviceQQ
        // If serviceQQ is null or empty the label is left as laid out, which matches the fallback
        // used when the contact row is tapped.
        if (!serviceQQ.isNullOrEmpty()) {
            val tvUsNumber: TextView = findViewById(R.id.tvUsNumber)
            tvUsNumber.text = "QQ群：" + AccountHelper.getInstance().serviceQQ
        }
        findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llContactUs).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPersonnalData).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llProblem).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llVersionLayout).setOnClickListener(this)

        // userInfo is only read when logged in, so the switch starts from the stored
        // isAttendanceReminder flag for members and from the layout default otherwise.
        if (AccountHelper.getInstance().isLogin) {
            val switchButton = findViewById<SwitchButton>(R.id.switchButton)
            switchButton.setChecked(AccountHelper.getInstance().userInfo.isAttendanceReminder)
        }

        // The visibility of the reminder row follows the login state through the base-class helper
        // setViewGone.
        setViewGone(findViewById(R.id.llSignRemind), AccountHelper.getInstance().isLogin)
        findViewById<SwitchButton>(R.id.switchButton).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                if (isChecked) {//开启提醒
                    // isBack stays true unless the positive button is pressed, so closing the
                    // dialog any other way (back key, outside tap) runs the dismiss listener and
                    // flips the switch back.
                    var isBack = true
                    val dialog = SignDialog(this@SettingActivity)
                    dialog.setOnDismissListener {
                        if (isBack) {
                            findViewById<SwitchButton>(R.id.switchButton).toggle(false)
                        }
                    }
                    dialog.setPositiveListener(fun(v: View) {
                        // Cleared before dismiss() because dismissing triggers the dismiss
                        // listener synchronously, and with isBack still true the switch would be
                        // reverted even though the user agreed.
                        isBack = false
                        dialog.dismiss()
                        val rxPermissions = RxPermissions(this@SettingActivity)
                        // Both calendar permissions are requested together, and the subscriber
                        // gets a single boolean that is true only if every requested permission
                        // was granted.
                        rxPermissions.request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                                .subscribe { granted ->
                                    if (granted) {
                                        // 每天12:00的日历提醒
                                        val calendar = Calendar.getInstance()
                                        // Hour, minute and second are pinned but the date and
                                        // milliseconds stay current. If it is now 15:30 the first
                                        // occurrence is today at 12:00, already past, and the
                                        // daily rule carries it forward.
                                        calendar.set(Calendar.HOUR_OF_DAY, 12)
                                        calendar.set(Calendar.MINUTE, 0)
                                        calendar.set(Calendar.SECOND, 0)

                                        // The end time is start plus 10 milliseconds, and the
                                        // recurrence string makes the event repeat every day.
                                        val event = CalendarEvent(
                                                "【每日优步】签到啦，一大波金币在等你拿~",
                                                "",
                                                "",
                                                calendar.time.time,
                                                calendar.time.time + 10,
                                                0,
                                                "FREQ=DAILY;INTERVAL=1"
                                        )
                                        val result = CalendarProviderManager.addCalendarEvent(this@SettingActivity, event)
                                        // The addCalendarEvent result codes handled here are 0 for
                                        // success, -1 for a failed insert and -2 for missing
                                        // permission. Any other value leaves the switch on without
                                        // a toast or presenter call.
                                        if (result == 0) {
                                            if (AccountHelper.getInstance().isLogin) {
                                                // The server is told about the reminder only after
                                                // the calendar event exists, and the switch is
                                                // finally confirmed by openAttendanceRemindSuccess.
                                                mPresenter.openAttendanceRemind()
                                            }
                                            ToastUtil.showSuccess("开启提醒成功")
                                        } else if (result == -1) {
                                            findViewById<SwitchButton>(R.id.switchButton).toggle(false)
                                            ToastUtil.showFailed("开启提醒失败")
                                            if (AccountHelper.getInstance().isLogin) {
                                                mPresenter.closeAttendanceRemind()
                                            }
                                        } else if (result == -2) {
                                            findViewById<SwitchButton>(R.id.switchButton).toggle(false)
                                            ToastUtil.showFailed("没有权限")
                                            if (AccountHelper.getInstance().isLogin) {
                                                mPresenter.closeAttendanceRemind()
                                            }
                                        }
                                    } else {
                                        // When permission is denied, the UI and the server flag
                                        // are both reverted so they match the calendar, which has
                                        // no event.
                                        findViewById<SwitchButton>(R.id.switchButton).toggle(false)
                                        if (AccountHelper.getInstance().isLogin) {
                                            mPresenter.closeAttendanceRemind()
                                        }
                                        ToastUtil.showFailed("没有权限")
                                    }
                                }
                    })
                    dialog.show()
                } else {//关闭提醒
                    // Turning the switch off only clears the server flag. No calendar event is
                    // removed here.
                    if (AccountHelper.getInstance().isLogin) {
                        mPresenter.closeAttendanceRemind()
                    }
                }
            }
        })
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_system_setting
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llAboutUs -> { //关于我们
                val intent = Intent(this, AboutUsActivity::class.java)
                startActivity(intent)
            }
            R.id.llClearCache -> { //清除缓存
                // Both internal and external caches are cleared before the size is measured again,
                // so the label shows what is left after cleaning.
                DataCleanManager.cleanInternalCache(this)
                DataCleanManager.cleanExternalCache(this)
                try {
                    // 获取全部缓存大小
                    val cache = DataCleanManager.getTotalCacheSize(this)
                    val tvCache: TextView = findViewById(R.id.tvCache)
                    tvCache.text = cache
                    ToastUtil.showSuccess("清除成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.llContactUs -> { //联系我们
                // Tapping the contact row copies the configured serviceQQ, or a built-in fallback
                // number when it is missing, to the clipboard.
                val clipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 未配置客服QQ时复制默认群号
                val clipData = if (AccountHelper.getInstance().serviceQQ.isNullOrEmpty()) ClipData.newPlainText("Label", "123456789") else ClipData.newPlainText("Label", AccountHelper.getInstance().serviceQQ)
                clipboardManager.setPrimaryClip(clipData)
                ToastUtil.showSuccess("复制成功")
            }
            R.id.llProblem -> { //常见问题
                val intent = Intent(this, CommonProblemActivity::class.java)
                startActivity(intent)
            }
            R.id.llVersionLayout -> { //版本信息
                mPresenter.getVersion()
            }
            R.id.tvLogout -> { //退出登录
                doLogout()
            }
            R.id.llPersonnalData -> { //个人资料
                // Guests are sent to ChooseLoginActivity. Logged-in users open the personal data
                // screen through its ARouter path.
                if (!AccountHelper.getInstance().isLogin) {
                    startActivity(Intent(this, ChooseLoginActivity::class.java))
                } else {
                    ARouter.getInstance()
                            .build("/account/persion_data/PersonalDataActivity")
                            .navigation()
                }
            }
        }
    }


    override fun setAppVersion(bean: AppVersionBean) {
        // Example: installed code 12 and server code 12 gives the up-to-date toast, while server
        // code 13 starts the updater. In that branch the first update argument is always true.
        if (bean.versionCode <= AppUtils.getAppVersionCode()) {
            ToastUtil.showSuccess("当前已是最新版本!")
        } else {
            updateApp().update(bean.versionCode > AppUtils.getAppVersionCode(), bean.version, bean.androidApkPath, Html.fromHtml(bean.content), bean.isForceUpdate)
        }
    }

    override fun openAttendanceRemindSuccess() {
        // Setting this flag asks the account screen to reload gold data, because toggling the
        // reminder is reported back to the server.
        AccountHelper.getInstance().isRefreshMineAccountGold = true
        //开启提醒成功
        setSignRemind(true)
    }

    override fun logoutSuccess() {
        // The stored sign and step timestamps are reset to 0 before the account is cleared, so the
        // next user starts without the old times.
        SPStaticUtils.put("sign_time", 0L)
        SPStaticUtils.put("step_time", 0L)
        // Runs only after the presenter confirms logout, and then closes this screen.
        doLogoutAndNotitfyRefreshUserInfo()
        finish()
    }

    /**
     * 关闭提醒成功
     */
    override fun closeAttendanceRemindSuccess() {
        AccountHelper.getInstance().isRefreshMineAccountGold = true
        //关闭提醒成功
        setSignRemind(false)
    }

    /**
     * 退出登录并通知个人基本信息更新
     */
    private fun doLogoutAndNotitfyRefreshUserInfo() {
        // The local logout comes first so that listeners of UserInfoEvent see the logged-out state
        // when they refresh.
        AccountHelper.getInstance().logout()
        EventBus.getDefault().post(UserInfoEvent())
    }

    /**
     * 执行退出登录
     */
    private fun doLogout() {
        // The bottom sheet has a single entry, so any selection means confirming logout.
        // Cancelling does nothing.
        SheetDialog.Builder(this)
                .setList("确定退出")
                .setListener(object : SheetDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, string: String?) {
                        mPresenter.logout()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .show()
    }


    /**
     * When not logged in, nothing is written, because userInfo is only touched behind the login
     * check elsewhere in this class too.
     */
    private fun setSignRemind(toogle: Boolean) {
        if (AccountHelper.getInstance().isLogin) {
            AccountHelper.getInstance().userInfo.isAttendanceReminder = toogle
            findViewById<SwitchButton>(R.id.switchButton).isChecked = toogle
        }
    }
}
