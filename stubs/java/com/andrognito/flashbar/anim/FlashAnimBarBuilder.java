/*
 * Stand-in for a missing piece of the Flashbar library (not served): the builder of the bar's
 * slide, in from its side of the screen or, after exit(), out to it.
 */
package com.andrognito.flashbar.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;

import com.andrognito.flashbar.util.NavigationBarPosition;

import java.util.ArrayList;
import java.util.List;

public final class FlashAnimBarBuilder extends BaseFlashAnimBuilder {

    private NavigationBarPosition side = NavigationBarPosition.TOP;
    private boolean exit;

    public FlashAnimBarBuilder(Context context) {
        super(context);
    }

    public final FlashAnimBarBuilder from(NavigationBarPosition side) {
        this.side = side;
        return this;
    }

    public final FlashAnimBarBuilder exit() {
        this.exit = true;
        return this;
    }

    public final FlashAnim build() {
        if (getView() == null) {
            throw new IllegalArgumentException("Target view can not be null");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean vertical = side == NavigationBarPosition.TOP || side == NavigationBarPosition.BOTTOM;
        float offset = vertical ? metrics.heightPixels : metrics.widthPixels;
        if (side == NavigationBarPosition.TOP || side == NavigationBarPosition.LEFT) {
            offset = -offset;
        }
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(getView(), vertical ? "translationY" : "translationX",
                exit ? 0 : offset, exit ? offset : 0));
        if (getAlpha()) {
            animators.add(ObjectAnimator.ofFloat(getView(), "alpha", exit ? 1 : 0, exit ? 0 : 1));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(getDuration());
        animatorSet.setInterpolator(getInterpolator());
        return new FlashAnim(animatorSet);
    }
}
