// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout: wraps one scrolling child; pull down refreshes, pull up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final ProgressBar mIndicator;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mBusy;
    private float mDownY;
    private int mPull; // 1 pulling down, -1 pulling up, 0 neither

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Paged lists turn this off when the last page has arrived. */
    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public void autoRefresh() {
        if (!mBusy && mRefreshListener != null) {
            start(Gravity.TOP);
            // In this stub the listener runs at once inside this call; the library first animates
            // its header open, and its autoRefresh returns whether a refresh started.
            mRefreshListener.onRefresh(this);
        }
    }

    public void autoLoadMore() {
        if (!mBusy && mEnableLoadMore && mLoadMoreListener != null) {
            start(Gravity.BOTTOM);
            mLoadMoreListener.onLoadMore(this);
        }
    }

    /** The outcome only changes the real header's wording; either way the refresh ends. */
    public void finishRefresh(boolean success) {
        mBusy = false;
        mIndicator.setVisibility(GONE);
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishLoadMore() {
        finishRefresh(); // one indicator serves both actions
    }

    private void start(int edge) {
        mBusy = true;
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = edge | Gravity.CENTER_HORIZONTAL;
        mIndicator.setVisibility(VISIBLE);
        mIndicator.requestLayout();
    }

    private int pullDirection(float dy) {
        if (mBusy) {
            return 0;
        }
        if (dy > mTouchSlop && mRefreshListener != null && !mContent.canScrollVertically(-1)) {
            return 1;
        }
        // Loading more starts here only from a pull at the end of the list; the library, by
        // default, also starts it by itself when the list is scrolled to its end.
        if (dy < -mTouchSlop && mEnableLoadMore && mLoadMoreListener != null && !mContent.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
            mPull = pullDirection(ev.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) {
                    mPull = pullDirection(dy);
                }
                if (mPull != 0) {
                    mContent.setTranslationY(mPull > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = Math.abs(mContent.getTranslationY()) >= mTriggerDistance
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mContent.setTranslationY(0);
                if (far && mPull > 0) {
                    autoRefresh();
                } else if (far && mPull < 0) {
                    autoLoadMore();
                }
                mPull = 0;
                break;
        }
        return true;
    }
}
