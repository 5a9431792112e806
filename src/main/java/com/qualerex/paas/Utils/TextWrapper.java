/*
 * Splits text at single whitespace characters and collects words while they fit a width, returning
 * the prefix that fits and the width left over.
 */
package com.qualerex.paas.Utils;

import android.graphics.Paint;

public class TextWrapper {

    static final Paint measurePaint = new Paint();

    /**
     * With width 100, space 5 and words a, b, c that are 40, 40 and 30 wide, c overruns, so the
     * result is "a b " with leftover -20 + 30 + 5 = 15. Text that fits whole comes back unchanged
     * with Float.MIN_VALUE.
     */
    public static Object[] wrapText(String text, Paint textPaint, float spaceWidth, float maxLineWidth) {
        float remWidth = maxLineWidth;

        String[] tokens = text.split("\\s");
        String line = "";

        for(String token : tokens) {
            float tokenWidth = textPaint.measureText(token);
            remWidth -= tokenWidth;
            if (remWidth <= 0)
                return new Object[] { line, remWidth + tokenWidth + spaceWidth };

            line += token + " ";
            remWidth -= spaceWidth;
        }
        if (textPaint.measureText(text) <= maxLineWidth)
            return new Object[] { text, Float.MIN_VALUE };
        return new Object[] { line, remWidth };
    }
}
