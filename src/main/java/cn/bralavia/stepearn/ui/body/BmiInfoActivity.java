/*
 * Shows a BMI description and slides a cursor image along a bar split into four equal segments,
 * covering BMI up to 18.5, 18.5 to 24, 24 to 28 and 28 to 39.9. Widths are read in posted
 * callbacks after layout, and the cursor's left margin is then set to the computed position.
 */
package cn.bralavia.stepearn.ui.body;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bralavia.stepearn.R;
import cn.bralavia.stepearn.base.activity.BaseActivity;
import cn.bralavia.stepearn.log.TourCooLogUtil;

/**
 * BMI指数(身体质量指数)
 */
public class BmiInfoActivity extends BaseActivity {

    public static final String TAG = "BmiInfoActivity";

    public static final String EXTRA_BMI_DESC = "EXTRA_BMI_DESC";
    public static final String EXTRA_BMI_VALUE = "EXTRA_BMI_VALUE";

    private ImageView ivBmiProgress;

    private double bmi;

    private ImageView ivBmiCurser;

    /**
     * Filled by a posted callback once the cursor is laid out, and stays 0 until then.
     */
    private int curserWidth;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setTitle("BMI指数");
        ivBmiProgress = findViewById(R.id.bmiProgress);

        // Without the extra, bmi is -1, which yields a negative offset that setMarginLeft ignores.
        bmi = getIntent().getDoubleExtra(EXTRA_BMI_VALUE, -1);
        ivBmiCurser = findViewById(R.id.ivBmiCurser);
        ivBmiCurser.post(() -> {
            curserWidth = ivBmiCurser.getWidth();
        });

        TextView tvBmiDesc = findViewById(R.id.tvBmiDesc);
        String bmiDesc = getIntent().getStringExtra(EXTRA_BMI_DESC);
        setValue(tvBmiDesc, bmiDesc);

        showCurser();
    }

    @Override
    protected int getActivityLayoutID() {
        return R.layout.activity_my_body_data_bmi;
    }

    private void showCurser() {
        ivBmiProgress.post(() -> {
            int width = ivBmiProgress.getWidth();
            quarterWidth = width / 4.0;
            if (bmi <= 18.5) {
                double ratio = bmi / 18.5;
                double offset = ratio * quarterWidth - curserWidth / 2;
                setMarginLeft(offset);
            } else if (bmi > 18.5 && bmi <= 24) {
                double ratio = (bmi - 18.5) / 5.5;
                TourCooLogUtil.i(TAG, "ratio =" + ratio);
                // Example: bmi 21.25 gives a ratio of 2.75 / 5.5 = 0.5. With a 400 px bar,
                // quarterWidth is 100, so a 20 px cursor gets an offset of 100 + 50 - 10 = 140.
                double offset = quarterWidth + ratio * quarterWidth - curserWidth / 2;
                TourCooLogUtil.i(TAG, "offset =" + offset);
                setMarginLeft(offset);
            } else if (bmi > 24 && bmi <= 28) {
                double offset = quarterWidth + quarterWidth + (bmi - 24) / 4 * quarterWidth - curserWidth / 2;
                setMarginLeft(offset);
            } else if (bmi > 28 && bmi <= 39.9) {
                double offset = quarterWidth + quarterWidth + quarterWidth + (bmi - 28) / (39.9 - 28) * quarterWidth - curserWidth / 2;
                setMarginLeft(offset);
            } else {
                // Above 39.9, the cursor's right edge is aligned to the end of the bar.
                double offset = 4 * quarterWidth - curserWidth;
                setMarginLeft(offset);
            }
        });
    }

    private double quarterWidth;

    private void setMarginLeft(double offset) {
        // Offsets below the cursor width are not applied, so the cursor keeps its current margin
        // near the start of the bar.
        if (offset < curserWidth) {
            TourCooLogUtil.i(TAG, "已经拦截:" + offset);
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivBmiCurser.getLayoutParams();
        layoutParams.setMargins((int) offset, 0, 0, 0);
        TourCooLogUtil.i(TAG, "偏移量:" + offset);
        ivBmiCurser.setLayoutParams(layoutParams);
    }
}
