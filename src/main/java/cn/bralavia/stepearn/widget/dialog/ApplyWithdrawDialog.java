/*
 * Shows a withdrawal-application dialog in the shared dialog style, where the close icon dismisses
 * it and the caller supplies the confirm action.
 */
package cn.bralavia.stepearn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;

public class ApplyWithdrawDialog extends Dialog {
    private TextView tvConfirm;

    public ApplyWithdrawDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_apply_withdraw);
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        tvConfirm = findViewById(R.id.tvConfirm);
    }

    /**
     * Returns this so the call can chain into show(), and the dialog stays open after a confirm
     * tap unless the listener dismisses it.
     */
    public ApplyWithdrawDialog setPositiveListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
        return this;
    }
}
