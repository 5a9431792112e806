/*
 * Stand-in for a missing piece of the Flashbar library (not served): the base animation builder
 * that c (the bar's slide) and e (the icon's pulse) extend. It keeps the target view, the
 * duration, the interpolator and whether the alpha is animated too.
 */
package com.andrognito.flashbar.a;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public abstract class a {

    protected final Context context;
    private View target;
    private long duration = 300L;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean alpha;

    public a(Context context) {
        this.context = context;
    }

    public a a(long duration) {
        this.duration = duration;
        return this;
    }

    public a a(View targetView) {
        this.target = targetView;
        return this;
    }

    /**
     * Fades the target as well.
     */
    public a g() {
        this.alpha = true;
        return this;
    }

    /**
     * Decelerates towards the end instead of easing both ways.
     */
    public a h() {
        this.interpolator = new DecelerateInterpolator();
        return this;
    }

    public final View c() {
        return target;
    }

    public final long d() {
        return duration;
    }

    public final TimeInterpolator e() {
        return interpolator;
    }

    public final boolean f() {
        return alpha;
    }
}
