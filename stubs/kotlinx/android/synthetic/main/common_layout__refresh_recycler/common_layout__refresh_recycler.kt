// Stand-in for the Kotlin Android Extensions synthetic views of layout common_layout__refresh_recycler (used by MyBankcardActivity).
package kotlinx.android.synthetic.main.common_layout__refresh_recycler

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import cn.bralavia.stepearn.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Activity.mSmartRefreshLayout: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!
val Activity.rvCommon: RecyclerView get() = findViewById<RecyclerView>(R.id.rvCommon)!!
