// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_web_common (used by ProtocolActivity).
package kotlinx.android.synthetic.main.activity_web_common

import android.app.Activity
import android.view.ViewGroup
import cn.bralavia.stepearn.R

val Activity.llWebContainer: ViewGroup get() = findViewById<ViewGroup>(R.id.llWebContainer)!!
