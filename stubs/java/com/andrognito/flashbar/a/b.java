/*
 * Stand-in for a missing piece of the Flashbar library (not served): an animation built by c or e.
 */
package com.andrognito.flashbar.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

public final class b {

    private final AnimatorSet animatorSet;

    public b(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    /**
     * Starts the animation; onEnd, when given, runs once it has ended.
     */
    public final void a(final Runnable onEnd) {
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

    public final void b() {
        animatorSet.cancel();
    }
}
