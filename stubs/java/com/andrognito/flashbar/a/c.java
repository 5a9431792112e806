/*
 * Stand-in for a missing piece of the Flashbar library (not served): the builder of the bar's
 * slide, in from its side of the screen or, after k(), out to it.
 */
package com.andrognito.flashbar.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public final class c extends a {

    private com.andrognito.flashbar.b.b side = com.andrognito.flashbar.b.b.TOP;
    private boolean exit;

    public c(Context context) {
        super(context);
    }

    public final c a(com.andrognito.flashbar.b.b side) {
        this.side = side;
        return this;
    }

    public final c k() {
        this.exit = true;
        return this;
    }

    public final b l() {
        if (c() == null) {
            throw new IllegalArgumentException("Target view can not be null");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean vertical = side == com.andrognito.flashbar.b.b.TOP || side == com.andrognito.flashbar.b.b.BOTTOM;
        float offset = vertical ? metrics.heightPixels : metrics.widthPixels;
        if (side == com.andrognito.flashbar.b.b.TOP || side == com.andrognito.flashbar.b.b.LEFT) {
            offset = -offset;
        }
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(c(), vertical ? "translationY" : "translationX",
                exit ? 0 : offset, exit ? offset : 0));
        if (f()) {
            animators.add(ObjectAnimator.ofFloat(c(), "alpha", exit ? 1 : 0, exit ? 0 : 1));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(d());
        animatorSet.setInterpolator(e());
        return new b(animatorSet);
    }
}
