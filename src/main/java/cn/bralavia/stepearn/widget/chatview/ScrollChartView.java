/*
 * Line chart whose content is wider than the view and is moved with scrollX. invalidateView turns
 * the values into points whose x starts at half the view width and steps by mGap, so a scrollX of
 * index * mGap puts that point under the centre. Touch drags the content directly, and on release
 * smoothScrollTo snaps to the nearest point and animates there through the Scroller and
 * computeScroll. onDraw draws the line, the dots and a label under each point.
 */
package cn.bralavia.stepearn.widget.chatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Line chart scrolled sideways, one point per label at a fixed gap. The point under the view's
 * horizontal centre is the selected one: scrolling to index i puts point i there. Dragging snaps
 * to the nearest point and reports it through OnScaleListener.
 */
public class ScrollChartView extends View {

    public enum LineType {
        /** Smooth curves between points; without a type the points are joined by straight lines. */
        ARC
    }

    public interface OnScaleListener {
        void onScaleChanged(int index);
    }

    /**
     * A point in the view's content coordinates (x grows with scrolling, y is from the view's top).
     */
    public static class Point {
        public final int x;
        public final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Spacing between neighbouring points; it is also the scroll distance per index, used in the
     * clamp, the snap and smoothScrollTo.
     */
    private final int mGap = ConvertUtils.dp2px(50);
    private final int mPaddingTop = ConvertUtils.dp2px(20);
    private final int mLabelHeight = ConvertUtils.dp2px(30);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Scroller mScroller;
    /**
     * Label i is drawn under point i, so labels must have at least as many entries as values.
     */
    private List<String> mLabels = Collections.emptyList();
    private List<Double> mValues = Collections.emptyList();
    /**
     * Derived from mValues and the view size; it is rebuilt in place by invalidateView, and
     * getList returns this same list.
     */
    private final List<Point> mList = new ArrayList<>();
    private LineType mLineType;
    private OnScaleListener mOnScaleListener;
    private float mLastX;

    public ScrollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(ConvertUtils.dp2px(2));
        mLinePaint.setColor(Color.parseColor("#4EBBBF"));
        mDotPaint.setColor(Color.parseColor("#4EBBBF"));
        mTextPaint.setColor(Color.parseColor("#A2A2A2"));
        mTextPaint.setTextSize(ConvertUtils.sp2px(11));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLineType(LineType lineType) {
        mLineType = lineType;
    }

    public void setOnScaleListener(OnScaleListener onScaleListener) {
        mOnScaleListener = onScaleListener;
    }

    public void setData(List<String> labels, List<Double> values) {
        mLabels = labels;
        mValues = values;
        invalidateView();
    }

    public List<Point> getList() {
        return mList;
    }

    /**
     * Recomputes the points from the data and the current size, then redraws.
     */
    public void invalidateView() {
        mList.clear();
        double max = 0;
        for (double value : mValues) {
            max = Math.max(max, value);
        }
        // For example, a 300px-high view at density 2 has 40px top padding and a 60px label band,
        // leaving a 200px chart.
        int chartHeight = getHeight() - mPaddingTop - mLabelHeight;
        for (int i = 0; i < mValues.size(); i++) {
            // Scales against the largest value: with values [50, 100], 50 gives ratio 0.5 and y =
            // 40 + 100 = 140, and 100 gives y = 40. If every value is zero, ratio is 0 and the
            // points sit on the chart's bottom line.
            double ratio = max == 0 ? 0 : mValues.get(i) / max;
            mList.add(new Point(getWidth() / 2 + i * mGap, mPaddingTop + (int) ((1 - ratio) * chartHeight)));
        }
        invalidate();
    }

    /**
     * Scrolls point index under the centre and reports it.
     */
    public void smoothScrollTo(int index) {
        mScroller.forceFinished(true);
        // startScroll takes a delta, so this moves from the current scrollX to index * mGap; for
        // example, going from 130 to index 1 with a 100px gap gives dx = -30.
        mScroller.startScroll(getScrollX(), 0, index * mGap - getScrollX(), 0);
        invalidate();
        Runnable report = () -> {
            if (mOnScaleListener != null) {
                mOnScaleListener.onScaleChanged(index);
            }
        };
        // Before the first layout the points have no height yet, so the report waits for it.
        if (isLaidOut()) {
            report.run();
        } else {
            post(report);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Point x depends on the width and point y on the height, so both are recomputed whenever
        // the size changes.
        invalidateView();
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while the Scroller is still moving and applies its current x;
        // postInvalidate asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                // Stops an enclosing scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point's index times mGap is the furthest scroll; an empty list gives 0,
                // so the chart cannot move.
                int maxScroll = Math.max(mList.size() - 1, 0) * mGap;
                // Moving the finger left makes mLastX - x positive, which raises scrollX and
                // brings later points toward the centre.
                int x = getScrollX() + (int) (mLastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest point: scrollX 130 with a 100px gap rounds 1.3 to index 1.
                smoothScrollTo(Math.round(getScrollX() * 1f / mGap));
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        for (int i = 0; i < mList.size(); i++) {
            Point point = mList.get(i);
            if (i == 0) {
                mPath.moveTo(point.x, point.y);
            } else if (mLineType == LineType.ARC) {
                Point prev = mList.get(i - 1);
                // Both control points sit at the horizontal midpoint, at the heights of the two
                // ends, so the curve leaves and reaches each point horizontally.
                float midX = (prev.x + point.x) / 2f;
                mPath.cubicTo(midX, prev.y, midX, point.y, point.x, point.y);
            } else {
                mPath.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(mPath, mLinePaint);
        // Places the baseline about half a text size below the middle of the label band, which
        // roughly centres the text vertically.
        float labelY = getHeight() - mLabelHeight / 2f + mTextPaint.getTextSize() / 2;
        for (int i = 0; i < mList.size(); i++) {
            Point point = mList.get(i);
            canvas.drawCircle(point.x, point.y, ConvertUtils.dp2px(3), mDotPaint);
            canvas.drawText(mLabels.get(i), point.x, labelY, mTextPaint);
        }
    }
}
