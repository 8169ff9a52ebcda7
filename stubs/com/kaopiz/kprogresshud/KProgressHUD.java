// Stand-in for com.kaopiz.kprogresshud.KProgressHUD: a progress dialog with a determinate bar.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class KProgressHUD {
    public enum Style { PIE_DETERMINATE }

    private final Dialog dialog;
    private final ProgressBar bar;
    private boolean autoDismiss = true;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setMinimumWidth(pad * 8);
        dialog.setContentView(bar);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the determinate style is used, which is the bar this dialog always shows. */
    public KProgressHUD setStyle(Style style) {
        // The style argument is ignored and the dialog always shows a horizontal bar; the
        // library's setStyle swaps in the indicator for the chosen style, which for
        // PIE_DETERMINATE is a pie.
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** With auto-dismiss the dialog closes once the progress reaches the maximum. */
    public KProgressHUD setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        bar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
        if (autoDismiss && progress >= bar.getMax()) {
            dismiss();
        }
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
