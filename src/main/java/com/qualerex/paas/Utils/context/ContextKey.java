/*
 * Immutable pair holding an Android Context and a string key, both fixed at construction.
 */
package com.qualerex.paas.Utils.context;

import android.content.Context;

public class ContextKey {
    public final Context context;
    public final String key;

    public ContextKey(final Context context, final String key) {
        this.context = context;
        this.key = key;
    }
}
