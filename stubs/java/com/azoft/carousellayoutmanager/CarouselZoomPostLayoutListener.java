/*
 * Stand-in for the carousel's zoom (com.azoft.carousellayoutmanager, not served): the centred
 * item at full size, the others smaller the farther they are, down to 70 per cent.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = 1 - 0.3f * Math.min(1, Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
