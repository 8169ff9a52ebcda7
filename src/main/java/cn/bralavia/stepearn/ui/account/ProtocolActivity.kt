/*
 * Shows either the privacy policy or the service agreement as HTML in a web view. initView reads
 * the type from the EXTRA_PROTOCOL_TYPE extra and picks one of two near-identical requests. Each
 * request shows page loading and fetches through RetrofitHelper. On status 200 it loads the
 * returned data as HTML; otherwise it toasts errorMsg. A request error shows the failed state, and
 * onRetry repeats the request for the same stored type.
 */
package cn.bralavia.stepearn.ui.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.api.RetrofitHelper
import cn.bralavia.stepearn.api.RxSchedulers
import cn.bralavia.stepearn.base.NullPresenter
import cn.bralavia.stepearn.base.activity.BaseWebViewMVPActivity
import cn.bralavia.stepearn.utils.ToastUtil

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_web_common.*

/**
 * 隐私政策 和 服务协议
 */
class ProtocolActivity : BaseWebViewMVPActivity<NullPresenter>() {

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_web_common
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    // Set in initView; onRetry reads it to repeat the matching request.
    private var protocolType = -1

    companion object {
        const val PROTOCOL_TYPE_PROVACY = 1
        const val PROTOCOL_TYPE_SERVICE = 2
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra defaults to privacy, and any value other than PROTOCOL_TYPE_SERVICE also
        // loads privacy.
        protocolType = intent.getIntExtra("EXTRA_PROTOCOL_TYPE", PROTOCOL_TYPE_PROVACY)
        setViewGone(mTitleBar!!, false)
        if (protocolType == PROTOCOL_TYPE_SERVICE) {
            requestProtocolService()
        } else {
            requestProtocolPrivacy()
        }
    }

    // Supplies llWebContainer from the layout as the container the base class asks for.
    override fun getAgentWebParent(): ViewGroup {
        return llWebContainer
    }

    /**
     * 获取隐私政策
     */
    @SuppressLint("CheckResult")
    private fun requestProtocolPrivacy() {
        showPageLoading()
        RetrofitHelper.getInstance().server.requestProtocolPrivacy()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(
                Consumer { result ->
                    closeLoading()
                    // Any status other than 200 leaves the page without content and shows the
                    // server's errorMsg.
                    if (result.status == 200) {
                        loadHtml(result.data)
                    } else {
                        ToastUtil.showNormal(result.errorMsg)
                    }
                },
                Consumer { showFailed("") }
            )
    }

    /**
     * 获取服务协议
     */
    @SuppressLint("CheckResult")
    private fun requestProtocolService() {
        showPageLoading()
        RetrofitHelper.getInstance().server.requestProtocolService()
            .compose(RxSchedulers.applySchedulers())
            .compose(bindUntilEvent())
            .subscribe(
                Consumer {
                    closeLoading()
                    // Same status handling as the privacy request: 200 loads data as HTML,
                    // anything else toasts errorMsg.
                    if (it.status == 200) {
                        loadHtml(it.data)
                    } else {
                        ToastUtil.showNormal(it.errorMsg)
                    }
                },
                Consumer { showFailed("") }

            )
    }

    // Does not call super.onRetry; it only reruns the request chosen by protocolType.
    override fun onRetry() {
        if (protocolType == PROTOCOL_TYPE_SERVICE) {
            requestProtocolService()
        } else {
            requestProtocolPrivacy()
        }
    }


}
