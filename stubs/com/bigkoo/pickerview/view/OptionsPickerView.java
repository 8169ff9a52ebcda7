// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView: a dialog with a NumberPicker; confirming reports the chosen index.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Shows the options as one NumberPicker column in an AlertDialog, unlike the library's bottom
 * wheel panel; the second and third selections are ignored and always reported as 0, and the text
 * size takes effect only on API 29 and up.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int submitColor;
    private final int cancelColor;
    private final int contentTextSize;
    private List<T> options;
    private int selected;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int submitColor, int cancelColor, int contentTextSize) {
        this.context = context;
        this.listener = listener;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.contentTextSize = contentTextSize;
    }

    /** One column only: the callers pass null for the second and third. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        options = options1;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected = option1;
    }

    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selected);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize, context.getResources().getDisplayMetrics()));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .show();
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setTextColor(submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
        confirm.setOnClickListener(v -> {
            selected = picker.getValue();
            dialog.dismiss();
            listener.onOptionsSelect(selected, 0, 0, v);
        });
    }
}
