/*
 * Four constants naming screen edges: bottom, right, left and top.
 */
package com.andrognito.flashbar.util;

public enum NavigationBarPosition {
    BOTTOM,
    RIGHT,
    LEFT,
    TOP;

    NavigationBarPosition() {

    }
}
