/*
 * Shows the user's gold balance, today's and accumulated gold, the money equivalent and the
 * exchange ratio, and below them a list of gold records grouped by week. All of it comes from the
 * presenter's requestWallet, which answers through showWalletInfo and loadGoldWeekRecord. The
 * wallet is requested again on pull-to-refresh and when the withdraw screen returns RESULT_OK, so
 * the figures update after a withdrawal. The title bar goes back or opens the withdraw record
 * list, and tvReward opens the withdraw screen for a result.
 */
package cn.bralavia.stepearn.ui.account.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.TitlebarHelper
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.withdraw.WalletInfo
import cn.bralavia.stepearn.model.withdraw.WithDrawRecordWeek
import cn.bralavia.stepearn.ui.withdraw.WithdrawGoldActivity
import cn.bralavia.stepearn.ui.withdraw.WithdrawRecordActivity
import cn.bralavia.stepearn.utils.FormatUtil

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class MyWalletActivity : BaseMVPActivity<WalletContract.Presenter>(), WalletContract.WalletView, View.OnClickListener
    , OnRefreshListener {
    companion object {
        /**
         * Request code that onActivityResult matches to recognise a return from
         * WithdrawGoldActivity.
         */
        const val REQUEST_CODE_WITHDRAW = 1003
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_my_wallet
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    private var titleBar: CommonTitleBar? = null
    private val mTag = "MyWalletActivity"

    override fun initView(savedInstanceState: Bundle?) {
        titleBar = findViewById<View>(R.id.titleBarSecond) as CommonTitleBar
        titleBar!!.setBackgroundResource(android.R.color.transparent)
        titleBar!!.centerTextView.setTextColor(ColorUtils.getColor(R.color.white))
        val helper = TitlebarHelper(titleBar!!)
        val mSmartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!
        mSmartRefreshLayout.setOnRefreshListener(this)
        helper.setTitle("我的钱包")
        helper.setPositiveText("提现记录")
        helper.setNavigationImage(R.mipmap.icon_titlebar_back)
        helper.setNavigationOnClickListener { onBackPressed() }
        helper.setPositiveOnClickListener {
            startActivity(Intent(this, WithdrawRecordActivity::class.java))
        }
        findViewById<TextView>(R.id.tvReward).setOnClickListener(this)
        titleBar!!.rightTextView.setTextColor(ColorUtils.getColor(R.color.white))

        // First wallet load; later loads come only from onRefresh and from a successful
        // withdrawal.
        mPresenter.requestWallet()
    }

    override fun initPresenter(): WalletePresenter {
        return WalletePresenter()
    }

    override fun showWalletInfo(walletInfo: WalletInfo?) {
        // walletInfo is dereferenced with !!, so a null argument throws here; a ratio of 10000
        // shows as "[10000金币 = 1元]".
        findViewById<TextView>(R.id.tvExchangeInfo).text = "[${walletInfo!!.goldToMoneyRatio}金币 = 1元]"

        findViewById<TextView>(R.id.tvCurrentGlod).text = "" + FormatUtil.formatBigNumber(walletInfo.currentGold, 0)
        findViewById<TextView>(R.id.tvTodayGold).text = "" + walletInfo.todayGold
        // Accumulated gold gets a " 金币" suffix, while current and today's gold are shown as bare
        // numbers.
        findViewById<TextView>(R.id.tvTotalEarn).text = "" + walletInfo.accumulativeGolds + " 金币"
        // The money label reads "约" plus the formatted amount plus "元".
        val strMoney = "约" + FormatUtil.formatMoneyDefault(walletInfo.money) + "元"
        findViewById<TextView>(R.id.tvMoney).text = strMoney
    }

    override fun loadGoldWeekRecord(dataList: List<WithDrawRecordWeek>?) {
        // The pull-to-refresh spinner is stopped here, not in showWalletInfo, so a refresh ends
        // once the week records arrive; closeLoading stops it when a request fails.
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishRefresh()
        loadGoldDetail(dataList)
    }

    override fun closeLoading() {
        super.closeLoading()
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishRefresh()
    }


    override fun onClick(v: View?) {
        // tvReward is the only view registered with this listener in initView, so it is the only
        // branch.
        when (v!!.id) {
            R.id.tvReward -> {
                // Started for a result so that onActivityResult can reload the wallet after a
                // withdrawal.
                startActivityForResult(Intent(this, WithdrawGoldActivity::class.java), REQUEST_CODE_WITHDRAW)
            }
        }
    }

    // Rebuilds llGoldDetailContainer: one item_gold_detail view per week holding one child row per
    // record, so 2 weeks with 3 and 1 records give 2 week views and 4 rows; a null list leaves the
    // current rows untouched.
    private fun loadGoldDetail(dataList: List<WithDrawRecordWeek>?) {
        if (dataList == null) {
            return
        }
        // Clearing first stops each refresh from appending a second copy of every week.
        findViewById<LinearLayout>(R.id.llGoldDetailContainer).removeAllViews()
        for (withDrawRecordWeek in dataList) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_gold_detail, null) as LinearLayout
            val tvWeekWithdrawDate = view.findViewById<View>(R.id.tvWeekWithdrawDate) as TextView
            tvWeekWithdrawDate.text = withDrawRecordWeek.day
            // 按照周名来填充当前周
            for (r in withDrawRecordWeek.records) {
                val viewChild = LayoutInflater.from(mContext).inflate(R.layout.item_gold_detail_child, null) as LinearLayout
                val tvWithdrawDate = viewChild.findViewById<View>(R.id.tvWithdrawDateDetail) as TextView
                val tvWithdrawDesc = viewChild.findViewById<View>(R.id.tvWithdrawDesc) as TextView
                val tvWithdrawAmount = viewChild.findViewById<View>(R.id.tvWithdrawAmount) as TextView
                var viewLineChild = viewChild.findViewById<View>(R.id.viewLineChild)
                tvWithdrawDate.setText(r.time)
                tvWithdrawDesc.text = r.title
                tvWithdrawAmount.setText(r.golds)
                view.addView(viewChild)
                // Posting defers the resize until viewChild has been laid out and has a real
                // height; the line is then set to that height plus 2dp, e.g. a 60px row at density
                // 2 gives 64px.
                viewLineChild.post {
                    viewLineChild.layoutParams.height = viewChild.height + SizeUtils.dp2px(2f)
                    viewLineChild.requestLayout()
                }
            }
            findViewById<LinearLayout>(R.id.llGoldDetailContainer).addView(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for the withdraw request reloads; a cancelled return keeps the shown
        // data.
        if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == RESULT_OK) {
            mPresenter.requestWallet()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The spinner started by this pull is stopped in loadGoldWeekRecord or closeLoading.
        mPresenter.requestWallet()
    }
}
