package com.andrognito.flashbar.a;

import android.content.Context;

public final class f {

    private final Context a;

    public f(Context context) {
        super();
        this.a = context;
    }

    /**
     * Each call builds a fresh builder on the stored context.
     */
    public final c a() {
        return new c(this.a);
    }

    public final e b() {
        return new e(this.a);
    }
}
