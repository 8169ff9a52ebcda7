/*
 * Hosts the bottom tab bar and its four pages in flMainContainer and switches between them by show
 * and hide. initView finds each page by its tag, or creates and adds it, then wires the four tab
 * views, whose positions match the page list, to selectTab. A NavigationNews event on EventBus
 * switches to the news tab from elsewhere. A version reply newer than the installed build starts
 * the update flow.
 */
package cn.bralavia.stepearn.ui.main

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.event.refresh.NavigationNews
import cn.bralavia.stepearn.model.AppVersionBean
import cn.bralavia.stepearn.ui.earn.EarnFragment
import cn.bralavia.stepearn.ui.home.HomeFragment
import cn.bralavia.stepearn.ui.look.LookFragment
import cn.bralavia.stepearn.ui.mine.MineFragment

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.vector.update_app_kotlin.updateApp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Launcher with four pages: home, earn, news and mine. The pages are added once and switched by
 * show/hide, so each keeps its state and gets onHiddenChanged.
 */
class MainActivity : BaseMVPActivity<MainPresenter>(), MainContract.View {

    private val tabs = mutableListOf<TextView>()
    private val pages = mutableListOf<Fragment>()
    /**
     * Reset to 0 on each creation, so after a recreation the home page is the one shown.
     */
    private var currentIndex = 0

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_main
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun initPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventBus.getDefault().register(this)
        val transaction = supportFragmentManager.beginTransaction()
        // Indexes 0 to 3 must line up with newPage, the tab id array and the 2 used by
        // navigationToNews; reordering one means reordering all.
        for (i in 0..3) {
            // After a recreation the fragment manager already holds the pages under their tags.
            val page = supportFragmentManager.findFragmentByTag("page$i")
                ?: newPage(i).also { transaction.add(R.id.flMainContainer, it, "page$i") }
            if (i == currentIndex) transaction.show(page) else transaction.hide(page)
            pages.add(page)
        }
        transaction.commit()
        intArrayOf(R.id.tvTabHome, R.id.tvTabEarn, R.id.tvTabNews, R.id.tvTabMine).forEachIndexed { i, id ->
            val tab = findViewById<TextView>(id)
            tab.setOnClickListener { selectTab(i) }
            tabs.add(tab)
        }
        tabs[currentIndex].setTextColor(ColorUtils.getColor(R.color.green4EBBBF))
        mPresenter.getVersion()
    }

    private fun newPage(index: Int): Fragment {
        return when (index) {
            0 -> HomeFragment()
            1 -> EarnFragment()
            2 -> LookFragment()
            else -> MineFragment()
        }
    }

    private fun selectTab(index: Int) {
        if (index == currentIndex) return
        // The switch may come from an event while another activity is in front, after this one
        // saved its state.
        supportFragmentManager.beginTransaction()
                .hide(pages[currentIndex])
                .show(pages[index])
                .commitAllowingStateLoss()
        // Only the outgoing and incoming tabs are recoloured, since every other tab is already
        // grey.
        tabs[currentIndex].setTextColor(ColorUtils.getColor(R.color.grayA2A2A2))
        tabs[index].setTextColor(ColorUtils.getColor(R.color.green4EBBBF))
        currentIndex = index
    }

    fun navigationToNews() {
        selectTab(2)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigationNews(event: NavigationNews) {
        navigationToNews()
    }

    override fun setAppVersion(data: AppVersionBean) {
        // Unlike the settings screen, an up-to-date app starts without a message.
        if (data.versionCode > AppUtils.getAppVersionCode()) {
            // Example: a server versionCode of 12 against an installed 11 starts the update, with
            // the HTML content turned into styled text by Html.fromHtml; 11 or lower does nothing.
            updateApp().update(true, data.version, data.androidApkPath, Html.fromHtml(data.content), data.isForceUpdate)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
