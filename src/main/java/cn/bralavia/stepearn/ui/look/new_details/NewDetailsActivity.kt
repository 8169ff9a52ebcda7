/*
 * Opens a news article in a WebView and runs a reading-reward ring beside it. The first load,
 * touches and scrolls call onReading. onReading feeds the presenter's subject and, if the ring is
 * not already moving, starts the tick runnable on the main-thread handler. The presenter receives
 * the handler, the tick runnable, the ring and a callback that clears reading, and reading only
 * goes back to false through that callback. When the ring reaches max, a logged-in user's reward
 * is requested, and a successful reply shows a toast with the gold earned and the new balance.
 */
package cn.bralavia.stepearn.ui.look.new_details

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.base.activity.BaseMVPActivity
import cn.bralavia.stepearn.model.account.AccountHelper
import cn.bralavia.stepearn.model.look.ToastBean
import cn.bralavia.stepearn.widget.CircleProgressView
import cn.bralavia.stepearn.widget.dialog.PushToast

import com.blankj.utilcode.util.SpanUtils

import io.reactivex.subjects.PublishSubject

/**
 * 资讯详情: the ring fills while the user reads and pays the reading reward once when full.
 */
class NewDetailsActivity : BaseMVPActivity<NewDetailsPresenter>(), NewDetailsContract.View {

    companion object {
        const val EXTRA_NEWS_URL = "EXTRA_NEWS_URL"

        /**
         * One ring step per tick: the default 100 steps fill in 15 s of reading.
         */
        private const val TICK_MS = 150L
    }

    private val handler = Handler(Looper.getMainLooper())

    private lateinit var circleProgress: CircleProgressView

    private lateinit var publishSubject: PublishSubject<String>

    /**
     * False before the article opens and again after six quiet seconds.
     */
    private var reading = false

    private val progressRunnable = object : Runnable {
        override fun run() {
            // Each tick adds one step. At 99 of 100 this makes 100, the check below fails, and the
            // chain stops without reposting.
            circleProgress.progress = circleProgress.progress + 1
            if (circleProgress.progress < circleProgress.max) {
                handler.postDelayed(this, TICK_MS)
            } else if (AccountHelper.getInstance().isLogin) {
                // The ring stops at full, so this runs once. A logged-out reader gets no request.
                mPresenter.receiveBroseNewsReward()
            }
        }
    }

    override fun initPresenter(): NewDetailsPresenter {
        return NewDetailsPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_new_details
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("ClickableViewAccessibility")
    override fun initView(savedInstanceState: Bundle?) {
        setTitle("资讯详情")
        circleProgress = findViewById<CircleProgressView>(R.id.circleProgress)!!
        publishSubject = mPresenter.startPublishSubject(handler, progressRunnable, circleProgress, Runnable { reading = false })
                as PublishSubject<String>
        val webView = findViewById<WebView>(R.id.webNewsDetails)!!
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.setOnTouchListener { _, _ ->
            onReading()
            // Returning false leaves the touch unconsumed, so the WebView still scrolls and
            // handles taps.
            false
        }
        webView.setOnScrollChangeListener { _, _, _, _, _ -> onReading() }
        // The URL extra must be present or the !! throws; NewListFragment supplies it from the
        // tapped item.
        webView.loadUrl(intent.getStringExtra(EXTRA_NEWS_URL)!!)
        onReading()
    }

    /**
     * Each touch or scroll restarts the presenter's six-second timer and resumes a paused ring.
     */
    private fun onReading() {
        // Once the ring is full, touches stop feeding the presenter's subject and never restart
        // the tick chain.
        if (circleProgress.progress >= circleProgress.max) {
            return
        }
        publishSubject.onNext("")
        // The flag keeps a single tick chain. Posting again while one runs would add a second
        // chain and fill the ring twice as fast.
        if (!reading) {
            reading = true
            handler.postDelayed(progressRunnable, TICK_MS)
        }
    }

    override fun receiveBroseNewsRewardSuccess(data: ToastBean) {
        AccountHelper.getInstance().enableRefreshAccountGold()
        PushToast.getInstance(application)
            .createToast(
                SpanUtils().append("恭喜获得").append("${data.incomeGold}金币")
                    .setForegroundColor(Color.parseColor("#FFFD9547")).create(),
                SpanUtils()
                    .append("我的金币：")
                    .appendImage(R.mipmap.icon_toast_mini_gold, SpanUtils.ALIGN_CENTER)
                    .append(data.currentGold)
                    .append("≈${data.money}元")
                    .setForegroundColor(Color.parseColor("#FFFD9547"))
                    .create()
            )
    }

    override fun onDestroy() {
        // Drops a pending tick so it cannot update the ring or call the presenter after the
        // activity is gone.
        handler.removeCallbacks(progressRunnable)
        super.onDestroy()
    }
}
