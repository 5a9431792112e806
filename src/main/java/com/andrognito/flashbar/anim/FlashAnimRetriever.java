/*
 * Hands out animation builders for a flashbar and for its icon, all on the one context stored at
 * construction, so callers never pass a context per call.
 */
package com.andrognito.flashbar.anim;

import android.content.Context;

public final class FlashAnimRetriever {

    private final Context context;

    public FlashAnimRetriever(Context context) {
        super();
        this.context = context;
    }

    /**
     * Each call builds a fresh builder on the stored context.
     */
    public final FlashAnimBarBuilder animateBar() {
        return new FlashAnimBarBuilder(this.context);
    }

    /**
     * Same as animateBar: nothing chained on an earlier icon builder reaches this one.
     */
    public final FlashAnimIconBuilder animateIcon() {
        return new FlashAnimIconBuilder(this.context);
    }
}
