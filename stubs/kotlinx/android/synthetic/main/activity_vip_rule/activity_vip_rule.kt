// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_vip_rule (used by VipRuleActivity).
package kotlinx.android.synthetic.main.activity_vip_rule

import android.app.Activity
import android.view.View
import cn.bralavia.stepearn.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Activity.mSmartRefreshLayout: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!
val Activity.tvWholeLevel: View get() = findViewById<View>(R.id.tvWholeLevel)!!
val Activity.tvCurrentLevelBg: View get() = findViewById<View>(R.id.tvCurrentLevelBg)!!
