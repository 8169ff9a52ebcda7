/*
 * Draws an arc gauge of radial ticks around a point in the lower part of the view and colours the
 * leading share of ticks given by progress. onMeasure fixes the centre, outer radius and ring
 * bounds, then onLayout calls initDegrees, which computes each tick's endpoints and sets its
 * showColor flag from progress. onDraw paints every tick faintly, then overlays the lit ones and a
 * ring. setDegrees starts ValueAnimators whose shared MeterViewListener writes progress, reruns
 * initDegrees and asks for a redraw on each frame; onDraw and computeScroll use the tick list that
 * only initDegrees creates.
 */
package cn.bralavia.stepearn.widget.meter_view;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class MeterView extends View {

    public MeterView(Context context) {
        this(context, null);
    }

    /**
     * Animators created by setDegrees and cancelled and nulled by release; all of them feed the
     * same update listener.
     */
    private AnimatorSet animatorSet;
    private ValueAnimator fullAnimator;
    private ValueAnimator degreeAnimator;
    /**
     * Dial centre in view pixels; onDraw translates the canvas here, so all tick and ring
     * coordinates are relative to it.
     */
    private int centerY, centerX;
    private int innerRadius;
    private int minorTickRadius, outerRadius;
    private FloatEvaluator mFloatEvaluator;
    private Scroller mScroller;
    private RectF mRectF;
    private List<DegreeLine> mDegreeLineList;
    /**
     * Number of ticks: with 40 gaps across the 240 degree sweep, each gap is 6 degrees.
     */
    private int mDegreeCount = 41;
    private Paint mDegreePaint;
    private Paint mDegreeBgPaint;
    private Paint mDegreeRoundBgPaint;
    private Paint mMiniCirclePaint;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mDegreePaint = new Paint();
        mDegreePaint.setStyle(Paint.Style.FILL);
        mDegreePaint.setAntiAlias(true);
        mDegreePaint.setStrokeCap(Paint.Cap.ROUND);
        // The gradient is centred at (0,0), which after onDraw's translate is the dial centre, so
        // the colour changes with angle around the dial.
        mDegreePaint.setShader(
                new SweepGradient(
                        0,
                        0,
                        new int[]{Color.parseColor("#F9C178"), Color.parseColor("#4EBBBF"), Color.parseColor("#EBF34A"), Color.parseColor("#F9C178")},
                        new float[]{0f, 0.4f, 0.87f, 1f}
                )
        );
        mDegreePaint.setStrokeWidth(ConvertUtils.dp2px(3));

        mDegreeRoundBgPaint = new Paint();
        mDegreeRoundBgPaint.setStyle(Paint.Style.FILL);
        mDegreeRoundBgPaint.setAntiAlias(true);
        // Transparent, so unlit ticks in the second pass leave the faint background tick showing.
        mDegreeRoundBgPaint.setColor(Color.TRANSPARENT);
        mDegreeRoundBgPaint.setStrokeWidth(ConvertUtils.dp2px(3));

        mDegreeBgPaint = new Paint();
        mDegreeBgPaint.setStyle(Paint.Style.FILL);
        mDegreeBgPaint.setAntiAlias(true);
        mDegreeBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mDegreeBgPaint.setColor(Color.parseColor("#334EBBBF"));
        mDegreeBgPaint.setStrokeWidth(ConvertUtils.dp2px(3));

        mMiniCirclePaint = new Paint();
        mMiniCirclePaint.setStyle(Paint.Style.STROKE);
        mMiniCirclePaint.setAntiAlias(true);
        mMiniCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mMiniCirclePaint.setColor(Color.parseColor("#F8FDFC"));
        mMiniCirclePaint.setStrokeWidth(ConvertUtils.dp2px(6));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The scroller's X value is read as a tick index: ticks up to and including it are lit.
        if (mScroller.computeScrollOffset()) {
            int index = mScroller.getCurrX();
            for (int i = 0; i < mDegreeLineList.size(); i++) {
                mDegreeLineList.get(i).showColor = i <= index;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumWidth(), heightMeasureSpec);
        // Leaves 10dp between the tips of the longest ticks and the left and right edges.
        outerRadius = width / 2 - ConvertUtils.dp2px(10);
        //视图默认在左上角，重设圆点坐标
        centerX = width / 2;
        // Puts the centre at about 0.586 of the height, e.g. height 200 gives 117, leaving room
        // below for the lower ends of the arc.
        centerY = (int) (height * (2 - Math.sqrt(2)));
        // Ring bounds are built only once, from the first measured width. The ring's radius is
        // outerRadius - 25dp.
        if (mRectF == null) {
            int delta = ConvertUtils.dp2px(25);
            mRectF = new RectF(-outerRadius + delta, -outerRadius + delta, outerRadius - delta, outerRadius - delta);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass; the initialized guard keeps the radii from the first pass,
        // and the list entries are reused rather than added again.
        initDegrees();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(centerX, centerY);
        int size = mDegreeLineList.size();
        // 绘制内轮廓刻度
        for (int i = 0; i < size; i++) {
            canvas.drawLine(
                    mDegreeLineList.get(i).x1,
                    mDegreeLineList.get(i).y1,
                    mDegreeLineList.get(i).x2,
                    mDegreeLineList.get(i).y2,
                    mDegreeBgPaint
            );
        }
        //绘制进度刻度，未到进度的用透明画笔
        for (int i = 0; i < size; i++) {
            Paint paint = mDegreeLineList.get(i).showColor ? mDegreePaint : mDegreeRoundBgPaint;
            canvas.drawLine(
                    mDegreeLineList.get(i).x1,
                    mDegreeLineList.get(i).y1,
                    mDegreeLineList.get(i).x2,
                    mDegreeLineList.get(i).y2,
                    paint
            );
        }
        // Full 360 degree ring drawn with the stroke paint inside mRectF, on top of the ticks.
        canvas.drawArc(mRectF, 0, 360, false, mMiniCirclePaint);
    }

    private double startAngle;
    private double angleStep;
    private boolean initialized;

    /**
     * Lit fraction of the dial, 0 to 1; MeterViewListener writes it on each animation frame and
     * initDegrees reads it.
     */
    float progress;

    final void initDegrees() {
        if (mDegreeLineList == null) {
            mDegreeLineList = new ArrayList<>();
        }
        if (!initialized) {
            initialized = true;
            //起点180+30=210度，终点-30度
            startAngle = 3.665191429188092;
            // |−π/6 − startAngle| = 4π/3 (240 degrees), and split over 40 gaps that gives π/30, or
            // 6 degrees per tick.
            angleStep = Math.abs(0 - Math.PI / 6 - startAngle) / (mDegreeCount - 1);
            // Major ticks run from innerRadius to outerRadius (20dp long). Minor ticks run to
            // minorTickRadius (15dp long).
            innerRadius = outerRadius - ConvertUtils.dp2px(20);
            minorTickRadius = outerRadius - ConvertUtils.dp2px(5);
        }
        for (int i = 0; i < mDegreeCount; i++) {
            DegreeLine degreeLine;
            boolean newLine = false;
            if (i < mDegreeLineList.size()) {
                degreeLine = mDegreeLineList.get(i);
            } else {
                degreeLine = new DegreeLine();
                newLine = true;
            }
            // Every fifth tick (indices 0, 5, …, 40, nine in all) is major and drawn longer; the
            // flag is only ever set, which holds because each index keeps the same entry.
            if (i % 5 == 0) {
                degreeLine.isMajor = true;
            }
            // The angle falls as i grows, so on screen the ticks run clockwise from the lower
            // left, over the top, to the lower right; y is negated because canvas y grows
            // downward.
            double angle = startAngle - i * angleStep;
            degreeLine.x1 = (float) (innerRadius * Math.cos(angle));
            degreeLine.y1 = (float) (innerRadius * Math.sin(angle) * -1);
            if (degreeLine.isMajor) {
                degreeLine.x2 = (float) (outerRadius * Math.cos(angle));
                degreeLine.y2 = (float) (outerRadius * Math.sin(angle) * -1);
            } else {
                degreeLine.x2 = (float) (minorTickRadius * Math.cos(angle));
                degreeLine.y2 = (float) (minorTickRadius * Math.sin(angle) * -1);
            }
            // Tick i is lit when i/41 < progress: progress 0.5 lights i = 0..20 (21 ticks),
            // progress 1 lights all 41 and progress 0 lights none.
            degreeLine.showColor = i * 1.0f / mDegreeCount < progress;

            if (newLine) {
                mDegreeLineList.add(degreeLine);
            }
        }
    }

    /**
     * Clamps degrees into 0..1 and animates progress toward it, either with a full sweep first or
     * straight from the current value.
     */
    public final void setDegrees(float degrees, boolean dynamic) {
        if (degrees < 0) {
            degrees = 0;
        }
        if (1 < degrees) {
            degrees = 1;
        }
        // Read before release so that the non-dynamic animation starts from the value shown now;
        // release does not touch progress.
        float startProgress = progress;
        release();
        if (mFloatEvaluator == null) {
            // Plain linear interpolation between the start and end floats.
            mFloatEvaluator = new FloatEvaluator() {
                @Override
                public Float evaluate(float fraction, Number startValue, Number endValue) {
                    return startValue.floatValue()
                            + (endValue.floatValue() - startValue.floatValue()) * fraction;
                }
            };
        }
        if (animatorUpdateListener == null) {
            animatorUpdateListener = new MeterViewListener(this);
        }

        // fullAnimator fills 0→1 in one second, while degreeAnimator waits one second and then
        // falls from 1 to the target; e.g. degrees 0.3 rises for 1000 ms, then drops over 700 ms.
        if (dynamic) {
            fullAnimator = ValueAnimator.ofFloat(0f, 1f);
            fullAnimator.setEvaluator(mFloatEvaluator);
            fullAnimator.addUpdateListener(animatorUpdateListener);
            fullAnimator.setDuration(1000);

            degreeAnimator = ValueAnimator.ofFloat(1f, degrees);
            if (animatorUpdateListener == null) {
                animatorUpdateListener = new MeterViewListener(this);
            }
            degreeAnimator.setEvaluator(mFloatEvaluator);
            degreeAnimator.addUpdateListener(animatorUpdateListener);
            degreeAnimator.setDuration((long) ((1 - degrees) * 1000));
            degreeAnimator.setStartDelay(1000);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(fullAnimator, degreeAnimator);
            if (animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            animatorSet.start();
        } else {
            // Moves progress from its current value to the target over degrees × 1000 ms, so a
            // target of 0 gets a zero duration whatever the start value is.
            degreeAnimator = ValueAnimator.ofFloat(startProgress, degrees);
            degreeAnimator.setEvaluator(mFloatEvaluator);
            degreeAnimator.addUpdateListener(animatorUpdateListener);
            degreeAnimator.setDuration((long) ((degrees) * 1000));
            degreeAnimator.start();
        }
    }

    /**
     * Cancels and drops each animator and detaches its listener and evaluator, so no later frame
     * from them writes progress; progress keeps its last value.
     */
    public final void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (fullAnimator != null) {
            fullAnimator.cancel();
            fullAnimator.removeAllUpdateListeners();
            fullAnimator.setEvaluator(null);
            fullAnimator = null;
        }
        if (degreeAnimator != null) {
            degreeAnimator.cancel();
            degreeAnimator.removeAllUpdateListeners();
            degreeAnimator.setEvaluator(null);
            degreeAnimator = null;
        }
    }

    /**
     * One tick: its endpoints relative to the dial centre, whether it is long, and whether the
     * coloured pass paints it visibly.
     */
    public class DegreeLine {
        boolean isMajor;
        float x1;
        float y1;
        float x2;
        float y2;
        boolean showColor;
    }
}
