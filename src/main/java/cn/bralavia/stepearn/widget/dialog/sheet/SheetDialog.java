/*
 * Builds an action sheet on top of BaseDialog. onCreate inflates dialog_sheet_list and adds one
 * centred, 50dp-high TextView per string to llSheetList. Each row's click listener dismisses the
 * dialog and then calls onSelected with the row's index and text. Every cancel path goes through
 * the dialog's OnCancelListener, which is the only caller of onCancel.
 */
package cn.bralavia.stepearn.widget.dialog.sheet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.utils.DialogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A list of rows above a cancel row. Choosing a row dismisses the sheet and reports it; the cancel
 * row, back or a tap outside cancel it and report onCancel.
 */
public final class SheetDialog {

    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, int position, T t);

        void onCancel(BaseDialog dialog);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private List<String> mList;
        private OnListener<String> mListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setList(String... list) {
            // Arrays.asList wraps the varargs array in a fixed-size list that keeps its order; row
            // positions follow this order.
            mList = Arrays.asList(list);
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreate(BaseDialog dialog) {
            dialog.setContentView(R.layout.dialog_sheet_list);
            LinearLayout rows = dialog.findViewById(R.id.llSheetList);
            // Both setList and setListener must be called before show, because this method reads
            // mList and mListener without checking them.
            for (int i = 0; i < mList.size(); i++) {
                // Copies i into a variable that does not change, so each click lambda keeps its
                // own row index.
                int position = i;
                TextView row = new TextView(mContext);
                row.setGravity(Gravity.CENTER);
                row.setTextSize(16);
                row.setTextColor(Color.parseColor("#333333"));
                row.setText(mList.get(i));
                row.setOnClickListener(v -> {
                    // Uses dismiss rather than cancel, so the OnCancelListener does not fire and
                    // onCancel is not reported for a selection.
                    dialog.dismiss();
                    mListener.onSelected(dialog, position, mList.get(position));
                });
                rows.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, DialogUtils.dip2px(mContext, 50));
            }
            // Uses cancel rather than dismiss, so this row reaches onCancel through the same
            // listener as the back key.
            dialog.findViewById(R.id.tvSheetCancel).setOnClickListener(v -> dialog.cancel());
            dialog.setOnCancelListener(d -> mListener.onCancel(dialog));
        }
    }
}
