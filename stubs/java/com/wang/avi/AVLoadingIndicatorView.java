/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi, not served): a spinning arc that show() shows
 * and hide() hides.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
    }

    public void show() {
        setVisibility(VISIBLE);
        // The spin here stops after 100 turns, which take 100 seconds; the library keeps its
        // indicator animating while it is shown.
        animate().rotationBy(360 * 100).setDuration(100 * 1000).setInterpolator(new LinearInterpolator()).start();
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, 0, 270, false, paint);
    }
}
