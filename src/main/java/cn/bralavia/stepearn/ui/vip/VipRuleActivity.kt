/*
 * Shows the member's VIP status, the day's task list and an HTML description of the VIP rules, all
 * loaded from the server in one chained sequence. requestVipRule fills the header and progress
 * bar, then calls requestTask, which fills the task adapter and then calls requestVipDesc, which
 * renders HTML into the WebView and ends the pull-to-refresh. Task buttons open other screens with
 * request codes, and each OK result reloads the task list. WeChat binding is a two-step round
 * trip: a click sets Contacts.wx_mode to 2 and sends an auth request. The code then comes back as
 * a BindWxEvent through EventBus.
 */
package cn.bralavia.stepearn.ui.vip

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.task.TodayTaskAdapter
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.api.model.BaseResult
import cn.bralavia.stepearn.base.NullPresenter
import cn.bralavia.stepearn.base.TitlebarHelper
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.calendar.CalendarEvent
import cn.bralavia.stepearn.calendar.CalendarProviderManager
import cn.bralavia.stepearn.common.AppConfig
import cn.bralavia.stepearn.common.Contacts
import cn.bralavia.stepearn.event.account.BindWxEvent
import cn.bralavia.stepearn.event.refresh.NavigationNews
import cn.bralavia.stepearn.manager.GlideManager
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.earn.TodayTask
import cn.bralavia.stepearn.model.vip.VipRule
import cn.bralavia.stepearn.ui.body.BodyDataActivity
import cn.bralavia.stepearn.ui.earn.bind_phone.BindPhoneActivity
import cn.bralavia.stepearn.ui.invite.InviteCodeActivity
import cn.bralavia.stepearn.ui.invite.InviteFriendActivity
import cn.bralavia.stepearn.ui.main.MainActivity
import cn.bralavia.stepearn.ui.withdraw.WithdrawGoldActivity
import cn.bralavia.stepearn.utils.StringUtil
import cn.bralavia.stepearn.utils.ToastUtil
import cn.bralavia.stepearn.widget.dialog.SignDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.just.agentweb.LogUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_vip_rule.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jsoup.Jsoup

/**
 * Also acts as the refresh listener of mSmartRefreshLayout, so a pull gesture restarts the whole
 * load sequence through onRefresh.
 */
class VipRuleActivity : BaseMVPActivity<NullPresenter>(), OnRefreshListener {

    private val mTag = "VipRuleActivity"
    private var mTitleBar: CommonTitleBar? = null
    private var tvTotalGolds: TextView? = null
    private var tvTotalSteps: TextView? = null
    private var tvCurrentVipLevelBig: TextView? = null
    private var tvVipLevelHead: TextView? = null
    private var tvCurrentLevelReward: TextView? = null
    private var tvCurrentLevel: TextView? = null
    private var tvNextLevel: TextView? = null
    private var tvTodayGold: TextView? = null
    private var tvLuckyGold: TextView? = null
    private var tvStepGold: TextView? = null
    private var tvLookNewsGold: TextView? = null
    private var tvSignGold: TextView? = null
    private var tvNextLevelDesc: TextView? = null
    private var rvCommon: RecyclerView? = null
    private var civAvatar: ImageView? = null

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_vip_rule
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    /**
     * Runs once on creation; the view fields must be bound here before any response handler
     * dereferences them with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The guard avoids registering twice, which EventBus rejects; the matching unregister is
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initTitleBar()
        setStatusBarDarkMode(this, false)
        tvTotalGolds = findViewById(R.id.tvTotalGolds)
        tvTotalSteps = findViewById(R.id.tvTotalSteps)
        tvCurrentVipLevelBig = findViewById(R.id.tvCurrentVipLevelBig)
        tvTodayGold = findViewById(R.id.tvTodayGold)
        rvCommon = findViewById(R.id.rvCommon)
        tvCurrentLevel = findViewById(R.id.tvCurrentLevel)
        civAvatar = findViewById(R.id.civAvatar)
        tvCurrentLevelReward = findViewById(R.id.tvCurrentLevelReward)
        tvVipLevelHead = findViewById(R.id.tvVipLevelHead)
        tvNextLevelDesc = findViewById(R.id.tvNextLevelDesc)
        tvNextLevel = findViewById(R.id.tvNextLevel)
        tvLuckyGold = findViewById(R.id.tvLuckyGold)
        tvStepGold = findViewById(R.id.tvStepGold)
        tvLookNewsGold = findViewById(R.id.tvLookNewsGold)
        tvSignGold = findViewById(R.id.tvSignGold)

        rvCommon!!.layoutManager = LinearLayoutManager(this)
        rvCommon!!.isFocusableInTouchMode = false
        rvCommon!!.requestFocus()
        // The adapter is created when the field is initialised, so it already exists here; binding
        // it gives setEmptyView in showTask a RecyclerView to attach to.
        todayTaskAdapter.bindToRecyclerView(rvCommon)

        // Starts the chained load; item clicks and the refresh listener are set up right after, so
        // they are active before any data arrives.
        requestVipRule()
        initTaskItemClick()
        // Load-more is disabled because every request fetches the complete data set; only refresh
        // is used.
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setEnableLoadMore(false)
    }

    internal val todayTaskAdapter = TodayTaskAdapter()
    private val todayTaskList = ArrayList<TodayTask>()

    /**
     * A null list leaves the current rows unchanged. Otherwise setNewData replaces the adapter's
     * data with the given list, and the empty layout is shown if that list is empty.
     */
    private fun showTask(taskList: List<TodayTask>?) {
        if (taskList == null) {
            return
        }
        todayTaskList.clear()
        todayTaskAdapter.setNewData(taskList)
        todayTaskAdapter.setEmptyView(R.layout.earn_empty_view, rvCommon)
    }

    /**
     * The title bar is made transparent with white text so it overlays the header; the back arrow
     * simply finishes this screen.
     */
    private fun initTitleBar() {
        mTitleBar = findViewById(R.id.commonTitleBar)
        mTitleBar!!.centerTextView.text = ""
        mTitleBar!!.setBackgroundResource(R.color.transparent)
        mTitleBar!!.centerTextView.setTextColor(ColorUtils.getColor(R.color.white))
        val titlebarHelper = TitlebarHelper(mTitleBar!!)
        titlebarHelper.setNavigationImage(R.mipmap.icon_titlebar_back)
        mTitleBar!!.rightTextView.setTextColor(ColorUtils.getColor(R.color.white))

        titlebarHelper.setNavigationOnClickListener(object : CommonTitleBar.OnNavigationListener {
            override fun onClicked(view: View) {
                finish()
            }
        })
    }

    /**
     * First step of the load chain; the task list is requested only after this call succeeds, so a
     * failure here stops the chain and ends the refresh as failed.
     */
    @SuppressLint("CheckResult")
    private fun requestVipRule() {
        showLoading()
        RetrofitHelper
            .getInstance()
            .server.requestVipRule()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(Consumer<BaseResult<VipRule>> { result ->
                closeLoading()
                // Only status 200 counts as success; any other status shows the server's errorMsg
                // and marks the refresh as failed.
                if (result.status == 200) {
                    showVipRule(result.data)
                    requestTask()
                } else {
                    mSmartRefreshLayout.finishRefresh(false)
                    ToastUtil.showFailed(result.errorMsg)
                }
            }, Consumer { throwable ->
                mSmartRefreshLayout.finishRefresh(false)
                ToastUtil.showFailed(throwable.message)
                closeLoading()
            })
    }

    /**
     * Returns early unless the rule and both of its info objects are present, so a partial
     * response leaves the previous values on screen.
     */
    private fun showVipRule(vipRule: VipRule?) {
        if (vipRule == null || vipRule.vipLevelInfoVO == null || vipRule.vipRuleInfoVO == null) {
            return
        }
        // At the maximum level the bar stays full. Otherwise the filled fraction is the progress
        // already made, e.g. vipLevelDiffGolds 1000 and upgradeGolds 250 give (1000 - 250) / 1000
        // = 0.75. The ratio needs a non-zero vipLevelDiffGolds.
        var percent = 1.0
        if (!vipRule.vipLevelInfoVO.isReachMaxVipLevel){
            percent = (vipRule.vipLevelInfoVO.vipLevelDiffGolds.toDouble() - vipRule.vipLevelInfoVO.upgradeGolds.toDouble()) / vipRule.vipLevelInfoVO.vipLevelDiffGolds.toDouble()
        }

        // Posted so that tvWholeLevel has been measured; before layout its width is 0 and the bar
        // would get width 0. With width 400 px and percent 0.75 the bar becomes 300 px.
        tvWholeLevel.post {
            val layoutParams = tvCurrentLevelBg.layoutParams as RelativeLayout.LayoutParams

            layoutParams.width = (tvWholeLevel.width * percent).toInt()
            tvCurrentLevelBg.layoutParams = layoutParams
        }
        // The "" + prefix turns the numeric totals into strings before they are handed to
        // setValue.
        setValue(tvTotalGolds!!, "" + vipRule.getAccumulativeGolds())
        setValue(tvTotalSteps!!, "" + vipRule.getAccumulativeSteps())
        setValue(tvCurrentLevel!!, "V" + vipRule.vipLevelInfoVO.vipLevel)
        setValue(tvNextLevel!!, "V" + vipRule.vipLevelInfoVO.nextVipLevel)
        setValue(tvTodayGold!!, "今日金币值：" + vipRule.vipLevelInfoVO.todayGolds)
        setValue(tvNextLevelDesc!!, "还有 " + vipRule.vipLevelInfoVO.upgradeGolds + " 金币升级")

        setValue(tvCurrentVipLevelBig!!, "VIP" + vipRule.vipLevelInfoVO.vipLevel)
        setValue(tvVipLevelHead!!, "LV" + vipRule.vipLevelInfoVO.vipLevel)
        setValue(tvCurrentLevelReward!!, "我的V" + vipRule.vipLevelInfoVO.vipLevel + "特权")

        // The avatar URL is passed through StringUtil.getUrl first; ic_avatar_default is the
        // placeholder image.
        GlideManager.loadImg(StringUtil.getUrl(vipRule.userIcon),civAvatar!!,R.mipmap.ic_avatar_default)
        setValue(tvLuckyGold!!, "" + vipRule.vipRuleInfoVO.minLuckGold
                .toString() + " - " + vipRule.vipRuleInfoVO.maxLuckGold + "金币")
        setValue(tvStepGold!!, vipRule.vipRuleInfoVO.stepReward.toString() + "金币")
        setValue(tvLookNewsGold!!, vipRule.vipRuleInfoVO.browseNewsReward.toString() + "金币")
        setValue(tvSignGold!!, vipRule.vipRuleInfoVO.attendanceReward.toString() + "金币")
    }

    /**
     * 请求获取任务列表
     */
    @SuppressLint("CheckResult")
    private fun requestTask() {
        // Second step of the load chain; on success it triggers requestVipDesc, which is what
        // finally ends the refresh with success.
        showLoading()
        RetrofitHelper.getInstance().server
            .todayTask
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(object : Consumer<BaseResult<List<TodayTask>>> {
                override fun accept(result: BaseResult<List<TodayTask>>) {
                    closeLoading()
                    // The reward description is fetched only after the tasks are shown, so a task
                    // failure also skips the description.
                    if (result.status == 200) {
                        showTask(result.data)
                        requestVipDesc()
                    } else {
                        mSmartRefreshLayout.finishRefresh(false)
                        ToastUtil.showFailed(result.errorMsg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    // Puts the screen into the base activity's failure state; the raw exception
                    // text is toasted only when AppConfig.DEBUG_MODE is set.
                    showFailed("")
                    if (AppConfig.DEBUG_MODE) {
                        ToastUtil.showFailed(throwable.message)
                    }
                    mSmartRefreshLayout.finishRefresh(false)
                    closeLoading()
                }
            })
    }

    /**
     * activity 任务列表点击事件
     */
    private fun initTaskItemClick() {
        // Only the two action views inside a row react: tvToComplete starts the task's flow,
        // chosen by task.id, and tvToPickUp claims the reward for a task.
        todayTaskAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The row is looked up by adapter position in the adapter's current data, so a
                // click reflects the list set by the latest showTask.
                val task = todayTaskAdapter.data[position]
                if (task != null) {
                    when (view.id) {
                        R.id.tvToComplete -> {
                            when (task.id) {
                                TodayTaskAdapter.BIND_PHONE -> startActivity(Intent(mContext, BindPhoneActivity::class.java))
                                // Posts NavigationNews on the default EventBus and then finishes
                                // every activity except MainActivity, so the user lands back on
                                // the main screen.
                                TodayTaskAdapter.SEE_NEWS -> {
                                    EventBus.getDefault().post(NavigationNews())
                                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                                }
                                // Both body-data tasks open BodyDataActivity; request code 0 with
                                // is_step set is used for the step target and code 1 for body
                                // info. onActivityResult reloads tasks for either code.
                                TodayTaskAdapter.TARGET_STEP -> {
                                    val intent = Intent(mContext, BodyDataActivity::class.java)
                                    intent.putExtra("is_back", true)
                                    intent.putExtra("is_step", true)
                                    startActivityForResult(intent, 0)
                                }
                                TodayTaskAdapter.INVITE_FRIEND ->
                                    startActivityForResult(Intent(mContext, InviteFriendActivity::class.java), 3)
                                TodayTaskAdapter.INPUT_INVITE_CODE -> {
                                    val intent = Intent(mContext, InviteCodeActivity::class.java)
                                    intent.putExtra("is_back", true)
                                    startActivityForResult(intent, 2)
                                }
                                TodayTaskAdapter.INPUT_BODY_MSG -> {
                                    val intent = Intent(mContext, BodyDataActivity::class.java)
                                    intent.putExtra("is_back", true)
                                    startActivityForResult(intent, 1)
                                }
                                TodayTaskAdapter.BIND_WECHAT -> {
                                    // Marks the bind flow so that onWxBindEvent accepts the WeChat
                                    // auth code that comes back later; without this the event is
                                    // ignored.
                                    Contacts.wx_mode = 2
                                    startWxLogin()
                                }
                                TodayTaskAdapter.OPEN_REMIND -> {
                                    // The dialog's positive button asks for both calendar
                                    // permissions before writing a reminder.
                                    val dialog = SignDialog(mContext)
                                    dialog.setPositiveListener {
                                        dialog.dismiss()

                                        RxPermissions(this@VipRuleActivity)
                                            .request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                                            .subscribe(object : Consumer<Boolean?> {
                                                override fun accept(granted: Boolean?) {
                                                    // RxPermissions emits a single combined result here,
                                                    // so true means both read and write permission were
                                                    // granted.
                                                    if (granted!!) {
                                                            // The reminder starts today at 12:00:00 local time,
                                                            // ends 10 ms later, and repeats every day through
                                                            // the RRULE string below.
                                                            val timeInstance = Calendar.getInstance()
                                                            timeInstance.set(Calendar.HOUR_OF_DAY, 12)
                                                            timeInstance.set(Calendar.MINUTE, 0)
                                                            timeInstance.set(Calendar.SECOND, 0)
                                                            val timeInMillis = timeInstance.time.time
                                                            // 设置每天循环
                                                            val rule = "FREQ=DAILY;INTERVAL=1"
                                                            // 添加日历提醒事件
                                                            val writeEvent = CalendarEvent(
                                                                "【每日优步】签到啦，一大波金币在等你拿~",
                                                                "",
                                                                "",
                                                                timeInMillis,
                                                                timeInMillis + 10,
                                                                0,
                                                                rule
                                                            )
                                                            // Result codes: 0 means the event was written, and
                                                            // the server is then told through
                                                            // openAttendanceRemind. -1 and -2 show failure
                                                            // toasts; any other value shows nothing.
                                                            val flag = CalendarProviderManager.addCalendarEvent(mContext, writeEvent)
                                                            if (flag == 0) {
                                                                openAttendanceRemind()
                                                                ToastUtils.showShort("开启提醒成功")
                                                            } else if (flag == -1) {
                                                                ToastUtils.showShort("开启提醒失败")
                                                            } else if (flag == -2) {
                                                                ToastUtils.showShort("没有权限")
                                                            }
                                                    } else {
                                                        ToastUtils.showShort("没有权限！")
                                                    }
                                                }

                                            })
                                    }.show()

                                }
                                TodayTaskAdapter.WITHDRAW_REWARD -> startActivityForResult(Intent(mContext, WithdrawGoldActivity::class.java), 4)
                                TodayTaskAdapter.EVERY_DAY_SHARE -> startActivityForResult(Intent(mContext, InviteFriendActivity::class.java), 3)
                                else -> ToastUtil.showNormal("暂不支持，敬请期待！")
                            }
                        }
                        // Claiming a reward passes the task id; the position is forwarded but the
                        // shown call does not use it.
                        R.id.tvToPickUp -> getTaskReward(task.id, position)
                    }
                }
            }
        }
    }

    // 微信登陆
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    fun onWxBindEvent(wxEvent: BindWxEvent) {
        // Acts only when the bind flow was started from the BIND_WECHAT task, which sets wx_mode
        // to 2; other modes are left to other subscribers.
        if (Contacts.wx_mode == 2) {
            RetrofitHelper.getInstance().server
                .bindWx(wxEvent.code)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent())
                .subscribe(Consumer { result ->
                    showSuccess(result.errorMsg)
                    // A successful bind reloads the task list so the task's state is updated; the
                    // server message is shown in either case.
                    if (result.status == 200) {
                        requestTask()
                    }
                }, Consumer { throwable ->
                    showSuccess(throwable.message)
                    LogUtils.e("请求失败:", throwable.message)
                })
        }
    }

    /**
     * Registers the daily sign-in reminder with the server after the local calendar event has been
     * written.
     */
    @SuppressLint("CheckResult")
    fun openAttendanceRemind() {
        RetrofitHelper.getInstance().server.openAttendanceRemind()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(Consumer { result ->
                if (result.status == 200) {
                    // Reloads tasks so the reminder task shows its new state.
                    requestTask()
                } else {
                    ToastUtil.showFailed(result.errorMsg)
                }
            }, Consumer { throwable -> ToastUtil.showFailed(throwable.message) })
    }

    /**
     * 领取任务奖励
     *
     * @param taskId
     * @param position
     */
    @SuppressLint("CheckResult")
    fun getTaskReward(taskId: Int, position: Int) {
        // The task id is sent as a string, built with "" + taskId.
        RetrofitHelper.getInstance().server.getTaskReward("" + taskId)
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(Consumer { result ->
                if (result.status == 200) {
                    // Reloads the whole chain, since a claimed reward changes the gold totals and
                    // the level progress as well as the task list.
                    requestVipRule()
                    AccountHelper.getInstance().enableRefreshAccountGold()
                    // Flags the account gold for refresh and reports RESULT_OK, so the screen that
                    // opened this one can tell that the gold changed.
                    setResult(Activity.RESULT_OK)
                } else {
                    ToastUtil.showFailed(result.errorMsg)
                }
            }, Consumer { throwable -> ToastUtil.showFailed(throwable.message) })
    }

    /**
     * Sends a WeChat auth request with scope snsapi_userinfo; the resulting code arrives
     * asynchronously as a BindWxEvent rather than as a return value.
     */
    fun startWxLogin() {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        // Stops with a toast if the WeChat app is not installed, because the auth request cannot
        // be handled otherwise.
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您还未安装微信")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "sxmedia_wxlogin"
        api.sendReq(req)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens change nothing, so only RESULT_OK triggers a reload.
        if (resultCode != Activity.RESULT_OK) return
        // Every known request code (0 to 4) reloads only the task list, not the VIP header; other
        // codes are ignored.
        if (requestCode == 0)
        // 身体数据 步数
            requestTask()
        else if (requestCode == 1)
        // 身体数据
            requestTask()
        else if (requestCode == 2)
        // 邀请码
            requestTask()
        else if (requestCode == 3)
        // 邀请好友
            requestTask()
        else if (requestCode == 4)
        // 金币提现
            requestTask()
    }

    /**
     * Retrying from the base activity's failure state restarts the full chain from the VIP rule.
     */
    override fun onRetry() {
        super.onRetry()
        requestVipRule()
    }

    /**
     * A pull-to-refresh also restarts the full chain. The spinner is stopped by requestVipDesc on
     * success, or by any failing step earlier in the chain.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestVipRule()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView; without it EventBus would keep a reference to
        // the destroyed activity and deliver BindWxEvent to it.
        EventBus.getDefault().unregister(this)
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    /**
     * Last step of the chain; both the success and error paths end the refresh, so the spinner
     * stops even if this call fails.
     */
    @SuppressLint("CheckResult")
    private fun requestVipDesc() {
        RetrofitHelper.getInstance().server.requestVipRuleDesc().compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(object : Consumer<BaseResult<String>> {
                override fun accept(baseResult: BaseResult<String>) {
                    mSmartRefreshLayout.finishRefresh()
                    if (baseResult.status == 200) {
                        // data is dereferenced with !!, so a 200 response must carry a non-null
                        // HTML string.
                        imageFillWidth(
                            findViewById(R.id.webViewCommon),
                            baseResult.data!!
                        )
                    } else {
                        ToastUtil.showFailed(baseResult.errorMsg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    mSmartRefreshLayout.finishRefresh()
                    ToastUtil.showFailed(throwable.message)
                }
            })
    }

    /**
     * 修改 html 标签,让 图片完全填充屏幕
     *
     * @param webView
     * @param content
     */
    private fun imageFillWidth(webView: WebView, content: String) {
        // 解析html文件字符串
        val doc = Jsoup.parse(content)
        // Each embed is stretched to full width with automatic height, and in the next step it is
        // renamed to a video tag; its attributes are kept.
        for (videoElement in doc.getElementsByTag("embed")) {
            videoElement.attr("width", "100%").attr("height", "auto")
        }
        doc.select("embed").tagName("video")
        // 获得网页内所有的图片
        val elementsByTag = doc.getElementsByTag("img")
        // Every image gets an inline full-width style; the wrapper's CSS rule with !important then
        // overrides any other width set on the images.
        for (i in 0 until elementsByTag.size) {
            // 将图片宽度设置成全屏
            elementsByTag[i].attr("style", "width: 100%; height: auto;")
        }
        // Loaded with a base URL, so '%' and '#' in the content are not read as URL escapes. The
        // body margin is cleared so images reach the screen edges.
        webView.loadDataWithBaseURL(
            null, "<html><head><style>img{width:100% !important;}</style></head>" + "<body style='margin:0;padding:0'>" + doc +
                    "</body></html>", "text/html", "utf-8", null
        )
    }


}
