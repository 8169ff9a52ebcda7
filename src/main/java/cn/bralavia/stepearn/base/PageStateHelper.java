package cn.bralavia.stepearn.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.utils.ToastUtil;

/**
 * Loading dialog, page-loading view and failure view of one screen; the two views are laid over
 * the screen's content container when first needed.
 */
public class PageStateHelper {

    private final FrameLayout container;
    private final Runnable onRetry;
    private ProgressDialog loadingDialog;
    private View pageLoadingView;
    private View failedView;

    public PageStateHelper(FrameLayout container, Runnable onRetry) {
        this.container = container;
        this.onRetry = onRetry;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(container.getContext());
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void showPageLoading() {
        if (pageLoadingView == null) {
            FrameLayout view = new FrameLayout(container.getContext());
            view.setBackgroundColor(Color.WHITE);
            // Keeps taps from reaching the content underneath.
            view.setClickable(true);
            view.addView(new ProgressBar(container.getContext()),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            container.addView(view);
            pageLoadingView = view;
        }
        pageLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both the dialog and the page loading; nothing happens if neither is showing.
     */
    public void closeLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (pageLoadingView != null) {
            pageLoadingView.setVisibility(View.GONE);
        }
    }

    public void showSuccess(String msg) {
        closeLoading();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showSuccess(msg);
        }
    }

    /**
     * The message is not shown: callers pass raw error text, which only debug builds show.
     */
    public void showFailed(String msg) {
        closeLoading();
        if (failedView == null) {
            failedView = LayoutInflater.from(container.getContext()).inflate(R.layout.base_failed, container, false);
            failedView.findViewById(R.id.base_retry).setOnClickListener(v -> {
                failedView.setVisibility(View.GONE);
                onRetry.run();
            });
            container.addView(failedView);
        }
        failedView.setVisibility(View.VISIBLE);
        failedView.bringToFront();
    }
}
