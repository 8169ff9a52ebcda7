/*
 * Pages through the user's withdrawal records in a pull-to-refresh list. Refresh and the first
 * load ask for page 0, and load-more asks for the page after the last one that loaded. setData
 * replaces or appends rows by page number.
 */
package cn.bralavia.stepearn.ui.withdraw

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.withdraw.WithdrawRecordAdapter
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.withdraw.WithdrawRecord

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 提现记录
 */
class WithdrawRecordActivity : BaseMVPActivity<WithdrawRecordPresenter>(), WithdrawRecordContract.View {

    private val adapter = WithdrawRecordAdapter(null)

    private lateinit var srlWithdrawRecord: SmartRefreshLayout

    private var currentPage = 0

    override fun initPresenter(): WithdrawRecordPresenter {
        return WithdrawRecordPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_withdraw_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("提现记录")
        srlWithdrawRecord = findViewById<SmartRefreshLayout>(R.id.srlWithdrawRecord)!!
        srlWithdrawRecord.setOnRefreshListener { mPresenter.getList(0) }
        srlWithdrawRecord.setOnLoadMoreListener { mPresenter.getList(currentPage + 1) }
        val rvWithdrawRecord = findViewById<RecyclerView>(R.id.rvWithdrawRecord)!!
        rvWithdrawRecord.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rvWithdrawRecord)
        mPresenter.getList(0)
    }

    /**
     * A null list marks a failed page: loading ends and the rows stay as they are.
     */
    override fun setData(page: Int, list: List<WithdrawRecord>?) {
        // Unlike the news list, a failed refresh is not reported as failed, and no failure view is
        // shown.
        if (page == 0) srlWithdrawRecord.finishRefresh() else srlWithdrawRecord.finishLoadMore()
        if (list == null) {
            return
        }
        // The page moves only on success, so after a failed load of page 3 the next load-more asks
        // for 3 again.
        currentPage = page
        if (page == 0) adapter.setNewData(list) else adapter.addData(list)
        // An empty page means there is nothing further to load.
        srlWithdrawRecord.setEnableLoadMore(list.isNotEmpty())
    }

    override fun onRetry() {
        super.onRetry()
        // Retry starts over from page 0, replacing the rows.
        mPresenter.getList(0)
    }
}
