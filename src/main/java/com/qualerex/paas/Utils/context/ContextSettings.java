/*
 * Mutable holder that groups a Context with an integer code, a value, a label and an enabled flag.
 */
package com.qualerex.paas.Utils.context;

import android.content.Context;

public class ContextSettings {
    public Context context;
    public int code;
    public String value;
    public String label;
    public boolean enabled;
}
