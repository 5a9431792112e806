/*
 * Stand-in for PageIndicatorView's animation types (com.rd, not served).
 */
package com.rd.animation.type;

public enum AnimationType { NONE, WORM }
