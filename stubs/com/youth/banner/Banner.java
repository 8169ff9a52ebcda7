// Stand-in for com.youth.banner.Banner (1.x API): one page at a time, image through the ImageLoader, title strip, auto-play, click gives the page index.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView mImage;
    private final TextView mTitle;
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mCurrent;
    private OnBannerListener mListener;
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            show((mCurrent + 1) % mImages.size());
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages change only by the timer in this stub; the library's banner is a ViewPager that
        // the user can also swipe, and touching it pauses auto-play.
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.setOnClickListener(v -> {
            if (mListener != null && !mImages.isEmpty()) {
                mListener.onBannerClick(mCurrent);
            }
        });
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(0x66000000);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad / 2, pad, pad / 2);
        mTitle.setSingleLine();
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** This stand-in has a single look (image, title strip ending in a page counter), so the style is not used. */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    /** The page counter always follows the title. */
    public Banner setIndicatorGravity(int type) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Applies the settings; may be called again with new images. */
    public Banner start() {
        removeCallbacks(mTurn);
        if (mImages.isEmpty()) {
            mImage.setImageDrawable(null);
            mTitle.setVisibility(GONE);
            return this;
        }
        show(0);
        if (mAutoPlay && mImages.size() > 1) {
            postDelayed(mTurn, mDelayTime);
        }
        return this;
    }

    private void show(int index) {
        mCurrent = index;
        mImageLoader.displayImage(getContext(), mImages.get(index), mImage);
        // A missing title gives an empty string here; the library throws when the title and image
        // counts differ.
        String title = index < mTitles.size() ? mTitles.get(index) : "";
        mTitle.setText(title + "    " + (index + 1) + "/" + mImages.size());
        mTitle.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    public interface OnBannerListener {
        void onBannerClick(int position);
    }
}
