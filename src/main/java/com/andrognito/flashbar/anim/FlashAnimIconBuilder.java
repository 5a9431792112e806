package com.andrognito.flashbar.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * builder for getting animators for scaling and transparency
 *
 */
public final class FlashAnimIconBuilder extends BaseFlashAnimBuilder {

    /**
     * Defaults used by the static pulseWithDefaults() when mask bits 1 and 2 are set.
     */
    private final float DEFAULT_PULSE_START = 1.0f;

    private final float DEFAULT_PULSE_END = 0.6f;

    private float pulseStart;

    private float pulseEnd;

    private boolean pulse;


    public FlashAnimIconBuilder(Context context) {
        super(context);
    }

    /**
     * set start & end scale
     */
    public final FlashAnimIconBuilder pulse(float scaleFrom, float scaleTo) {
        this.pulse = true;
        this.pulseStart = scaleFrom;
        this.pulseEnd = scaleTo;

        return this;
    }

    @Override
    public FlashAnimIconBuilder duration(long duration) {
        super.duration(duration);
        return this;
    }

    @Override
    public FlashAnimIconBuilder withView(View targetView) {
        super.withView(targetView);
        return this;
    }

    @Override
    public FlashAnimIconBuilder alpha() {
        super.alpha();
        return this;
    }

    @Override
    public FlashAnimIconBuilder decelerate() {
        super.decelerate();
        return this;
    }

    /**
     * Mask 3 ignores both zeros, so this is pulse(1.0f, 0.6f): the scale pulses between full and
     * 60% size.
     */
    public final FlashAnimIconBuilder pulse() {
        return pulseWithDefaults(this, 0.0f, 0.0f, 3, null);
    }

    public final FlashAnim build() {
        if (getView() == null) {
            throw new IllegalArgumentException("Target view can not be null");
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            Set<Animator> allAnimators = new LinkedHashSet<>();
            // Scale is added only after pulse(float, float) has run; with neither effect on, the set
            // plays no animators.
            if (this.pulse) {
                ObjectAnimator scaleAnim = ObjectAnimator.
                        ofPropertyValuesHolder(getView(),
                                PropertyValuesHolder.ofFloat("scaleX", this.pulseStart, this.pulseEnd)
                                , PropertyValuesHolder.ofFloat("scaleY", this.pulseStart, this.pulseEnd)
                        );
                // INFINITE with REVERSE runs from start to end and back again endlessly, until the
                // set is cancelled.
                scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
                scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
                allAnimators.add(scaleAnim);
            }

            if (this.getAlpha()) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.6f);
                alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
                allAnimators.add(alphaAnim);
            }

            animatorSet.playTogether(allAnimators);
            // Duration and interpolator on the set apply to every child, so both effects stay in
            // step.
            animatorSet.setDuration(this.getDuration());
            animatorSet.setInterpolator(this.getInterpolator());
            return new FlashAnim(animatorSet);
        }
    }

    /*
     * uses the default value for each argument whose bit is set in mask
     */
    public static FlashAnimIconBuilder pulseWithDefaults(FlashAnimIconBuilder builder, float scaleFrom, float scaleTo, int mask, Object unused) {
        // Bit 1 swaps in 1.0 for scaleFrom, bit 2 swaps in 0.6 for scaleTo; mask 2 with 0.8 gives
        // pulse(0.8, 0.6).
        return builder.pulse((mask & 1) != 0 ? builder.DEFAULT_PULSE_START : scaleFrom, (mask & 2) != 0 ? builder.DEFAULT_PULSE_END : scaleTo);
    }
}
