/*
 * Stand-in for the SmileRating widget (com.hsalf.smilerating, not served): five named faces in a
 * row, from the worst to the best; a tap selects one and highlights it.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws its five faces as text characters that turn orange when tapped, and offers no selection
 * listener or rating value; the library draws its faces itself and animates the selection.
 */
public class SmileRating extends LinearLayout {

    private static final String[] FACES = {"\u2639", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\u263A"};
    private final TextView[] smiles = new TextView[FACES.length];

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < smiles.length; i++) {
            final TextView smile = new TextView(context);
            smile.setGravity(Gravity.CENTER);
            smile.setText(FACES[i]);
            smile.setTextColor(Color.GRAY);
            smile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TextView other : smiles)
                        other.setTextColor(other == smile ? Color.rgb(0xF5, 0x7F, 0x17) : Color.GRAY);
                }
            });
            smiles[i] = smile;
            addView(smile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setNameForSmile(int smile, String name) {
        smiles[smile].setText(FACES[smile] + "\n" + name);
    }

    public void setTypeface(Typeface typeface) {
        for (TextView smile : smiles)
            smile.setTypeface(typeface);
    }
}
