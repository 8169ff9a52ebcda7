/*
 * Dialog built from dialog_input_text with a title, a single EditText that shows the hint, and
 * confirm and cancel buttons. Callers chain the listener setters and read the entered text with
 * getContent, usually from inside the confirm listener.
 */
package cn.bralavia.stepearn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;

/**
 * One-line text input with a title. Neither button dismisses by itself; the listeners decide.
 */
public class InputDialog extends Dialog {
    private final EditText etContent;

    public InputDialog(@NonNull Context context, String hint, String title) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_input_text);
        ((TextView) findViewById(R.id.tvInputTitle)).setText(title);
        etContent = findViewById(R.id.etInputContent);
        etContent.setHint(hint);
    }

    /**
     * Returns this so calls can be chained; calling it again replaces the earlier listener on the
     * same view.
     */
    public InputDialog setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.tvInputConfirm).setOnClickListener(listener);
        return this;
    }

    public InputDialog setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.tvInputCancel).setOnClickListener(listener);
        return this;
    }

    public String getContent() {
        // Leading and trailing spaces are trimmed, so input made only of spaces gives "".
        return etContent.getText().toString().trim();
    }

    /**
     * The dialog itself, whose window holds the keyboard focus.
     */
    public InputDialog getInstanstace() {
        return this;
    }
}
