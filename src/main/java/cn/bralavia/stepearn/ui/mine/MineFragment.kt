/*
 * Renders the 我的 page. It has a header that switches between a login prompt and the user's name,
 * level, avatar and gold, an optional ad image, and one row per presenter entry. The header is
 * drawn first from the user cached in AccountHelper, then from refreshData replies and
 * UserInfoEvent posts, all through showUserInfo. Gold is reloaded when the page comes back into
 * view, by show or by resume, but only if AccountHelper's refresh flag is set. The flag is cleared
 * before the request, so each setting causes one reload.
 */
package cn.bralavia.stepearn.ui.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.fragment.BaseMVPFragment
import cn.bralavia.stepearn.common.RouteConstance
import cn.bralavia.stepearn.event.account.UserInfoEvent
import cn.bralavia.stepearn.manager.GlideManager
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.account.UserInfo
import cn.bralavia.stepearn.model.mine.UserCenterAd
import cn.bralavia.stepearn.ui.account.ChooseLoginActivity
import cn.bralavia.stepearn.utils.FormatUtil
import cn.bralavia.stepearn.utils.StringUtil

import com.alibaba.android.arouter.launcher.ARouter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的: the user's header and gold, the user-centre ad and the entries from getMineFunction.
 */
class MineFragment : BaseMVPFragment<MinePresenter>(), MineContract.View {

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_mine
    }

    override fun initPresenter(): MinePresenter {
        return MinePresenter()
    }

    override fun lazyData() {
        // The ad does not depend on login, so it is always requested; user data is requested only
        // for a logged-in user.
        mPresenter.getUserCenterAd()
        if (AccountHelper.getInstance().isLogin) {
            mPresenter.refreshData()
        }
    }

    override fun initView() {
        // EventBus throws on a second registration of the same subscriber, so the check guards
        // against initView running again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<View>(R.id.llUserHeader).setOnClickListener {
            if (AccountHelper.getInstance().isLogin) {
                ARouter.getInstance().build(RouteConstance.ACTIVITY_URL_PERSONAL_DATA).navigation()
            } else {
                startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
            }
        }
        requireView().findViewById<View>(R.id.tvLogin).setOnClickListener {
            startActivity(Intent(mActivity, ChooseLoginActivity::class.java))
        }
        val llMineFunction = requireView().findViewById<LinearLayout>(R.id.llMineFunction)
        for (function in mPresenter.getMineFunction()) {
            val item = layoutInflater.inflate(R.layout.item_mine_function, llMineFunction, false) as TextView
            item.text = function.name
            item.setOnClickListener {
                // Example: when logged out, 我的钱包 (needs login) opens ChooseLoginActivity, while
                // 系统设置 (no login needed) opens its own screen.
                val target = if (function.isNeedLogin && !AccountHelper.getInstance().isLogin) ChooseLoginActivity::class.java else function.target
                startActivity(Intent(mActivity, target))
            }
            llMineFunction.addView(item)
        }
        // Draws the cached user at once, so the header is filled before any reply.
        showUserInfo(AccountHelper.getInstance().userInfo)
    }

    override fun setRefreshData(data: UserInfo?) {
        showUserInfo(data)
    }

    override fun setUserCenterAD(data: UserCenterAd?) {
        val ivAd = requireView().findViewById<ImageView>(R.id.ivUserCenterAd)
        // A missing ad or an empty picture URL sets the image to GONE, so it takes no space.
        if (data == null || TextUtils.isEmpty(data.picUrl)) {
            ivAd.visibility = View.GONE
            return
        }
        ivAd.visibility = View.VISIBLE
        GlideManager.loadImgAuto(data.picUrl, ivAd)
    }

    /**
     * A null user shows the logged-out header with zero gold.
     */
    private fun showUserInfo(userInfo: UserInfo?) {
        val view = requireView()
        view.findViewById<View>(R.id.llUserInfo).visibility = if (userInfo == null) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.tvLogin).visibility = if (userInfo == null) View.VISIBLE else View.GONE
        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val tvGold = view.findViewById<TextView>(R.id.tvMineGold)
        val tvMoney = view.findViewById<TextView>(R.id.tvMineMoney)
        if (userInfo == null) {
            ivAvatar.setImageResource(R.mipmap.ic_avatar_default)
            tvGold.text = "0"
            tvMoney.text = "0"
            return
        }
        view.findViewById<TextView>(R.id.tvNickName).text = userInfo.nickname
        // An empty level shows LV0; a level of 3 shows LV3.
        view.findViewById<TextView>(R.id.tvVipLevel).text = if (TextUtils.isEmpty(userInfo.vipLevel)) "LV0" else "LV" + userInfo.vipLevel
        GlideManager.loadCircleImg(StringUtil.getUrl(userInfo.iconUrl), ivAvatar, R.mipmap.ic_avatar_default)
        // Without a gold object, the gold and money texts keep what they showed before.
        val gold = userInfo.userGoldVO ?: return
        tvGold.text = FormatUtil.formatBigNumber(gold.currentGold, 0)
        tvMoney.text = gold.money
    }

    private fun refreshGoldIfNeeded() {
        if (AccountHelper.getInstance().isLogin && AccountHelper.getInstance().isRefreshMineAccountGold()) {
            // Cleared before the request, so showing the page again while the request is in flight
            // does not send a second one.
            AccountHelper.getInstance().setRefreshMineAccountGold(false)
            mPresenter.refreshData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshGoldIfNeeded()
        }
    }

    /**
     * Covers coming back to this page from a screen opened here, which is not a hidden change.
     */
    override fun onResume() {
        super.onResume()
        // isHidden is checked because a page hidden behind another tab still resumes along with
        // the activity.
        if (!isHidden) {
            refreshGoldIfNeeded()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoRefreshEvent(userInfoEvent: UserInfoEvent?) {
        // A null event or null user falls through to the logged-out header.
        showUserInfo(userInfoEvent?.userInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered together with the view, since every handler here writes into the view.
        EventBus.getDefault().unregister(this)
    }
}
