package cn.bralavia.stepearn.base.activity;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bralavia.stepearn.base.BaseContract;

/**
 * MVP screen with a web view, attached into getAgentWebParent as soon as the content view is set,
 * so initView can already load a page.
 */
public abstract class BaseWebViewMVPActivity<P extends BaseContract.BasePresenter> extends BaseMVPActivity<P> {

    private WebView mWebView;

    protected abstract ViewGroup getAgentWebParent();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (mWebView == null) {
            mWebView = new WebView(this);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Links open inside the web view rather than in a browser.
            mWebView.setWebViewClient(new WebViewClient());
            getAgentWebParent().addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadHtml(String html) {
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
