/*
 * Shows a sign-in reward dialog in the shared dialog style. Its title, content, background image,
 * button text and confirm action are set through setters that each return the dialog for chaining.
 * The close icon dismisses it, while a confirm tap does only what the caller's listener does.
 */
package cn.bralavia.stepearn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bralavia.stepearn.R;

public class SignDialog extends Dialog {
    private TextView tvTitle, tvContent, tvConfirm;
    private ImageView ivDialogBg;

    public SignDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_sign_reward);
        tvTitle = findViewById(R.id.tvSign);
        ivDialogBg = findViewById(R.id.ivDialogBg);
        tvContent = findViewById(R.id.tvContent);
        tvConfirm = findViewById(R.id.tvConfirm);
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    }

    /**
     * A String argument resolves to this overload instead of Dialog's setTitle(CharSequence), so
     * the text goes into the layout's title view and leaves the window title alone. A CharSequence
     * argument would still reach the inherited method.
     */
    public SignDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public SignDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }
    public SignDialog setBackground(int resID) {
        ivDialogBg.setImageResource(resID);
        return this;
    }
    /**
     * Styled-text overload that keeps spans a String would lose.
     */
    public SignDialog setContent(SpannableStringBuilder content) {
        tvContent.setText(content);
        return this;
    }

    public SignDialog setButtonText(String txt) {
        tvConfirm.setText(txt);
        return this;
    }

    public SignDialog setPositiveListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
        return this;
    }
}
