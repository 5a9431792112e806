package com.andrognito.flashbar.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * builder for getting animators for scaling and transparency
 *
 */
public final class e extends a {

    /**
     * Defaults used by the static a() when mask bits 1 and 2 are set.
     */
    private final float a = 1.0f;

    private final float b = 0.6f;

    private float d;

    private float e;

    private boolean c;


    public e(Context context) {
        super(context);
    }

    /**
     * set start & end scale
     */
    public final e a(float scaleFrom, float scaleTo) {
        this.c = true;
        this.d = scaleFrom;
        this.e = scaleTo;

        return this;
    }

    @Override
    public a a(long duration) {
        return b(duration);
    }

    public e b(long duration) {
        super.a(duration);
        return this;
    }

    @Override
    public a a(View targetView) {
        return b(targetView);
    }

    public e b(View targetView) {
        super.a(targetView);
        return this;
    }

    @Override
    public a g() {
        return i();
    }

    @Override
    public a h() {
        return j();
    }

    public e i() {
        super.g();
        return this;
    }

    public e j() {
        super.h();
        return this;
    }

    /**
     * Mask 3 ignores both zeros, so this is a(1.0f, 0.6f): the scale pulses between full and 60%
     * size.
     */
    public final e k() {
        return a(this, 0.0f, 0.0f, 3, (Object) null);
    }

    public final b l() {
        if (c() == null) {
            throw new IllegalArgumentException("Target view can not be null");
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            Set<Animator> allAnimators = new LinkedHashSet<>();
            // Scale is added only after a(float, float) has run; with neither effect on, the set
            // plays no animators.
            if (this.c) {
                ObjectAnimator scaleAnim = ObjectAnimator.
                        ofPropertyValuesHolder(c(),
                                PropertyValuesHolder.ofFloat("scaleX", this.d, this.e)
                                , PropertyValuesHolder.ofFloat("scaleY", this.d, this.e)
                        );
                // -1 with REVERSE runs from start to end and back again endlessly, until the set
                // is cancelled.
                scaleAnim.setRepeatCount(-1);
                scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
                allAnimators.add(scaleAnim);
            }

            if (this.f()) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(c(), "alpha", 1.0f, 0.6f);
                alphaAnim.setRepeatCount(-1);
                alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
                allAnimators.add(alphaAnim);
            }

            animatorSet.playTogether((Collection) allAnimators);
            // Duration and interpolator on the set apply to every child, so both effects stay in
            // step.
            animatorSet.setDuration(this.d());
            animatorSet.setInterpolator(this.e());
            return new b(animatorSet);
        }
    }

    /*
     * uses the default value for each argument whose bit is set in mask
     */
    public static e a(e builder, float scaleFrom, float scaleTo, int mask, Object unused) {
        // Bit 1 swaps in 1.0 for scaleFrom, bit 2 swaps in 0.6 for scaleTo; mask 2 with 0.8 gives
        // a(0.8, 0.6).
        return builder.a((mask & 1) != 0 ? builder.a : scaleFrom, (mask & 2) != 0 ? builder.b : scaleTo);
    }
}
