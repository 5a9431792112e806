/*
 * Stand-in for BubbleSeekBar (com.xw.repo, not served): a 0-100 seek bar whose listener c hears
 * a(bar, progress, progressFloat, fromUser) on every change, then a(bar, progress, progressFloat)
 * and b(bar, progress, progressFloat, true) when the finger lifts.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface c {
        void a(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void a(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void b(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setOnProgressChangedListener(final c listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.a(BubbleSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.a(BubbleSeekBar.this, getProgress(), getProgress());
                listener.b(BubbleSeekBar.this, getProgress(), getProgress(), true);
            }
        });
    }
}
