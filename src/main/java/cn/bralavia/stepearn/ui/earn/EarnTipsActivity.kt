/*
 * Shows the page at Contacts.ZHUAN_QIAN_URL inside llWebContainer through the base web-view
 * activity, with a NullPresenter because the screen has no data of its own. initView sets the
 * title, starts the load and then styles the transparent title bar, whose back icon closes the
 * activity.
 */
package cn.bralavia.stepearn.ui.earn

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.NullPresenter
import cn.bralavia.stepearn.base.TitlebarHelper
import cn.bralavia.stepearn.base.activity.BaseWebViewMVPActivity
import cn.bralavia.stepearn.common.Contacts

import com.blankj.utilcode.util.ColorUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class EarnTipsActivity : BaseWebViewMVPActivity<NullPresenter>() {

    private var mTitleBar: CommonTitleBar? = null

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_web_common
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    /**
     * Hands the base class llWebContainer from activity_web_common as the parent for its web view.
     */
    override fun getAgentWebParent(): ViewGroup {
        return findViewById<LinearLayout>(R.id.llWebContainer)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("赚钱攻略")
        loadUrl(Contacts.ZHUAN_QIAN_URL)
        initTitleBar()
    }

    private fun initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar)
        // The layout's own title bar gets the title text directly, in addition to the setTitle
        // call in initView.
        mTitleBar!!.centerTextView.text = "赚钱攻略"
        mTitleBar!!.setBackgroundResource(R.color.transparent)
        mTitleBar!!.centerTextView.setTextColor(ColorUtils.getColor(R.color.white))
        val titleBarHelper = TitlebarHelper(mTitleBar!!)
        titleBarHelper.setNavigationImage(R.mipmap.icon_titlebar_back)
        mTitleBar!!.rightTextView.setTextColor(ColorUtils.getColor(R.color.white))
        // The back icon calls finish and closes this screen.
        titleBarHelper.setNavigationOnClickListener { finish() }
    }
}
