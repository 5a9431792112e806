/*
 * Text view that marks itself selected in every constructor, so a marquee ellipsize set on it can
 * scroll without the view having focus.
 */
package com.qualerex.paas.Utils.CustomUI;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
        checkEditMode();
        // All three constructors run the same two steps, so views inflated from XML and views
        // built in code behave alike.
        selectForMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkEditMode();
        selectForMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkEditMode();
        selectForMarquee();
    }

    // a selected TextView is what lets the marquee scroll
    private void selectForMarquee() {
        this.setSelected(true);
    }

    private void checkEditMode() {
        if (isInEditMode()) {
            return;
        }
    }

}
