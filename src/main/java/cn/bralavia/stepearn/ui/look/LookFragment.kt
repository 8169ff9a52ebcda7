/*
 * Builds the news screen's channel strip from the list the presenter loads. Each channel gets a
 * text tab in llNewsTab and a NewListFragment for its channel id, kept at the same index in pages.
 * Tapping a tab swaps which child list is shown in flNewsContainer and recolours the strip. Tabs
 * are requested on the lazy first load and again on retry, and the first tab is picked once they
 * arrive.
 */
package cn.bralavia.stepearn.ui.look

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.fragment.BaseMVPFragment
import cn.bralavia.stepearn.model.look.NewsTab
import cn.bralavia.stepearn.ui.look.new_list.NewListFragment

import com.blankj.utilcode.util.ConvertUtils

/**
 * 资讯: one tab per channel, each holding that channel's news list.
 */
class LookFragment : BaseMVPFragment<LookPresenter>(), LookContract.View {

    /**
     * Index i here matches child i of llNewsTab, and selectTab relies on that when it pairs each
     * page with a tab colour.
     */
    private val pages = ArrayList<NewListFragment>()

    override fun getFragmentLayoutID(): Int = R.layout.fragment_look

    override fun initPresenter(): LookPresenter = LookPresenter()

    override fun initView() {
    }

    override fun lazyData() {
        mPresenter.getNewsTab()
    }

    override fun onRetry() {
        super.onRetry()
        mPresenter.getNewsTab()
    }

    override fun setNewsTab(data: List<NewsTab>) {
        val llNewsTab = requireView().findViewById<LinearLayout>(R.id.llNewsTab)!!
        data.forEachIndexed { index, tab ->
            pages.add(NewListFragment.newInstance(tab.channelId))
            val tvTab = TextView(mActivity)
            tvTab.text = tab.name
            tvTab.textSize = 16f
            tvTab.gravity = Gravity.CENTER
            tvTab.setPadding(ConvertUtils.dp2px(15f), 0, ConvertUtils.dp2px(15f), 0)
            tvTab.setOnClickListener { selectTab(index) }
            llNewsTab.addView(tvTab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // An empty channel list leaves the container empty, because selectTab(0) would have no
        // page to show.
        if (pages.isNotEmpty()) {
            selectTab(0)
        }
    }

    /**
     * A list is added the first time its tab is chosen, so it loads on first show; the others
     * are hidden.
     */
    private fun selectTab(index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        pages.forEachIndexed { i, page ->
            when {
                i != index -> if (page.isAdded) transaction.hide(page)
                page.isAdded -> transaction.show(page)
                else -> transaction.add(R.id.flNewsContainer, page)
            }
        }
        // commitNow applies the change before returning, so isAdded is already true when the next
        // tab switch checks it.
        transaction.commitNow()
        val llNewsTab = requireView().findViewById<LinearLayout>(R.id.llNewsTab)!!
        for (i in 0 until llNewsTab.childCount) {
            (llNewsTab.getChildAt(i) as TextView).setTextColor(Color.parseColor(if (i == index) "#4EBBBF" else "#333333"))
        }
    }
}
