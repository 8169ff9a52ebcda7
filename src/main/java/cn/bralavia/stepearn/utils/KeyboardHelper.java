/*
 * Hides the soft keyboard by passing the dialog's own window to the utilcode library's
 * KeyboardUtils.
 */
package cn.bralavia.stepearn.utils;

import android.app.Dialog;

import com.blankj.utilcode.util.KeyboardUtils;

public class KeyboardHelper {

    public static void closeKeyboard(Dialog dialog) {
        KeyboardUtils.hideSoftInput(dialog.getWindow());
    }
}
