/*
 * A TextView that can draw its own justified, wrapped text, right-aligned by default, when the
 * text is set through setText(String, true). onDraw splits the text at newlines and asks
 * TextWrapper.wrapText for the part of each line that fits inside the padding. It spreads the
 * leftover width over the gaps between words, then loops back on the same line with the rest until
 * the line is used up or the line limit is reached. An optional bitmap cache keeps the first
 * custom drawing for reuse.
 */
package com.qualerex.paas.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewEx extends AppCompatTextView {

    private Paint paint = new Paint();  // Create a new paint object

    private String[] textLines; // Store contents of TextView, split by line (\n)
    private float spaceWidth = 0; // Width of a space character
    private float xPosition = 0; // Current horizontal position while drawing
    private float yPosition = 0; // Current height while drawing
    private float lineHeight = 0; // Height of text line

    private String currentLine;
    private float availableWidth = 0;
    private Object[] wrapResult;
    private String wrappedLine;
    private float leftoverWidth;
    private float wordSpacing;
    private String[] words;
    private boolean customDraw = false;

    int maxLines = 0;
    private Paint.Align alignment = Paint.Align.RIGHT;

    private Bitmap cachedBitmap = null;
    private boolean drawingCacheEnabled = false;

    public TextViewEx(Context context) {
        super(context);
        // The overridden setPadding adds 10 more, so the effective padding is 20, 0, 20, 20.
        setPadding(10,0,10,10);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(10,0,10,10);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(10,0,10,10);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!customDraw) {
            super.onDraw(canvas);
            return;
        }

        Canvas c = null;
        // With caching on, the first draw renders into a bitmap of the current view size, and
        // later draws copy that bitmap instead of drawing the text.
        if (drawingCacheEnabled) {
            if (cachedBitmap != null) {
                canvas.drawBitmap(cachedBitmap, 0, 0, paint);
                return;
            }

            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            c = new Canvas(cachedBitmap);
        } else {
            c = canvas;
        }

        paint.setColor(this.getCurrentTextColor());
        paint.setTypeface(this.getTypeface());
        paint.setTextSize(this.getTextSize());
        paint.setTextAlign(this.alignment);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        availableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();

        int maxNumOfLines = Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            maxNumOfLines = this.getMaxLines();

        // The lookarounds split around each newline and keep it as its own element, so "ab\ncd"
        // gives "ab", "\n" and "cd".
        textLines = this.getText().toString().split("((?<=\n)|(?=\n))");
        lineHeight = this.getLineHeight() - 0.5f;
        // drawText takes a baseline, so the first line starts one line height down.
        yPosition = lineHeight;
        spaceWidth = paint.measureText(" ");

        int numOfLines = 1;
        for (int lineIndex = 0; lineIndex < textLines.length && numOfLines <= maxNumOfLines; lineIndex++)
        {
            currentLine = textLines[lineIndex]; // Store the string from textLines in currentLine
            xPosition = 0.0f;

            if (currentLine.length() == 0) continue;

            if (currentLine.equals("\n")) {
                yPosition += lineHeight;
                continue;
            }

            currentLine = currentLine.trim();
            if (currentLine.length() == 0)
                continue;

            wrapResult = TextWrapper.wrapText(currentLine, paint, spaceWidth, availableWidth);
            wrappedLine = (String)wrapResult[0];
            leftoverWidth = (float)wrapResult[1];

            words = wrappedLine.split(" ");
            // Float.MIN_VALUE marks a line that fitted whole; such a line gets no extra spacing,
            // so final lines are not stretched. Otherwise 30 leftover pixels across four words add
            // 10 to each of the three gaps.
            wordSpacing = leftoverWidth == Float.MIN_VALUE ? 0 : leftoverWidth / (words.length - 1);

            for(int i = 0; i < words.length; i++) {
                String word = words[i];
                // On the last allowed line the final word is replaced by an ellipsis, drawn where
                // that word would have started.
                if (numOfLines == maxNumOfLines && i == words.length - 1) {
                    c.drawText("...", xPosition, yPosition, paint);
                } else {
                    if (i == 0) {
                        // Right alignment anchors the first word at the right padding edge, and
                        // any other alignment anchors it at the left padding; with
                        // Paint.Align.RIGHT the x given to drawText is the word's right end.
                        if (alignment == Paint.Align.RIGHT) {
                            c.drawText(word, this.getWidth() - this.getPaddingRight(), yPosition, paint);
                            xPosition += this.getWidth() - this.getPaddingRight();
                        } else {
                            c.drawText(word, this.getPaddingLeft(), yPosition, paint);
                            xPosition += this.getPaddingLeft();
                        }
                    } else {
                        c.drawText(word, xPosition, yPosition, paint);
                    }
                }
                // Right alignment walks leftward from the anchor. Each step is the word width plus
                // a space plus the extra justification spacing.
                xPosition = alignment == Paint.Align.RIGHT ? xPosition - (paint.measureText(word) + spaceWidth + wordSpacing) :
                        xPosition + (paint.measureText(word) + spaceWidth + wordSpacing); // Move relative position
            }

            numOfLines++;
            if (textLines[lineIndex].length() > 0) {
                // The drawn part is cut off the trimmed line and the index stepped back, so the
                // remainder wraps again on the next line; an empty remainder is skipped by the
                // length check above.
                textLines[lineIndex] = currentLine.substring(wrappedLine.length());
                yPosition += textLines[lineIndex].length() > 0 ? lineHeight : 0; // Not last line, so break line
                lineIndex--;
            }
        }

        if (drawingCacheEnabled)
            canvas.drawBitmap(cachedBitmap, 0, 0, paint);
    }

    /**
     * Only sets the flag that onDraw reads; the superclass drawing cache is not touched.
     */
    @Override
    public void setDrawingCacheEnabled(boolean value) {
        drawingCacheEnabled = value;
    }

    /**
     * Adds 10 to left, right and bottom on every call, including calls made by other code.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left + 10, top, right + 10, bottom + 10);
    }

    public void setText(String text, boolean useCustomDraw) {
        customDraw = useCustomDraw;
        super.setText(text);
    }

    public void setTextAlign(Paint.Align align) {
        alignment = align;
    }
}
