/*
 * Update listener that, on each animation frame, copies the animated float into the view's
 * progress, recomputes the tick flags and posts a redraw.
 */
package cn.bralavia.stepearn.widget.meter_view;

import android.animation.ValueAnimator;

final class MeterViewListener implements ValueAnimator.AnimatorUpdateListener {
    private final MeterView meterView;

    MeterViewListener(MeterView meterView) {
        this.meterView = meterView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        meterView.progress = (Float) valueAnimator.getAnimatedValue();
        meterView.initDegrees();
        meterView.postInvalidate();
    }
}
