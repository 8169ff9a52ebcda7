/*
 * Dialogs built by Builder subclasses. show checks that it runs on the main thread, creates a
 * fresh BaseDialog, lets the subclass's onCreate fill in the content, then sets the window's
 * gravity, animation and size before showing it.
 */
package cn.bralavia.stepearn.widget.dialog.sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.StyleRes;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.utils.DialogUtils;

/**
 * Dialog made by a Builder: the subclass fills the content, this places the full-width window.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    /**
     * B is the concrete builder type, so setters inherited from this class return the subclass and
     * chains can go on to its own setters.
     */
    public abstract static class Builder<B extends Builder<B>> {
        protected final Context mContext;
        private int mGravity = Gravity.CENTER;
        private int mAnimStyle;

        public Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setAnimStyle(@StyleRes int animStyle) {
            mAnimStyle = animStyle;
            return (B) this;
        }

        /**
         * Sets the content view and its listeners.
         */
        protected abstract void onCreate(BaseDialog dialog);

        /**
         * Each call creates a new dialog, so one builder can show several independent dialogs that
         * share its settings.
         */
        public BaseDialog show() {
            DialogUtils.checkMainThread();
            BaseDialog dialog = new BaseDialog(mContext);
            onCreate(dialog);
            Window window = dialog.getWindow();
            window.setGravity(mGravity);
            window.setWindowAnimations(mAnimStyle);
            // Full width with height wrapping the content; together with Gravity.BOTTOM this gives
            // a sheet along the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return dialog;
        }
    }
}
