/*
 * Stand-in for the carousel's snapping (com.azoft.carousellayoutmanager, not served): once a
 * scroll settles, the item nearest the centre is scrolled to the centre.
 */
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE)
            return;
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        int nearest = 0;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            int offset = layoutManager.offsetFromCenter(layoutManager.getChildAt(i));
            if (i == 0 || Math.abs(offset) < Math.abs(nearest))
                nearest = offset;
        }
        if (nearest != 0) {
            if (layoutManager.getOrientation() == CarouselLayoutManager.HORIZONTAL)
                recyclerView.smoothScrollBy(nearest, 0);
            else
                recyclerView.smoothScrollBy(0, nearest);
        }
    }
}
