package cn.bralavia.stepearn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Vertical line down the middle, shaded from the start colour at the top to the end colour at the
 * bottom, with a ring at circleY. Laid over a ScrollChartView with the same top, circleY is a
 * chart point's y.
 */
public class CircleIndicatorView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius = ConvertUtils.dp2px(5);
    private int mLineStartColor = Color.WHITE;
    private int mLineEndColor = Color.WHITE;
    private int mCircleY;

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStrokeWidth(ConvertUtils.dp2px(1));
        mCirclePaint.setStrokeWidth(ConvertUtils.dp2px(2));
    }

    public void setmLineStartColor(int color) {
        mLineStartColor = color;
        invalidate();
    }

    public void setmLineEndColor(int color) {
        mLineEndColor = color;
        invalidate();
    }

    public void setCircleY(int circleY) {
        mCircleY = circleY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        mLinePaint.setShader(new LinearGradient(0, 0, 0, getHeight(), mLineStartColor, mLineEndColor, Shader.TileMode.CLAMP));
        canvas.drawLine(cx, 0, cx, getHeight(), mLinePaint);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, mCircleY, mRadius, mCirclePaint);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(mLineEndColor);
        canvas.drawCircle(cx, mCircleY, mRadius, mCirclePaint);
    }
}
