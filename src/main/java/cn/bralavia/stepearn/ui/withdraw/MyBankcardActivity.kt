/*
 * Shows the user's bank cards in a pull-to-refresh list, loaded from the withdraw-rule request
 * whose result carries the card list. Loading starts in initView and runs again on
 * pull-to-refresh, on retry, and when the bind or edit screen returns RESULT_OK. Each load
 * replaces the adapter data and shows an add-card footer only while there are fewer than
 * maxBankCardCount cards. Tapping a card opens the edit screen with that card as an extra.
 */
package cn.bralavia.stepearn.ui.withdraw

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.withdraw.MyBankCardAdapter
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.api.model.BaseResult
import cn.bralavia.stepearn.base.activity.BaseActivity
import cn.bralavia.stepearn.common.AppConfig
import cn.bralavia.stepearn.log.TourCooLogUtil
import cn.bralavia.stepearn.model.withdraw.BankCard
import cn.bralavia.stepearn.model.withdraw.WithdrawRule
import cn.bralavia.stepearn.utils.ToastUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.functions.Consumer


import kotlinx.android.synthetic.main.common_layout__refresh_recycler.*

/**
 * 我的银行卡包
 */
@SuppressLint("CheckResult")
class MyBankcardActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {

    private val mTag = "MyBankcardActivity"

    //最大绑卡数量
    private val maxBankCardCount = 3


    // Request code for the add-card screen; onActivityResult matches it to reload the list after a
    // successful bind.
    private val requestCodeBindCard = 1001


    // Request code for the edit screen, which likewise triggers a reload on RESULT_OK.
    private val requestCodeEditCard = 1002

    // Created in initView; every later use dereferences it with !!, so those methods must only run
    // after initView.
    private var adapter: MyBankCardAdapter? = null
    companion object {

        /**
         * 需要编辑的银行卡
         */
        const val EXTRA_EDIT_BANK_CARD = "EXTRA_EDIT_BANK_CARD"
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.common_layout__refresh_recycler
    }

    override fun onClick(v: View?) {

    }


    override fun initView(savedInstanceState: Bundle?) {
        setTitle("银行卡包")


        mSmartRefreshLayout!!.setOnRefreshListener(this)


        rvCommon.layoutManager = LinearLayoutManager(this)

        adapter = MyBankCardAdapter()
        adapter!!.bindToRecyclerView(rvCommon)

        //拉取银行卡列表
        requestBankcardList()


        //初始化列表点击事件
        initBankCardClick()
    }

    /**
     * 拉取银行卡列表
     */
    private fun requestBankcardList() {
        // Both callbacks clear the loading indicator and finish the refresh, so a pull-to-refresh
        // gesture is closed whether the request succeeds or fails.
        showLoading()
        RetrofitHelper.getInstance().server
            .requestWithdrawRule()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(object : Consumer<BaseResult<WithdrawRule>> {
                override fun accept(result: BaseResult<WithdrawRule>) {
                    closeLoading()

                    finishRefresh()

                    // Only status 200 replaces the cards; any other status leaves the previous
                    // list on screen and toasts errorMsg.
                    if (result.status == 200) {
                        showBarkCardList(result.data!!.bankLists)
                    } else {
                        ToastUtil.showNormal(result.errorMsg)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    closeLoading()

                    finishRefresh()
                    // The error callback shows the failed state; the throwable's message is only
                    // toasted and logged when DEBUG_MODE is on.
                    showFailed("")

                    if (AppConfig.DEBUG_MODE) {
                        ToastUtil.showFailed(throwable.message)
                        TourCooLogUtil.e(mTag, throwable.message)
                    }
                }
            })
    }

    /**
     * 展示银行卡列表
     * @param cardList
     */
    private fun showBarkCardList(cardList: MutableList<BankCard>) {
        TourCooLogUtil.i("showBarkCardList", cardList)
        adapter!!.setNewData(cardList)


        //配置“添加银行卡”点击事件
        if (cardList.size < maxBankCardCount) {

            //添加footerView
            val footView = View.inflate(this, R.layout.view_add_bank_card, null)
            // Clearing footers before adding one keeps repeated reloads from stacking several
            // add-card footers. Example: with 2 cards the footer shows, and after a third card is
            // bound the reload checks 3 < 3, which is false, so the footer is removed.
            adapter!!.removeAllFooterView()
            adapter!!.addFooterView(footView)

            footView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    skipBindCard()
                }
            })
        } else {
            adapter!!.removeAllFooterView()
        }

    }


    /**
     * 跳转绑定界面
     */
    private fun skipBindCard() {
        startActivityForResult(Intent(this, AddBankCardActivity::class.java), requestCodeBindCard)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes reload the list only on RESULT_OK; a cancelled bind or edit leaves
        // the list unchanged.
        when (requestCode) {
            requestCodeBindCard ->
                if (resultCode == Activity.RESULT_OK) {
                    requestBankcardList()
                }

            requestCodeEditCard ->
                if (resultCode == Activity.RESULT_OK) {
                    requestBankcardList()
                }
        }

    }

    override fun onRetry() {
        super.onRetry()

        requestBankcardList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestBankcardList()
    }


    private fun finishRefresh() {
        mSmartRefreshLayout!!.finishRefresh()
    }


    private fun initBankCardClick() {
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                (adapter.data[position] as BankCard).let {
                    skipEditCar(it)
                }
            }
        })
    }


    private fun skipEditCar(bank: BankCard) {
        // The tapped card goes in under EXTRA_EDIT_BANK_CARD so the edit screen can read it.
        startActivityForResult(Intent(this, EditBankCardActivity::class.java).apply {
            this.putExtra(EXTRA_EDIT_BANK_CARD, bank)
        }, requestCodeEditCard)
    }
}
