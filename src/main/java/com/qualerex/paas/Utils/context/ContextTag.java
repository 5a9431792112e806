/*
 * Immutable holder pairing an Android Context with a string tag and an integer code, all fixed
 * when it is constructed.
 */
package com.qualerex.paas.Utils.context;

import android.content.Context;

public class ContextTag {
    public final Context context;
    public final int code;
    public final String tag;

    public ContextTag(final Context context, final String tag, final int code) {
        this.context = context;
        this.tag = tag;
        this.code = code;
    }
}
