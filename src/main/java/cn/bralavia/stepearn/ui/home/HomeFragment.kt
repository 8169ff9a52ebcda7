/*
 * Shows today's step count and the gold-coin rewards on the home screen, using the device
 * step-counter sensor and the data HomePresenter returns. initView loads the counter state from
 * the step database and registers for sensor and EventBus updates. It then either draws a
 * logged-out placeholder or starts a pull-to-refresh, whose result arrives in setRefreshData. Each
 * sensor event turns the raw counter into today's steps (todayOffset + since_boot), redraws the
 * distance, time and calorie views and, when logged in, pushes those figures into the presenter's
 * PublishSubject. Reward taps go to the presenter, which answers through
 * setReceiveTargetRewardSuccess or receiveGoldSuccess, and onDestroyView undoes the registrations
 * and animators and saves since_boot.
 */
package cn.bralavia.stepearn.ui.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.SpannableStringBuilder
import android.view.View
import android.view.animation.AccelerateInterpolator

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.fragment.BaseMVPFragment
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.model.GlobalBean
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.home.AdBean
import cn.bralavia.stepearn.model.home.ExchangeGoldBean
import cn.bralavia.stepearn.model.home.GoldVOBean
import cn.bralavia.stepearn.model.home.NextTargetRewardBean
import cn.bralavia.stepearn.model.home.TargetRewardBean
import cn.bralavia.stepearn.model.home.TargetToastBean
import cn.bralavia.stepearn.stepcount.Database
import cn.bralavia.stepearn.stepcount.util.Util
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity
import cn.bralavia.stepearn.ui.earn.EarnTipsActivity
import cn.bralavia.stepearn.ui.invite.InviteFriendActivity
import cn.bralavia.stepearn.ui.main.MainActivity
import cn.bralavia.stepearn.utils.BannerGlideImageLoader
import cn.bralavia.stepearn.utils.RunUtils
import cn.bralavia.stepearn.widget.dialog.PushToast

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils

import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

import kotlin.math.max

import kotlinx.android.synthetic.main.fragment_step.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseMVPFragment<HomePresenter>(), HomeContract.View, SensorEventListener {

    /**
     * Frame animation taken from icon_human's background in initView. onStart starts it, so
     * initView must assign it before onStart runs, or the lateinit access throws.
     */
    private lateinit var animationDrawable: AnimationDrawable
    /**
     * Latest reading of the step counter, which counts up since the last reboot, or the value
     * initStepCounter restores. onDestroyView saves it back to the database.
     */
    private var since_boot = 0
    private var total_days = 0
    private var total_start = 0
    /**
     * Baseline added to since_boot to give today's steps. It is read from the database for today,
     * or set by onSensorChanged to minus the first counter reading when it equals Int.MIN_VALUE.
     */
    private var todayOffset = 0
    /**
     * Stays false until setRefreshData has run once. Until then updateStepText leaves the meter
     * alone.
     */
    private var showAnimal = false
    /**
     * Kept so that onDestroyView can unregister this listener.
     */
    private var sm: SensorManager? = null
    /**
     * Shared scale pulse for tv_step_receive. showUnLoginView or startButtonAnimal builds it
     * lazily, and onDestroyView drops it.
     */
    private var buttonAnimalSet: AnimatorSet? = null
    /**
     * Assigned only on logged-in paths (initView and onUserInfoRefreshEvent). updateStepText and
     * onSensorChanged return before reading it when logged out.
     */
    private lateinit var publishSubject: PublishSubject<Any>

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_step
    }

    override fun lazyData() {

    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }

    /**
     * Sets things up in a fixed order. The counter state is loaded before the sensor listener is
     * registered, so the first event already finds todayOffset and since_boot filled in.
     * Logged-out users get placeholders and the ad list only, while logged-in users get a subject
     * and an automatic refresh.
     */
    @SuppressLint("CheckResult")
    override fun initView() {
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Stamps the day on which the counter state was loaded. onSensorChanged reloads that state
        // once the stamp is no longer today.
        SPStaticUtils.put("step_time", System.currentTimeMillis())
        animationDrawable = icon_human.background as AnimationDrawable

        ll_step_money.setOnClickListener {
            skipEarnTips()
        }
        // Inviting and receiving both need an account, so a logged-out tap opens the login screen
        // instead.
        llInvite.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
                return@setOnClickListener
            }
            startActivity(Intent(mActivity, InviteFriendActivity::class.java))
        }
        tv_step_receive.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
                return@setOnClickListener
            }
            // The presenter answers through setReceiveTargetRewardSuccess.
            mPresenter.receiveTargetReward()
        }
        // Fired by a pull or by autoRefresh. The result of refreshData comes back through
        // setRefreshData.
        mSmartRefreshLayout.setOnRefreshListener {
            mPresenter.refreshData()
        }
        initStepCounter()

        // 步数监听
        sm = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The step counter reports a running total since the last reboot, which is why a separate
        // per-day baseline is kept.
        val sensor = sm!!.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // Without this sensor nothing can be counted, so no listener is registered and dismissing
        // the dialog finishes the host activity.
        if (sensor == null) {
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.no_sensor)
                setMessage(R.string.no_sensor_explain)
                setOnDismissListener { mActivity.finish() }
                setNeutralButton(android.R.string.ok) { di, _ -> di.dismiss() }
                create().show()
            }
        } else {
            // A max report latency of 0 asks for events without batching.
            sm!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, 0)
        }

        // Returns before publishSubject is set. onUserInfoRefreshEvent sets it after a later
        // login.
        if (!AccountHelper.getInstance().isLogin) {
            showUnLoginView()
            mPresenter.getAdList()
            return
        }
        publishSubject = mPresenter.initPublishSubject()
        onRetry()
    }

    /**
     * Runs on the main thread after account changes. A null event or null userInfo is treated as
     * logged out. Otherwise it takes a fresh subject from the presenter, redraws the step views
     * from the current fields and pushes the four figures, but only for a nonzero count, before
     * starting a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoRefreshEvent(userInfoEvent: UserInfoEvent?) {
        LogUtils.i("刷新用户信息")
        if (userInfoEvent?.userInfo == null) {
            showUnLoginView()
        } else {
            publishSubject = mPresenter.initPublishSubject()
            // Uses the same sum and zero floor as updateStepText, so both paths show the same
            // count.
            val step = max(todayOffset + since_boot, 0)
            step_count?.text =
                "" + step
            tv_step_walk?.text =
                SpanUtils()
                    .append(String.format("%.2f", RunUtils.getDistanceByStep(step.toLong())))
                    .setBold()
                    .setFontSize(19, true)
                    .append("公里")
                    .setFontSize(13, true)
                    .create()
            tv_step_time?.text =
                getFormatTime(RunUtils.getTimeByStep(step.toLong()))

            tv_step_calorie?.text =
                SpanUtils()
                    .append(
                        String.format(
                            "%.1f",
                            RunUtils.getCalorieByStep(step.toLong())
                        )
                    )
                    .setBold()
                    .setFontSize(19, true)
                    .append("千卡")
                    .setFontSize(13, true)
                    .create()
            if (step != 0) {
                publishSubject.onNext(
                    arrayOf<String?>(
                        String.format(
                            "%.1f",
                            RunUtils.getCalorieByStep(step.toLong())
                        ),
                        "" + step,
                        "" + (step * 0.5).toInt(),
                        String.format(
                            "%.2f",
                            RunUtils.getDistanceByStep(step.toLong())
                        )
                    )
                )
            }
            // autoRefresh fires the refresh listener from initView, so the server data reloads for
            // the account now signed in.
            mSmartRefreshLayout.autoRefresh()
        }
    }

    /**
     * A retry just runs the pull-to-refresh again through the listener set in initView.
     */
    override fun onRetry() {
        super.onRetry()
        mSmartRefreshLayout.autoRefresh()

    }

    /**
     * Fills the screen with sample figures for a logged-out user: zero steps and fixed coin
     * amounts. Every coin and the receive button lead to login.
     */
    private fun showUnLoginView() {
        //显示未登陆状态
        step_count.text = "0"
        tv_reward_notice.text = "满1步领10金币"
        tv_step_walk.text =
            SpanUtils()
                .append(String.format("%.2f", RunUtils.getDistanceByStep(0)))
                .setBold()
                .setFontSize(19, true)
                .append("公里")
                .setFontSize(13, true)
                .create()
        tv_step_time.text = getFormatTime(RunUtils.getTimeByStep(0))
        tv_step_calorie.text =
            SpanUtils()
                .append(String.format("%.1f", RunUtils.getCalorieByStep(0)))
                .setBold()
                .setFontSize(19, true)
                .append("千卡")
                .setFontSize(13, true)
                .create()
        gold_coin_1.visibility = View.VISIBLE
        gold_coin_1.text = "12"
        gold_coin_2.visibility = View.VISIBLE
        gold_coin_2.text = "16"
        gold_coin_3.visibility = View.VISIBLE
        gold_coin_3.text = "33"
        gold_coin_4.visibility = View.VISIBLE
        gold_coin_4.text = "15"
        gold_coin_5.visibility = View.VISIBLE
        gold_coin_5.text = "28"
        gold_coin_6.visibility = View.VISIBLE
        // Sets the normal coin picture again, because the exchange path in setRefreshData swaps
        // this coin to the unknown icon.
        gold_coin_6.setBackgroundResource(R.mipmap.ic_gold_coin)
        gold_coin_6.text = "10"
        startIcon(gold_coin_1)
        startIcon(gold_coin_2)
        startIcon(gold_coin_3)
        startIcon(gold_coin_4)
        startIcon(gold_coin_5)
        startIcon(gold_coin_6)

        // These taps act only while logged out. setRefreshData replaces the listener of each coin
        // it shows.
        gold_coin_1.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        gold_coin_2.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        gold_coin_3.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        gold_coin_4.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        gold_coin_5.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        gold_coin_6.setOnClickListener {
            if (!AccountHelper.getInstance().isLogin) {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }

        // Enabled so that the tap reaches the login branch of the listener set in initView.
        tv_step_receive.text = "去登录"
        tv_step_receive.isEnabled = true
        // The pulse animator is created once per view and shared with startButtonAnimal and
        // setReceiveTargetRewardSuccess.
        if (buttonAnimalSet == null) {
            val scaleX = ObjectAnimator.ofFloat(tv_step_receive, "scaleX", 1f, 0.85f)
            scaleX.repeatCount = ValueAnimator.INFINITE
            scaleX.repeatMode = ValueAnimator.REVERSE
            scaleX.duration = 1000L

            val scaleY = ObjectAnimator.ofFloat(tv_step_receive, "scaleY", 1f, 0.85f)
            scaleY.repeatCount = ValueAnimator.INFINITE
            scaleY.repeatMode = ValueAnimator.REVERSE
            scaleY.duration = 1000L
            buttonAnimalSet = AnimatorSet()
            buttonAnimalSet!!.playTogether(scaleX, scaleY)
        }
        // isStarted turns false after cancel, so this restarts a stopped pulse and leaves a
        // running one alone.
        if (!buttonAnimalSet!!.isStarted) {
            buttonAnimalSet!!.cancel()
            buttonAnimalSet!!.start()
        }
    }


    /**
     * Finishes the refresh as failed only when the reward, next-target and global data are all
     * null. Any other mix counts as success, and each non-null part updates its own views. Lucky
     * coins are handled before the exchange coin, so an exchange offer takes over the sixth slot.
     * Last, it sets the meter from the shown count and lets updateStepText move the meter from
     * then on.
     */
    @SuppressLint("SetTextI18n")
    override fun setRefreshData(
        targetRewardBean: TargetRewardBean?,
        nextTargetRewardBean: NextTargetRewardBean?,
        globalBean: GlobalBean?,
        luckGold: MutableList<String>?,
        exchangeGoldBean: ExchangeGoldBean?,
        adList: MutableList<AdBean>?
    ) {
        if (targetRewardBean == null && nextTargetRewardBean == null && globalBean == null) {
            mSmartRefreshLayout.finishRefresh(false)
            return
        }
        mSmartRefreshLayout.finishRefresh()
        targetRewardBean?.let {
            // hasReward chooses between the pulsing receive state and the disabled keep-going
            // state.
            startButtonAnimal(it.hasReward)
        }
        nextTargetRewardBean?.let {
            tv_reward_notice.text = "满${it.targetSteps}步领${it.rewardGold}金币"
        }
        globalBean?.let {
            tvInviteRewardGlod.text = "${it.inviteReward}金币"
        }
        // All six coins are hidden first, then one is shown for each list entry. Entries past the
        // sixth have no slot and are ignored, and coins without an entry stay hidden.
        luckGold?.let {
            gold_coin_1.visibility = View.INVISIBLE
            gold_coin_2.visibility = View.INVISIBLE
            gold_coin_3.visibility = View.INVISIBLE
            gold_coin_4.visibility = View.INVISIBLE
            gold_coin_5.visibility = View.INVISIBLE
            gold_coin_6.visibility = View.INVISIBLE
            for (i in it.indices) {
                when (i) {
                    0 -> {
                        gold_coin_1.visibility = View.VISIBLE
                        gold_coin_1.text = it[i]
                        startIcon(gold_coin_1)
                        // it here is the luckGold list, because the click lambda names its own
                        // parameter _. Since i is the loop value, each coin claims its own index
                        // and amount, and receiveGoldSuccess later uses that index to hide it.
                        gold_coin_1.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                    1 -> {
                        gold_coin_2.visibility = View.VISIBLE
                        gold_coin_2.text = it[i]
                        startIcon(gold_coin_2)
                        gold_coin_2.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                    2 -> {
                        gold_coin_3.visibility = View.VISIBLE
                        gold_coin_3.text = it[i]
                        startIcon(gold_coin_3)
                        gold_coin_3.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                    3 -> {
                        gold_coin_4.visibility = View.VISIBLE
                        gold_coin_4.text = it[i]
                        startIcon(gold_coin_4)
                        gold_coin_4.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                    4 -> {
                        gold_coin_5.text = it[i]
                        gold_coin_5.visibility = View.VISIBLE
                        startIcon(gold_coin_5)
                        gold_coin_5.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                    5 -> {
                        // Sets the normal coin picture again, because an earlier exchange offer
                        // may have left the unknown icon on this slot.
                        gold_coin_6.setBackgroundResource(R.mipmap.ic_gold_coin)
                        gold_coin_6.text = it[i]
                        gold_coin_6.visibility = View.VISIBLE
                        startIcon(gold_coin_6)
                        gold_coin_6.setOnClickListener { _ -> mPresenter.receiveLuckGold(i, it[i]) }
                    }
                }
            }
        }
        // Runs after the lucky coins. When exchange is allowed, coin 6 shows no amount and the
        // unknown icon, and a tap exchanges instead of claiming a lucky amount.
        exchangeGoldBean?.let {
            if (it.isCanExchange) {
                gold_coin_6.visibility = View.VISIBLE
                gold_coin_6.text = ""
                gold_coin_6.setBackgroundResource(R.mipmap.ic_gold_coin_unknown)
                startIcon(gold_coin_6)
                gold_coin_6.setOnClickListener {
                    mPresenter.exchangeGold()
                }
            }
        }
        // Progress is the shown count divided by the account's target steps, so 3000 against 6000
        // gives 0.5. This call passes true, while updateStepText passes false.
        custom_step_meterivew.setDegrees(
            step_count.text.toString().toInt() * 1.0f / AccountHelper.getInstance().targetStep,
            true
        )

        //动画开始了
        showAnimal = true

        initBanner(adList)
    }

    override fun setAdList(adList: MutableList<AdBean>?) {
        initBanner(adList)
    }

    /**
     * Does nothing for a null list. Titles and picture URLs are collected in the same ad order, so
     * title n labels picture n.
     */
    private fun initBanner(adList: MutableList<AdBean>?) {
        adList?.let {
            val bannerImageList = ArrayList<String>()
            val bannerTitleList = ArrayList<String>()

            it.forEach { ad ->
                bannerTitleList.add(ad.title)
                bannerImageList.add(ad.picUrl)
            }

            // 设置内置样式，共有六种可以点入方法内逐一体验使用。
            banner.setBannerStyle(5)

            // 设置图片加载器
            banner.setImageLoader(BannerGlideImageLoader())

            // 设置图片集合
            banner.setImages(bannerImageList)

            // 设置标题集合（当banner样式有显示title时）
            banner.setBannerTitles(bannerTitleList)

            // 设置自动轮播
            banner.isAutoPlay(true)

            // 设置轮播时间
            banner.setDelayTime(3000)

            // 设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(7)

            // Any banner tap opens the news tab, whichever ad was showing. The cast needs the host
            // activity to be MainActivity.
            banner.setOnBannerListener {
                (mActivity as MainActivity).navigationToNews()
            }

            // banner设置方法全部调用完毕时最后调用
            banner.start()
        }
    }

    /**
     * Flags the account gold for a refresh and puts the button in its disabled keep-going state
     * without waiting for another refresh. It then shows a toast with the reward, the new balance
     * and its money value.
     */
    override fun setReceiveTargetRewardSuccess(data: TargetToastBean) {
        AccountHelper.getInstance().enableRefreshAccountGold()
        tv_step_receive.isEnabled = false
        tv_step_receive.text = "继续努力"
        // Cancelling stops the pulse where it is, the same as the no-reward branch of
        // startButtonAnimal.
        if (buttonAnimalSet != null && buttonAnimalSet!!.isStarted) {
            buttonAnimalSet!!.cancel()
        }
        val title = SpanUtils().append("恭喜获得").append("${data.reward}金币")
            .setForegroundColor(Color.parseColor("#FFFD9547")).create()
        PushToast.getInstance(mActivity.application)
            .createToast(
                title,
                SpanUtils()
                    .append("我的金币：")
                    .appendImage(R.mipmap.icon_toast_mini_gold, SpanUtils.ALIGN_CENTER)
                    .append(data.userGoldVO.currentGold)
                    .append("≈${data.userGoldVO.money}元")
                    .setForegroundColor(Color.parseColor("#FFFD9547"))
                    .create()
            )
    }

    /**
     * Hides the claimed coin, using the index that setRefreshData bound to its click. An index
     * outside 0 to 5 hides nothing, but the toast still shows.
     */
    override fun receiveGoldSuccess(index: Int, gold: String, goldVO: GoldVOBean) {
        AccountHelper.getInstance().enableRefreshAccountGold()
        when (index) {
            0 -> gold_coin_1.visibility = View.INVISIBLE
            1 -> gold_coin_2.visibility = View.INVISIBLE
            2 -> gold_coin_3.visibility = View.INVISIBLE
            3 -> gold_coin_4.visibility = View.INVISIBLE
            4 -> gold_coin_5.visibility = View.INVISIBLE
            5 -> gold_coin_6.visibility = View.INVISIBLE
        }

        val title = SpanUtils().append("恭喜获得").append("${gold}金币")
            .setForegroundColor(Color.parseColor("#FFFD9547")).create()
        PushToast.getInstance(mActivity.application)
            .createToast(
                title,
                SpanUtils()
                    .append("我的金币：")
                    .appendImage(R.mipmap.icon_toast_mini_gold, SpanUtils.ALIGN_CENTER)
                    .append(goldVO.currentGold)
                    .append("≈${goldVO.money}元")
                    .setForegroundColor(Color.parseColor("#FFFD9547"))
                    .create()
            )
    }

    /**
     * Reloads today's baseline and the saved counter from the step database, then closes it.
     * since_boot ends up equal to the pauseCount preference when that key exists. For example, a
     * saved count of 800 and a pauseCount of 750 give a difference of 50, so since_boot becomes
     * 750. With no pauseCount the default equals since_boot, the difference is 0 and nothing
     * changes.
     */
    private fun initStepCounter() {
        val database = Database.getInstance(activity)
        todayOffset = database.getSteps(Util.getToday())
        val prefs: SharedPreferences = mActivity.getSharedPreferences("step_earn", Context.MODE_PRIVATE)
        since_boot = database.getCurrentSteps()
        val pauseDifference: Int = since_boot - prefs.getInt("pauseCount", since_boot)
        since_boot -= pauseDifference
        total_start = database.getTotalWithoutToday()
        total_days = database.getDays()
        database.close()
    }

    override fun onStart() {
        super.onStart()
        if (!animationDrawable.isRunning) {
            animationDrawable.start()
        }
    }

    /**
     * Each call starts a new animator that moves the view down 15dp and back, repeating forever.
     * It is kept in the view's tag, so the next call and onDestroyView cancel it.
     */
    private fun startIcon(view: View) {
        (view.tag as? Animator)?.cancel()
        val translateAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, ConvertUtils.dp2px(15f) * 1f)
        translateAnimator.repeatCount = ValueAnimator.INFINITE
        translateAnimator.repeatMode = ValueAnimator.REVERSE
        translateAnimator.duration = 1000L
        translateAnimator.interpolator = AccelerateInterpolator()
        view.tag = translateAnimator
        translateAnimator.start()
    }

    /**
     * Updates the step views with the current steps and, once the refresh animation has run, the meter accordingly
     */
    private fun updateStepText() {
        // todayOffset is negative once a baseline is set, and it is Int.MIN_VALUE before any
        // reading arrives. max(..., 0) keeps the shown count from going below zero.
        val step = max(todayOffset + since_boot, 0)
        step_count?.text =
            "" + step
        tv_step_walk?.text =
            SpanUtils()
                .append(String.format("%.2f", RunUtils.getDistanceByStep(step.toLong())))
                .setBold()
                .setFontSize(19, true)
                .append("公里")
                .setFontSize(13, true)
                .create()
        tv_step_time?.text =
            getFormatTime(RunUtils.getTimeByStep(step.toLong()))

        tv_step_calorie?.text =
            SpanUtils()
                .append(
                    String.format(
                        "%.1f",
                        RunUtils.getCalorieByStep(step.toLong())
                    )
                )
                .setBold()
                .setFontSize(19, true)
                .append("千卡")
                .setFontSize(13, true)
                .create()
        LogUtils.e(step, todayOffset, since_boot)
        // Logged-out users see the numbers, but the meter and the subject stay untouched because
        // publishSubject may not be set.
        if (!AccountHelper.getInstance().isLogin){
            return
        }
        // Skips the meter until setRefreshData has set showAnimal.
        if (showAnimal) {
            custom_step_meterivew?.setDegrees(step * 1.0f / AccountHelper.getInstance().targetStep, false)
        }

        // Pushes four strings in a fixed order: calories to one decimal, steps, half the steps
        // truncated, and distance to two decimals. For example, 1235 steps gives "617" as the
        // third string.
        publishSubject.onNext(
            arrayOf(
                String.format("%.1f", RunUtils.getCalorieByStep(step.toLong())),
                "" + step,
                "" + (step * 0.5).toInt(),
                String.format("%.2f", RunUtils.getDistanceByStep(step.toLong()))
            )
        )
    }

    /**
     * Undoes what initView and the animators set up, then saves since_boot so that initStepCounter
     * can restore it for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        custom_step_meterivew.release()
        // Each coin keeps its bobbing animator in its tag, where startIcon stores it.
        for (coin in arrayOf(gold_coin_1, gold_coin_2, gold_coin_3, gold_coin_4, gold_coin_5, gold_coin_6)) {
            (coin.tag as? Animator)?.cancel()
        }
        // The pulse targets this view's button, so a new view builds its own.
        buttonAnimalSet?.cancel()
        buttonAnimalSet = null
        // Unregister errors are swallowed so that the save below still runs.
        try {
            sm?.unregisterListener(this)
        } catch (e: Exception) {
        }
        val database = Database.getInstance(activity)
        database.saveCurrentSteps(since_boot)
        database.close()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Turns each counter reading into today's steps. Readings of zero or above the Int range are
     * dropped. The first reading on a day without a baseline records the counter as the start of
     * the day. Logged-out users only get the fields updated.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.values[0] > Int.MAX_VALUE || event.values[0] == 0F) {
            return
        }
        // For example, a first reading of 5000 stores a new row with 5000 and sets todayOffset to
        // -5000, so this reading shows 0 and a later 5230 shows 230.
        if (todayOffset == Int.MIN_VALUE) {
            todayOffset = -event.values[0].toInt()
            val database = Database.getInstance(activity)
            database.insertNewDay(Util.getToday(), event.values[0].toInt())
            database.close()
        }
        since_boot = event.values[0].toInt()

        if (!AccountHelper.getInstance().isLogin){
            return
        }

        // When the stamp from initView is from an earlier day, this event only restamps and
        // reloads the baseline from the database, which overwrites the since_boot just set. The
        // text is updated by the next event.
        if (TimeUtils.isToday(SPStaticUtils.getLong("step_time", System.currentTimeMillis()))) {
            updateStepText()
        } else {
            SPStaticUtils.put("step_time", System.currentTimeMillis())
            initStepCounter()
        }
    }

    /**
     * true enables the receive button and starts the shared pulse, or keeps it running. false
     * disables the button, labels it keep going and cancels a running pulse.
     */
    private fun startButtonAnimal(isStartAnimal: Boolean) {
        if (isStartAnimal) {
            tv_step_receive.isEnabled = true
            tv_step_receive.text = "领取金币"
            // Built here or in showUnLoginView, whichever runs first on this view.
            if (buttonAnimalSet == null) {
                val scaleX = ObjectAnimator.ofFloat(tv_step_receive, "scaleX", 1f, 0.85f)
                scaleX.repeatCount = ValueAnimator.INFINITE
                scaleX.repeatMode = ValueAnimator.REVERSE
                scaleX.duration = 1000L

                val scaleY = ObjectAnimator.ofFloat(tv_step_receive, "scaleY", 1f, 0.85f)
                scaleY.repeatCount = ValueAnimator.INFINITE
                scaleY.repeatMode = ValueAnimator.REVERSE
                scaleY.duration = 1000L
                buttonAnimalSet = AnimatorSet()
                buttonAnimalSet!!.playTogether(scaleX, scaleY)
            }
            if (!buttonAnimalSet!!.isStarted) {
                buttonAnimalSet!!.cancel()
                buttonAnimalSet!!.start()
            }
        } else {
            tv_step_receive.isEnabled = false
            tv_step_receive.text = "继续努力"
            if (buttonAnimalSet != null && buttonAnimalSet!!.isStarted) {
                buttonAnimalSet!!.cancel()
            }
        }
    }

    /**
     * Formats a duration in seconds as two-digit hours and minutes and drops the leftover seconds.
     * Integer division happens before Math.round, so nothing rounds up: 125 s gives 00 h 02 min
     * and 3725 s gives 01 h 02 min. Under an hour takes the fixed "00" hours branch, and 100 hours
     * or more show three hour digits.
     */
    private fun getFormatTime(second: Long): SpannableStringBuilder {
        // 如果小于1小时，显示多少分钟
        return if (second < 60 * 60) {
            val minutes: Long = Math.round((second / 60).toDouble())
            // Pads a one-digit value with a leading zero.
            val minutesStr: String = if (minutes.toString().length == 1) {
                "0$minutes"
            } else {
                "" + minutes
            }
            SpanUtils()
                .append("00")
                .setBold()
                .setFontSize(19, true)
                .append("时")
                .setFontSize(13, true)
                .append(minutesStr)
                .setBold()
                .setFontSize(19, true)
                .append("分")
                .setFontSize(13, true)
                .create()
        } else {
            val hours: Long = Math.round((second / (60 * 60)).toDouble())
            // Minutes come from the remainder after whole hours, so they stay below 60.
            val minutes: Long = Math.round(((second - hours * (60 * 60)) / 60).toDouble())
            val hoursStr: String
            val minutesStr: String
            hoursStr = if (hours.toString().length == 1) {
                "0$hours"
            } else {
                "" + hours
            }
            minutesStr = if (minutes.toString().length == 1) {
                "0$minutes"
            } else {
                "" + minutes
            }
            SpanUtils()
                .append(hoursStr)
                .setBold()
                .setFontSize(19, true)
                .append("时")
                .setFontSize(13, true)
                .append(minutesStr)
                .setBold()
                .setFontSize(19, true)
                .append("分")
                .setFontSize(13, true)
                .create()
        }
    }

    private fun skipEarnTips() {
        startActivity(Intent(context, EarnTipsActivity::class.java))
    }
}
