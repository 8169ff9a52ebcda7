/*
 * Draws a progress ring as a faint full circle under a round-capped arc. Progress is either set at
 * once or animated with a ValueAnimator. Both setters first cancel any running animation, so the
 * animator that was cancelled writes no further values to mProgress, and onDraw reads whatever
 * mProgress holds at each frame.
 */
package cn.bralavia.stepearn.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Ring filled clockwise from 12 o'clock by progress / max (max 100 unless set). Progress above max
 * draws a full ring.
 */
public class CircleProgressView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private int mMax = 100;
    private int mProgress;
    private ValueAnimator mAnimator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeWidth = ConvertUtils.dp2px(4);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(strokeWidth);
        mBgPaint.setColor(Color.parseColor("#334EBBBF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#4EBBBF"));
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Cancels first, because a running animator would otherwise overwrite this value on its
        // next frame.
        cancelAnimation();
        mProgress = progress;
        invalidate();
    }

    /**
     * Animates from the current progress to progress over durationMs.
     */
    public void setProgress(int progress, long durationMs) {
        cancelAnimation();
        // Starts from the current mProgress, so an interrupted animation continues from wherever
        // it had reached.
        mAnimator = ValueAnimator.ofInt(mProgress, progress);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (int) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc bounds by half the stroke width so the stroke is not clipped at the
        // view's edges; for example, a 4dp stroke at density 2 is 8px, giving a 4px inset.
        float inset = mBgPaint.getStrokeWidth() / 2;
        mRectF.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRectF, 0, 360, false, mBgPaint);
        // Starts at -90 degrees (12 o'clock). For example, progress 30 with max 100 sweeps 108
        // degrees, while progress 150 is capped by min to 100 and sweeps 360.
        canvas.drawArc(mRectF, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mProgressPaint);
    }
}
