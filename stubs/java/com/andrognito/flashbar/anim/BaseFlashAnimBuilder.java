/*
 * Stand-in for a missing piece of the Flashbar library (not served): the base animation builder
 * that FlashAnimBarBuilder (the bar's slide) and FlashAnimIconBuilder (the icon's pulse) extend. It keeps the target view, the
 * duration, the interpolator and whether the alpha is animated too.
 */
package com.andrognito.flashbar.anim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public abstract class BaseFlashAnimBuilder {

    protected final Context context;
    private View target;
    private long duration = 300L;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean alpha;

    public BaseFlashAnimBuilder(Context context) {
        this.context = context;
    }

    public BaseFlashAnimBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseFlashAnimBuilder withView(View targetView) {
        this.target = targetView;
        return this;
    }

    /**
     * Fades the target as well.
     */
    public BaseFlashAnimBuilder alpha() {
        this.alpha = true;
        return this;
    }

    /**
     * Decelerates towards the end instead of easing both ways.
     */
    public BaseFlashAnimBuilder decelerate() {
        this.interpolator = new DecelerateInterpolator();
        return this;
    }

    public final View getView() {
        return target;
    }

    public final long getDuration() {
        return duration;
    }

    public final TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public final boolean getAlpha() {
        return alpha;
    }
}
