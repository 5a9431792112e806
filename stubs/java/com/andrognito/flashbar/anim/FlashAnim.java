/*
 * Stand-in for a missing piece of the Flashbar library (not served): an animation built by
 * FlashAnimBarBuilder or FlashAnimIconBuilder.
 */
package com.andrognito.flashbar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

public final class FlashAnim {

    private final AnimatorSet animatorSet;

    public FlashAnim(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    /**
     * Starts the animation; onEnd, when given, runs once it has ended.
     */
    public final void start(final Runnable onEnd) {
        if (onEnd != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        animatorSet.start();
    }

    public final void cancel() {
        animatorSet.cancel();
    }
}
