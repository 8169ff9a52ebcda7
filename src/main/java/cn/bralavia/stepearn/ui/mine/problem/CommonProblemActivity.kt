/*
 * Loads the frequently asked questions once on open and shows them grouped under section headers;
 * tapping a row toggles its answer through the adapter. The loading indicator closes on both
 * success and error. An error also shows the failure view.
 */
package cn.bralavia.stepearn.ui.mine.problem

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.adapter.mine.ProblemSectionAdapter
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.base.activity.BaseActivity
import cn.bralavia.stepearn.model.mine.SectionProblemMultiItem
import cn.bralavia.stepearn.utils.ToastUtil

/**
 * 常见问题
 */
@SuppressLint("CheckResult")
class CommonProblemActivity : BaseActivity() {

    private val adapter = ProblemSectionAdapter(null)

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_common_problem
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("常见问题")
        val rvProblem = findViewById<RecyclerView>(R.id.rvProblem)!!
        rvProblem.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rvProblem)
        adapter.setOnItemClickListener { _, _, position -> adapter.toggleAnswer(position) }
        requestQuestionList()
    }

    private fun requestQuestionList() {
        showLoading()
        RetrofitHelper.getInstance().server
            .requestQuestionList()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe({ result ->
                closeLoading()
                if (result.status == 200) {
                    val items = ArrayList<SectionProblemMultiItem>()
                    // Flattens the groups into one list. Group A with two questions and group B
                    // with one give five items: header A, two questions, header B, one question. A
                    // null group list or null question list adds nothing.
                    result.data?.forEach { group ->
                        items.add(SectionProblemMultiItem(true, group.title))
                        group.list?.forEach { items.add(SectionProblemMultiItem(it)) }
                    }
                    adapter.setNewData(items)
                } else {
                    // A non-200 reply shows the server's message and leaves the current rows in
                    // place.
                    ToastUtil.showNormal(result.errorMsg)
                }
            }, {
                closeLoading()
                // The failure view's retry runs onRetry.
                showFailed("")
            })
    }

    override fun onRetry() {
        super.onRetry()
        requestQuestionList()
    }
}
