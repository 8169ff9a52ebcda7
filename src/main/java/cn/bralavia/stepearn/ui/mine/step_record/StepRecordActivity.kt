/*
 * Shows a scrollable chart of past daily step counts and, for whichever day the chart settles on,
 * fills in its steps, distance, time, calories and progress toward the target. The presenter is
 * asked for data when the view is built and again on retry, and it answers through setRefreshData.
 * That method turns the records into parallel date and step lists for initData. initData gives the
 * lists to the chart, registers a listener that redraws the details for the selected index, then
 * scrolls to the last entry. currentIndex is the only state kept between listener calls.
 */
package cn.bralavia.stepearn.ui.mine.step_record

import android.os.Bundle
import android.text.SpannableStringBuilder

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.mine.StepRecord
import cn.bralavia.stepearn.ui.mine.StepRecordPresenter
import cn.bralavia.stepearn.utils.RunUtils
import cn.bralavia.stepearn.widget.chatview.ScrollChartView

import com.blankj.utilcode.util.SpanUtils

import kotlinx.android.synthetic.main.activity_step_record.*

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil

/**
 *  @description 步数记录
 */
class StepRecordActivity : BaseMVPActivity<StepRecordPresenter>(), StepRecordContract.View {
    private val formatter = NumberFormat.getInstance(Locale.getDefault())
    /**
     * -1 means no day has been shown yet; any other value is the index last rendered by the
     * listener.
     */
    private var currentIndex = -1

    override fun initPresenter(): StepRecordPresenter {
        return StepRecordPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_step_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("步数记录")
        scrollChartView.setLineType(ScrollChartView.LineType.ARC)
        scrollChartView.invalidateView()
        circleIndicatorView.setmLineStartColor(resources.getColor(R.color.colorAccent))
        circleIndicatorView.setmLineEndColor(resources.getColor(R.color.colorAccent))
        mPresenter.refreshData()
    }

    override fun onRetry() {
        super.onRetry()
        mPresenter.refreshData()
    }

    override fun setRefreshData(info: StepRecord?) {
        info?.let {
            val timeList = arrayListOf<String>()
            val dataList = arrayListOf<Double>()
            // Reversing puts the first element of records at the last index, which is the one
            // initData scrolls to.
            it.records.reversed().forEach { bean ->
                timeList.add(bean.createDate)
                dataList.add(bean.step.toDouble())
            }
            initData(
                timeList,
                dataList,
                it.targetStep
            )
        }
    }

    private fun initData(timeList: ArrayList<String>, dataList: ArrayList<Double>, targetStep: Int) {
        scrollChartView.setData(timeList, dataList)
        scrollChartView.setOnScaleListener(object : ScrollChartView.OnScaleListener {
            override fun onScaleChanged(index: Int) {
                // The first callback always renders; after that, a repeated index returns early,
                // so the texts and the 600 ms progress animation are not redone for the same day.
                if (currentIndex == -1) {
                    currentIndex = index
                } else {
                    if (currentIndex != index) {
                        currentIndex = index
                    } else {
                        return
                    }
                }
                // The same index is used for the chart's point list and for dataList, so both must
                // follow the order given to setData.
                val point: ScrollChartView.Point = scrollChartView.list[index]
                circleIndicatorView.setCircleY(point.y)
                val stepCount = dataList[index].toInt()
                step_count.text = formatter.format(stepCount.toLong())
                tv_step_walk.text = SpanUtils()
                    .append(String.format("%.2f", RunUtils.getDistanceByStep(stepCount.toLong())))
                    .setBold()
                    .setFontSize(19, true)
                    .append("公里")
                    .setFontSize(13, true)
                    .create()
                tv_step_time.text =
                    getFormatTime(RunUtils.getTimeByStep(stepCount.toLong()))
                tv_step_calorie.text = SpanUtils()
                    .append(String.format("%.1f", RunUtils.getCalorieByStep(stepCount.toLong())))
                    .setBold()
                    .setFontSize(19, true)
                    .append("千卡")
                    .setFontSize(13, true)
                    .create()
                // Rounds up to a whole percent, so 4,501 of 10,000 steps gives 45.01, shown as 46.
                // Steps above the target give a value over 100.
                val progress = ceil(stepCount * 1.0 / targetStep * 100).toInt()
                tvTargetText.text = "已完成$progress% ／ 目标步数$targetStep"
                runOnUiThread {
                    stepProgress.setProgress(progress, 600L)
                }
            }
        })
        // Scrolling to the last index brings the first record from StepRecord into view.
        scrollChartView.smoothScrollTo(dataList.size - 1)
    }

    /**
     * 秒格式化为时分
     */
    private fun getFormatTime(second: Long): SpannableStringBuilder {
        return if (second < 3600) {
            // second / 60 is already integer division, so the round changes nothing and leftover
            // seconds are dropped: 125 s gives 2, shown as "02".
            val minutes = Math.round((second / 60).toDouble())
            // Pads single-digit values to two digits, so 7 becomes "07".
            val minutesStr = if (minutes.toString().length == 1) "0$minutes" else "$minutes"
            SpanUtils()
                .append("00")
                .setBold()
                .setFontSize(19, true)
                .append("时")
                .setFontSize(13, true)
                .append(minutesStr)
                .setBold()
                .setFontSize(19, true)
                .append("分")
                .setFontSize(13, true)
                .create()
        } else {
            // For example, 7,380 s gives hours 2 and minutes (7380 - 7200) / 60 = 3, shown as
            // 02时03分. Hours of 100 or more keep all their digits.
            val hours = Math.round((second / 3600).toDouble())
            val minutes = Math.round(((second - 3600 * hours) / 60).toDouble())
            val hoursStr = if (hours.toString().length == 1) "0$hours" else "$hours"
            val minutesStr = if (minutes.toString().length == 1) "0$minutes" else "$minutes"
            SpanUtils()
                .append(hoursStr)
                .setBold()
                .setFontSize(19, true)
                .append("时")
                .setFontSize(13, true)
                .append(minutesStr)
                .setBold()
                .setFontSize(19, true)
                .append("分")
                .setFontSize(13, true)
                .create()
        }
    }
}
