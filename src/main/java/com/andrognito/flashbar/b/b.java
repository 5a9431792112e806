package com.andrognito.flashbar.b;

/**
 * Declaration order fixes ordinal(); reordering changes any value derived from it.
 */
public enum b {
    BOTTOM,
    RIGHT,
    LEFT,
    TOP;

    b() {

    }
}
