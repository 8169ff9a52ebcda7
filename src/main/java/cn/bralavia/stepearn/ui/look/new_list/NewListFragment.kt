/*
 * Loads one channel's news page by page into a pull-to-refresh list and opens the tapped article
 * in NewDetailsActivity. Refresh and the lazy first load ask for page 0, and load-more asks for
 * the page after the last one that loaded. setNewsList receives every reply with its page number,
 * so it knows whether to replace or append. The channel id travels in the fragment arguments set
 * by newInstance.
 */
package cn.bralavia.stepearn.ui.look.new_list

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.look.NewsMultipleAdapter
import cn.bralavia.stepearn.base.fragment.BaseMVPFragment
import cn.bralavia.stepearn.model.look.NewsBean
import cn.bralavia.stepearn.model.look.NewsMultipleItem
import cn.bralavia.stepearn.ui.look.new_details.NewDetailsActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * News of one channel; pages start at 0.
 */
class NewListFragment : BaseMVPFragment<NewListPresenter>(), NewListContract.View {

    companion object {
        private const val EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID"

        @JvmStatic
        fun newInstance(channelId: String): NewListFragment {
            val fragment = NewListFragment()
            // Arguments survive recreation of the fragment, so loadPage still finds the id; a
            // fragment built without newInstance throws in requireArguments.
            fragment.arguments = Bundle().apply { putString(EXTRA_CHANNEL_ID, channelId) }
            return fragment
        }
    }

    private val adapter = NewsMultipleAdapter(null)

    private lateinit var srlNewsList: SmartRefreshLayout

    private var currentPage = 0

    override fun getFragmentLayoutID(): Int = R.layout.fragment_new_list

    override fun initPresenter(): NewListPresenter = NewListPresenter()

    override fun initView() {
        srlNewsList = requireView().findViewById<SmartRefreshLayout>(R.id.srlNewsList)!!
        srlNewsList.setOnRefreshListener { loadPage(0) }
        srlNewsList.setOnLoadMoreListener { loadPage(currentPage + 1) }
        val rvNewsList = requireView().findViewById<RecyclerView>(R.id.rvNewsList)!!
        rvNewsList.layoutManager = LinearLayoutManager(mActivity)
        adapter.bindToRecyclerView(rvNewsList)
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(mActivity, NewDetailsActivity::class.java)
                .putExtra(NewDetailsActivity.EXTRA_NEWS_URL, adapter.data[position].dataBean.url))
        }
    }

    override fun lazyData() {
        loadPage(0)
    }

    override fun onRetry() {
        super.onRetry()
        loadPage(0)
    }

    private fun loadPage(page: Int) {
        mPresenter.getNewsListById(requireArguments().getString(EXTRA_CHANNEL_ID), page)
    }

    /**
     * A null list ends loading; for the first page it also shows the failure view, whose retry
     * runs onRetry.
     */
    override fun setNewsList(page: Int, data: List<NewsBean.ElementsBean>?) {
        // A refresh reports success only for a non-null list, so a failed refresh ends in the
        // layout's failed state.
        if (page == 0) srlNewsList.finishRefresh(data != null) else srlNewsList.finishLoadMore()
        if (data == null) {
            if (page == 0) showFailed("")
            return
        }
        // The page advances only on success. With page 2 loaded, a failed request for 3 leaves
        // currentPage at 2, so the next load-more asks for 3 again.
        currentPage = page
        val items = data.mapTo(ArrayList()) { NewsMultipleItem(it) }
        // Page 0 replaces the rows, so a refresh drops any appended pages; later pages are
        // appended.
        if (page == 0) adapter.setNewData(items) else adapter.addData(items)
        // An empty page means the channel has nothing further.
        srlNewsList.setEnableLoadMore(data.isNotEmpty())
    }
}
