// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_step_record (used by StepRecordActivity).
package kotlinx.android.synthetic.main.activity_step_record

import android.app.Activity
import android.widget.TextView
import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.widget.CircleIndicatorView
import cn.bralavia.stepearn.widget.CircleProgressView
import cn.bralavia.stepearn.widget.chatview.ScrollChartView

/**
 * Every read calls findViewById again, and !! throws when the id is absent; the plugin caches
 * found views per activity.
 */
val Activity.scrollChartView: ScrollChartView get() = findViewById<ScrollChartView>(R.id.scrollChartView)!!
val Activity.circleIndicatorView: CircleIndicatorView get() = findViewById<CircleIndicatorView>(R.id.circleIndicatorView)!!
val Activity.step_count: TextView get() = findViewById<TextView>(R.id.step_count)!!
val Activity.tv_step_walk: TextView get() = findViewById<TextView>(R.id.tv_step_walk)!!
val Activity.tv_step_time: TextView get() = findViewById<TextView>(R.id.tv_step_time)!!
val Activity.tv_step_calorie: TextView get() = findViewById<TextView>(R.id.tv_step_calorie)!!
val Activity.tvTargetText: TextView get() = findViewById<TextView>(R.id.tvTargetText)!!
val Activity.stepProgress: CircleProgressView get() = findViewById<CircleProgressView>(R.id.stepProgress)!!
