/*
 * Runs the earn screen: a refreshable list of today's tasks, a seven-day sign-in strip, and the
 * user's gold and money balance. Pull-to-refresh, task buttons, hide/show changes, EventBus events
 * and results from started activities become presenter calls. The presenter answers through
 * EarnContract.View callbacks such as setRefreshData, attendanceSuccess and getTaskRewardSuccess,
 * which redraw the views. State is shared through the needAttendance and isOnHidden flags, the
 * "sign_time" preference holding the last successful sign-in time, and AccountHelper's refresh
 * flags, which this fragment clears once it has refreshed. EventBus registration is made in
 * initView and undone in onDestroyView.
 */
package cn.bralavia.stepearn.ui.earn

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.task.TodayTaskAdapter
import cn.bralavia.stepearn.base.fragment.BaseRecyclerMVPFragment
import cn.bralavia.stepearn.base.interfaces.AdapterCallBack
import cn.bralavia.stepearn.common.Contacts
import cn.bralavia.stepearn.event.account.BindWxEvent
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.log.TourCooLogUtil
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.account.CurrentMoneyBean
import cn.bralavia.stepearn.model.earn.AttendanceBean
import cn.bralavia.stepearn.model.earn.TodayTask
import cn.bralavia.stepearn.model.sign.SignInfo
import cn.bralavia.stepearn.model.sign.SignRecord
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity
import cn.bralavia.stepearn.ui.body.BodyDataActivity
import cn.bralavia.stepearn.ui.earn.bind_phone.BindPhoneActivity
import cn.bralavia.stepearn.ui.invite.InviteCodeActivity
import cn.bralavia.stepearn.ui.invite.InviteFriendActivity
import cn.bralavia.stepearn.ui.main.MainActivity
import cn.bralavia.stepearn.ui.withdraw.WithdrawGoldActivity
import cn.bralavia.stepearn.utils.FormatUtil
import cn.bralavia.stepearn.widget.dialog.SignDialog

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import cn.bralavia.stepearn.calendar.CalendarEvent
import cn.bralavia.stepearn.calendar.CalendarProviderManager

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

/**
 * Covers the RxPermissions subscription in onItemChildClick, whose returned Disposable is not
 * kept.
 */
@SuppressLint("CheckResult")
class EarnFragment : BaseRecyclerMVPFragment<EarnPresenter, TodayTask, BaseViewHolder, TodayTaskAdapter>(), EarnContract.View {

    /**
     * Log tag passed to TourCooLogUtil in lazyData.
     */
    private val mTag = "EarnFragment"

    /**
     * 赚钱页面是否隐藏
     */
    private var isOnHidden = true

    /**
     * 是否需要自动签到
     */
    private var needAttendance: Boolean = false

    /**
     * Layout holding rvCommon, mSmartRefreshLayout, the sign-in day views and the wallet text
     * views looked up below.
     */
    override fun getFragmentLayoutID(): Int = R.layout.fragment_earn_money

    override fun initPresenter(): EarnPresenter = EarnPresenter()

    /**
     * First data load; the presenter's answer arrives in setRefreshData.
     */
    override fun lazyData() {
        TourCooLogUtil.i(mTag, "lazyData已执行")
        mPresenter.refreshData()
    }

    /**
     * No paging is done here: the task list arrives together with the sign record and wallet in
     * setRefreshData.
     */
    override fun getListAsync(page: Int) {
    }

    override fun initView() {
        // The guard avoids a second register call if initView runs again for a recreated view,
        // since EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvCommon))

        requireView().findViewById<LinearLayout>(R.id.llEarnTips).setOnClickListener {
            skipEarnTips()
        }

        // Pull-to-refresh reloads everything; the spinner is stopped by finishRefresh in
        // setRefreshData.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            mPresenter.refreshData()
        }

        requireView().findViewById<RecyclerView>(R.id.rvCommon).setFocusableInTouchMode(false)
        requireView().findViewById<RecyclerView>(R.id.rvCommon).requestFocus()

        //判断需不需要自动签到
        needAttendance = !TimeUtils.isToday(SPStaticUtils.getLong("sign_time", 0L)) && AccountHelper.getInstance().isLogin
    }


    /**
     * Opened from the tips row registered in initView.
     */
    private fun skipEarnTips() {
        startActivity(
            Intent(
                getContext(),
                EarnTipsActivity::class.java
            )
        )
    }

    /**
     * 自动签到成功
     */
    override fun attendanceSuccess(data: AttendanceBean?) {
        // Cleared first so a later onHiddenChanged does not start another attendance call, even
        // when data is null.
        needAttendance = false
        // With null data no dialog is shown and sign_time is not stored, but the refresh below
        // still runs.
        if (data != null) {
            // Once stored, TimeUtils.isToday is true for the rest of the day, so initView and
            // onUserInfoRefreshEvent will not trigger auto sign-in again.
            SPStaticUtils.put("sign_time", System.currentTimeMillis())
            // Dialog text: a first line such as "已经签到3天  获得20金币" for attendanceDays=3 and gold=20,
            // with the numbers in the accent color, then a smaller centered encouragement line.
            val signTips = SpanUtils()
                .append("已经签到")
                .setForegroundColor(mActivity.resources.getColor(R.color.gray666666))
                .setFontSize(12, true)
                .append(data.attendanceDays.toString() + "天")
                .setForegroundColor(Color.parseColor("#FFFD9547"))
                .setFontSize(12, true)
                .append("  获得")
                .setForegroundColor(mActivity.resources.getColor(R.color.gray666666))
                .setFontSize(12, true)
                .appendLine(data.gold.toString() + "金币")
                .setForegroundColor(Color.parseColor("#FFFD9547"))
                .setFontSize(12, true)
                .append("每日连续签到  奖励不间断哦～")
                .setHorizontalAlign(Layout.Alignment.ALIGN_CENTER)
                .setForegroundColor(mActivity.resources.getColor(R.color.grayA2A2A2))
                .setFontSize(10, true)
                .setLineHeight(80)
                .create()
            // The lazy delegate lets the positive listener refer to signDialog itself so it can
            // dismiss the same instance.
            val signDialog by lazy {
                SignDialog(mActivity)
            }
            signDialog
                .setTitle("签到奖励")
                .setContent(signTips)
                .setButtonText("确认")
                .setPositiveListener {
                    signDialog.dismiss()
                }
                .show()
        }
        //刷新签到信息
        mPresenter.refreshData()
    }

    /**
     * 开启提醒成功
     */
    override fun openAttendanceRemindSuccess() {
        // Reloads so the remind task and sign-in strip show the new state after the presenter
        // confirms.
        mPresenter.refreshData()
    }

    /**
     * isOnHidden, set here, tells onUserInfoRefreshEvent whether to sign in at once or defer.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isOnHidden = hidden

        val refreshEarnAccountGold = AccountHelper.getInstance().isRefreshEarnAccountGold()

        // Only the first matching branch runs. A pending auto sign-in wins because
        // attendanceSuccess already ends with refreshData. The task-list branch runs even while
        // hidden. The gold-only branch needs the screen shown, not the first resume, and the flag
        // set. Example: shown, needAttendance false, isRefreshTaskList true → refreshData only;
        // its moneyBean also reaches showWallet.
        when {
            //自动签到
            !hidden && needAttendance -> {
                mPresenter.attendance()
            }
            AccountHelper.getInstance().isRefreshTaskList() -> {
                //刷新签到信息
                mPresenter.refreshData()
            }
            !hidden && !isFirstResume && refreshEarnAccountGold && AccountHelper.getInstance().isLogin -> {
                //刷新账户金币信息
                mPresenter.getAccountGold()
            }
        }
    }

    /**
     * 刷新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoRefreshEvent(userInfoEvent: UserInfoEvent?) {
        // Handles three cases: already signed today, visible and logged in, or neither.
        LogUtils.i("刷新用户信息")
        // Signed today → plain refresh; visible and logged in → sign in now; otherwise
        // needAttendance is set (true only when logged in) so the next show in onHiddenChanged
        // signs in.
        if (TimeUtils.isToday(SPStaticUtils.getLong("sign_time", 0L))) {
            //刷新数据
            mPresenter.refreshData()
        } else if (!isOnHidden && AccountHelper.getInstance().isLogin) {
            //自动签到
            mPresenter.attendance()
        } else {
            //需要自动签到
            needAttendance = AccountHelper.getInstance().isLogin
            mPresenter.refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxBindEvent(wxEvent: BindWxEvent) {
        // wx_mode is set to 1 in the BIND_WECHAT task branch before WeChat auth starts; only then
        // is the event's code sent to bindWx.
        if (Contacts.wx_mode == 1) {
            mPresenter.bindWx(wxEvent.code)
        }
    }

    /**
     * After login the whole screen reloads, since tasks, sign record and wallet depend on the
     * account.
     */
    override fun loginSuccess() {
        mPresenter.refreshData()
    }

    /**
     * 显示当前金币
     */
    override fun setCurrentGold(moneyBean: CurrentMoneyBean?) {
        // Clearing the flag stops onHiddenChanged from fetching gold again on the next show.
        if (AccountHelper.getInstance().isLogin && AccountHelper.getInstance().isRefreshEarnAccountGold()) {
            AccountHelper.getInstance().setRefreshEarnAccountGold(false)
        }
        showWallet(moneyBean)
    }


    override fun setRefreshData(signRecord: SignRecord?, todayTaskList: List<TodayTask>?, moneyBean: CurrentMoneyBean?) {
        // Clears the flag so onHiddenChanged's task-list branch stays idle until it is set again.
        AccountHelper.getInstance().setRefreshTaskList(false)
        // The refresh reports success only when both the sign record and the task list arrived;
        // the wallet is not part of that check.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishRefresh(signRecord != null && todayTaskList != null)
        if (signRecord != null) {
            showSignRecord(signRecord)
        }
        if (todayTaskList != null) {
            // Passed to the base class as page 0, because this screen loads the list in one piece.
            onLoadSucceed(0, todayTaskList)
        }
        showWallet(moneyBean)
    }

    /**
     * The callback gives the base class both a new adapter built from list and a refresh that
     * swaps list into the existing adapter with setNewData.
     */
    override fun setList(list: List<TodayTask>?) {
        setList(object : AdapterCallBack<TodayTaskAdapter> {
            override fun createAdapter(): TodayTaskAdapter {
                return TodayTaskAdapter(list)
            }

            override fun refreshAdapter() {
                adapter.setNewData(list)
            }

        })
        // Set after every setList, so an empty task list shows earn_empty_view inside rvCommon.
        adapter.setEmptyView(
            R.layout.earn_empty_view,
            requireView().findViewById<RecyclerView>(R.id.rvCommon)
        )
    }

    /**
     * Fills the day counter and tomorrow's gold, then draws each period by its day number; days
     * outside 1..7 are ignored.
     */
    private fun showSignRecord(signRecord: SignRecord) {
        requireView().findViewById<TextView>(R.id.tvSignDayCount).setText(signRecord.attendanceDays.toString() + "天")
        requireView().findViewById<TextView>(R.id.tvTomorrowGold).setText(signRecord.nextDayGold.toString())
        for (item in signRecord.attendancePeriods) {
            when (item.day) {
                1 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDayOne))
                }
                2 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDayTwo))
                }
                3 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDayThree))
                }
                4 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDayFour))
                }
                5 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDayFive))
                }
                6 -> {
                    doShowSignInfo(item, requireView().findViewById<TextView>(R.id.tvDaySix))
                }
                7 -> {
                    // Day seven is a chest image rather than a TextView: gray once signed, gold
                    // while still to come.
                    if (item.isHasAttendance) {
                        requireView().findViewById<ImageView>(R.id.tvDaySeven).setImageResource(R.mipmap.ic_sign_box_gray)
                    } else {
                        requireView().findViewById<ImageView>(R.id.tvDaySeven).setImageResource(R.mipmap.ic_sign_box_gold)
                    }
                }
            }
        }
    }

    /**
     * Results other than RESULT_OK, including a cancel, change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Codes 0–4 are the ones this fragment passes to startActivityForResult: target step 0,
        // body data 1, invite code 2, invite friend or daily share 3, withdraw 4.
        if (requestCode == 0
            || requestCode == 1
            || requestCode == 2
            || requestCode == 3
            || requestCode == 4
        ) {
            mPresenter.refreshData()
        }
    }

    /**
     * Only the tvToPickUp and tvToComplete children are handled, and both require a logged-in
     * user.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        super.onItemChildClick(adapter, view, position)
        if (adapter == null || view == null) {
            return
        }
        if (!AccountHelper.getInstance().isLogin()) {
            startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            return
        }
        // The cast relies on the adapter holding TodayTask rows, as TodayTaskAdapter does here.
        val todayTask = adapter.data.get(position) as TodayTask
        when (view.id) {
            R.id.tvToPickUp -> {
                // The presenter answers through getTaskRewardSuccess with this same position,
                // which that method uses as the row index.
                mPresenter.getTaskReward(todayTask.id, position)
            }
            R.id.tvToComplete -> {
                when (todayTask.id) {
                    TodayTaskAdapter.BIND_PHONE -> {
                        startActivity(Intent(context, BindPhoneActivity::class.java))
                    }
                    TodayTaskAdapter.SEE_NEWS -> {
                        (mActivity as MainActivity).navigationToNews()
                    }
                    TodayTaskAdapter.TARGET_STEP -> {
                        val intent = Intent(context, BodyDataActivity::class.java)
                        intent.putExtra("is_back", true)
                        intent.putExtra("is_step", true)
                        // Request code 0 makes a successful return reload the screen in
                        // onActivityResult.
                        startActivityForResult(intent, 0)
                    }
                    TodayTaskAdapter.INVITE_FRIEND -> {
                        startActivityForResult(Intent(context, InviteFriendActivity::class.java), 3)
                    }
                    TodayTaskAdapter.INPUT_INVITE_CODE -> {
                        val intent = Intent(context, InviteCodeActivity::class.java)
                        intent.putExtra("is_back", true)
                        startActivityForResult(intent, 2)
                    }
                    TodayTaskAdapter.INPUT_BODY_MSG -> {
                        val intent = Intent(context, BodyDataActivity::class.java)
                        intent.putExtra("is_back", true)
                        startActivityForResult(intent, 1)
                    }
                    TodayTaskAdapter.BIND_WECHAT -> {
                        // Must be set before auth starts so onWxBindEvent treats the returned code
                        // as a bind request.
                        Contacts.wx_mode = 1
                        startWxLogin()
                    }
                    TodayTaskAdapter.OPEN_REMIND -> {
                        // Lazy for the same reason as in attendanceSuccess: the listener dismisses
                        // the dialog it belongs to.
                        val signDialog by lazy {
                            SignDialog(mActivity)
                        }
                        signDialog.setPositiveListener {
                            signDialog.dismiss()
                            // RxPermissions emits one value for the two calendar permissions, true
                            // only if both are granted.
                            RxPermissions(this)
                                .request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                                .subscribe(Consumer { granted ->
                                    if (granted) {
                                        // Builds today's 12:00:00 in local time as the start; the
                                        // event ends 10 ms later and repeats daily through the
                                        // RRULE "FREQ=DAILY;INTERVAL=1".
                                        val calendar = Calendar.getInstance()
                                        calendar.set(Calendar.HOUR_OF_DAY, 12)
                                        calendar.set(Calendar.MINUTE, 0)
                                        calendar.set(Calendar.SECOND, 0)
                                        val start: Long = calendar.time.time
                                        val end: Long = calendar.time.time + 10
                                        val calendarEvent = CalendarEvent("【每日优步】签到啦，一大波金币在等你拿~", "", "", start, end, 0, "FREQ=DAILY;INTERVAL=1")
                                        // Results handled: 0 success, -1 failure, -2 no
                                        // permission; any other value shows no toast.
                                        var result = CalendarProviderManager.addCalendarEvent(mActivity, calendarEvent)
                                        when (result) {
                                            // On success the presenter is also told, which leads
                                            // to openAttendanceRemindSuccess and a refresh.
                                            0 -> {
                                                //开启成功
                                                mPresenter.openAttendanceRemind()
                                                ToastUtils.showShort("开启提醒成功")
                                            }
                                            -1 -> {
                                                //开启失败
                                                ToastUtils.showShort("开启提醒失败")
                                            }
                                            -2 -> {
                                                //没有权限
                                                ToastUtils.showShort("没有权限")
                                            }
                                        }
                                    } else {
                                        // Denial of either calendar permission ends here and no
                                        // event is written.
                                        ToastUtils.showShort("没有权限！")
                                    }
                                })
                            }
                        .show()


                    }
                    TodayTaskAdapter.WITHDRAW_REWARD -> {
                        startActivityForResult(Intent(context, WithdrawGoldActivity::class.java), 4)
                    }
                    TodayTaskAdapter.EVERY_DAY_SHARE -> {
                        startActivityForResult(Intent(context, InviteFriendActivity::class.java), 3)
                    }
                    else -> {
                        // Any task id without a branch above only shows a "not yet supported"
                        // toast.
                        ToastUtils.showShort("暂不支持，敬请期待！")
                    }
                }
            }
        }
    }

    private fun startWxLogin() {
        // The third argument asks the WeChat SDK to check the app signature.
        val api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true)
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您还未安装微信")
        } else {
            // send oauth request
            val req = SendAuth.Req()
            // snsapi_userinfo asks for access to the user's profile; the state string is returned
            // with the auth response so it can be matched to this request.
            req.scope = "snsapi_userinfo"
            req.state = "sxmedia_wxlogin"
            // onWxBindEvent takes the code carried by a BindWxEvent and passes it to the
            // presenter.
            api.sendReq(req)
        }
    }

    /**
     * Marks the mine screen's gold as stale. An invite-friend reward reloads everything; other
     * tasks update one row and then fetch gold. Example: index 2, isRemove false → row 2 stays, is
     * marked not claimable and is redrawn alone.
     */
    override fun getTaskRewardSuccess(index: Int, taskId: Int, isRemove: Boolean) {
        //已领取
        AccountHelper.getInstance().setRefreshMineAccountGold(true)
        when (taskId) {
            TodayTaskAdapter.INVITE_FRIEND -> {
                mPresenter.refreshData()
            }
            else -> {
                if (isRemove) {
                    adapter?.remove(index)
                } else {
                    val task = adapter.data.get(index)
                    task.setCanReceiveReward(false)
                    adapter.notifyItemChanged(index)
                }
                //刷新账户金额数据
                mPresenter.getAccountGold()
            }
        }
    }

    /**
     * Both states show the day's gold amount; only the background shows whether the day is signed.
     */
    private fun doShowSignInfo(singInfo: SignInfo, tvSign: TextView) {
        if (singInfo.isHasAttendance) {
            showSigned(tvSign, singInfo)
        } else {
            showUnSigned(tvSign, singInfo)
        }
    }

    private fun showUnSigned(tvSign: TextView, singInfo: SignInfo) {
        tvSign.setText(singInfo.gold.toString())
        tvSign.setBackgroundResource(R.mipmap.ic_gold_bg)
    }

    private fun showSigned(tvSign: TextView, singInfo: SignInfo) {
        tvSign.setText(singInfo.gold.toString())
        tvSign.setBackgroundResource(R.mipmap.ic_un_sign)
    }

    /**
     * A null bean leaves the previous wallet text in place.
     */
    private fun showWallet(moneyBean: CurrentMoneyBean?) {
        if (moneyBean == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.tvCurrentGold)
            .setText(FormatUtil.formatBigNumber(moneyBean.currentGold, 0))
        // Shows the money value with a leading "= " and the yuan suffix, e.g. "= 1.5元".
        requireView().findViewById<TextView>(R.id.tvCurrentMoney).setText("= " + moneyBean.money + "元")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the isRegistered check in initView, so a recreated view registers again.
        EventBus.getDefault().unregister(this)
    }

}
