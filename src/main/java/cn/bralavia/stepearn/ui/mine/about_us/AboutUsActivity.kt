/*
 * Shows the app name and the version name, prefixed with 版本号：V, both read from the installed
 * package through AppUtils and written with setValue under the title 关于我们.
 */
package cn.bralavia.stepearn.ui.mine.about_us

import android.os.Bundle
import android.widget.TextView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseActivity

import com.blankj.utilcode.util.AppUtils

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity() {

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("关于我们")
        setValue(findViewById<TextView>(R.id.tvAppName), AppUtils.getAppName())
        setValue(findViewById<TextView>(R.id.tvAppVersion), "版本号：V" + AppUtils.getAppVersionName())
    }
}
