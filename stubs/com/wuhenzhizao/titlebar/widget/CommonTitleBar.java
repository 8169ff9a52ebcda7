// Stand-in for com.wuhenzhizao.titlebar.widget.CommonTitleBar: a bar with a navigation image button at the left and centre/right text views.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTitleBar extends RelativeLayout {
    private final ImageButton leftImageButton;
    private final TextView centerTextView;
    private final TextView rightTextView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        // No attributes from the layout are read in this stub, unlike the library, which sets its
        // bar's texts and styles from XML; here the views start empty and are filled through the
        // getters.
        super(context, attrs);
        int pad = dp(12);
        setMinimumHeight(dp(48));

        leftImageButton = new ImageButton(context);
        leftImageButton.setBackground(null);
        leftImageButton.setPadding(pad, pad, pad, pad);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(leftImageButton, left);

        centerTextView = new TextView(context);
        centerTextView.setTextColor(Color.BLACK);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setSingleLine();
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(centerTextView, center);

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setPadding(pad, pad, pad, pad);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(rightTextView, right);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /** Clicks on the navigation button go to the listener. */
    public void setListener(OnNavigationListener listener) {
        // Only the left image button reports clicks, with the view alone; the library's listener
        // also reports clicks on the bar's other parts and passes an action code and extra text.
        leftImageButton.setOnClickListener(listener::onClicked);
    }

    public interface OnNavigationListener {
        void onClicked(View v);
    }
}
