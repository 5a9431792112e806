/*
 * Stand-in for the Flashbar library (com.andrognito.flashbar, not served): only the members the
 * app calls, under the names it calls them. A bar is a row of icon, title and message, and action
 * laid over the activity's content at the top or the bottom; it slides in and out through
 * FlashAnimRetriever and FlashAnimBarBuilder, its icon pulses through FlashAnimIconBuilder, and
 * it goes by itself once its duration has passed.
 * The Builder's argument-free switches:
 *   ao()  the icon pulses while the bar shows
 *   ap()  the bar casts a shadow
 *   aq()  a tap on the bar dismisses it
 *   ar()  an overlay dims the screen behind the bar
 */
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andrognito.flashbar.anim.FlashAnim;
import com.andrognito.flashbar.anim.FlashAnimBarBuilder;
import com.andrognito.flashbar.anim.FlashAnimRetriever;
import com.andrognito.flashbar.util.NavigationBarPosition;

public class Flashbar {

    public enum Gravity { TOP, BOTTOM }

    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final Builder builder;
    private LinearLayout bar;
    private View overlay;
    private FlashAnim pulse;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (bar != null) {
            return;
        }
        final Activity activity = builder.activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (builder.overlay) {
            overlay = new View(activity);
            overlay.setBackgroundColor(0x88000000);
            content.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        }
        bar = new LinearLayout(activity);
        bar.setPadding(32, 32, 32, 32);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(color(builder.backgroundColorRes, Color.DKGRAY));
        if (builder.shadow) {
            bar.setElevation(16);
        }
        ImageView icon = null;
        if (builder.iconRes != 0) {
            icon = new ImageView(activity);
            icon.setImageResource(builder.iconRes);
            icon.setScaleType(builder.iconScaleType);
            icon.setScaleX(builder.iconScale);
            icon.setScaleY(builder.iconScale);
            if (builder.iconColorRes != 0) {
                icon.setColorFilter(color(builder.iconColorRes, Color.WHITE));
            }
            bar.addView(icon, new LinearLayout.LayoutParams(96, 96));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(24, 0, 24, 0);
        if (builder.title != null) {
            texts.addView(text(builder.title, builder.titleTypeface, Color.WHITE, 16));
        }
        if (builder.message != null) {
            texts.addView(text(builder.message, builder.messageTypeface,
                    color(builder.messageColorRes, Color.WHITE), builder.messageSize));
        }
        bar.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        if (builder.actionText != null) {
            TextView action = text(builder.actionText, builder.actionTypeface,
                    color(builder.actionColorRes, Color.WHITE), 14);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.actionListener != null) {
                        builder.actionListener.onActionTapped(Flashbar.this);
                    }
                }
            });
            bar.addView(action);
        }
        if (builder.tapDismiss) {
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        content.addView(bar, new FrameLayout.LayoutParams(-1, -2, builder.gravity == Gravity.TOP
                ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM));
        slide(bar).build().start(null);
        if (builder.pulse && icon != null) {
            pulse = new FlashAnimRetriever(activity).animateIcon().withView(icon).pulse().build();
            pulse.start(null);
        }
        if (builder.duration > 0) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.duration);
        }
    }

    public void dismiss() {
        if (bar == null) {
            return;
        }
        if (pulse != null) {
            pulse.cancel();
        }
        final View leaving = bar;
        final View leavingOverlay = overlay;
        bar = null;
        overlay = null;
        slide(leaving).exit().build().start(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) leaving.getParent()).removeView(leaving);
                if (leavingOverlay != null) {
                    ((ViewGroup) leavingOverlay.getParent()).removeView(leavingOverlay);
                }
            }
        });
    }

    private FlashAnimBarBuilder slide(View target) {
        FlashAnimBarBuilder anim = new FlashAnimRetriever(builder.activity).animateBar()
                .from(builder.gravity == Gravity.TOP ? NavigationBarPosition.TOP : NavigationBarPosition.BOTTOM);
        anim.withView(target);
        anim.duration(400L);
        return anim;
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : builder.activity.getResources().getColor(colorRes);
    }

    private TextView text(String value, Typeface typeface, int color, float size) {
        TextView view = new TextView(builder.activity);
        view.setText(value);
        view.setTypeface(typeface);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return view;
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private String title, message, actionText;
        private Typeface titleTypeface, messageTypeface, actionTypeface;
        private int backgroundColorRes, messageColorRes, actionColorRes, iconRes, iconColorRes;
        private float messageSize = 14, iconScale = 1;
        private ImageView.ScaleType iconScaleType = ImageView.ScaleType.CENTER_INSIDE;
        private long duration;
        private boolean pulse, shadow, tapDismiss, overlay;
        private OnActionTapListener actionListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) { this.gravity = gravity; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder titleTypeface(Typeface titleTypeface) { this.titleTypeface = titleTypeface; return this; }

        public Builder backgroundColorRes(int backgroundColorRes) { this.backgroundColorRes = backgroundColorRes; return this; }

        public Builder duration(long duration) { this.duration = duration; return this; }

        public Builder showIcon(float iconScale, ImageView.ScaleType scaleType) {
            this.iconScale = iconScale;
            this.iconScaleType = scaleType;
            return this;
        }

        public Builder primaryActionTapListener(OnActionTapListener listener) { this.actionListener = listener; return this; }

        public Builder message(String message) { this.message = message; return this; }

        public Builder messageTypeface(Typeface messageTypeface) { this.messageTypeface = messageTypeface; return this; }

        public Builder messageColorRes(int messageColorRes) { this.messageColorRes = messageColorRes; return this; }

        public Builder messageSizeInSp(float messageSizeSp) { this.messageSize = messageSizeSp; return this; }

        public Builder primaryActionText(String actionText) { this.actionText = actionText; return this; }

        public Builder primaryActionTextColorRes(int actionColorRes) { this.actionColorRes = actionColorRes; return this; }

        public Builder primaryActionTextTypeface(Typeface actionTypeface) { this.actionTypeface = actionTypeface; return this; }

        public Builder icon(int iconRes) { this.iconRes = iconRes; return this; }

        public Builder iconColorFilterRes(int iconColorRes) { this.iconColorRes = iconColorRes; return this; }

        public Builder ao() { this.pulse = true; return this; }

        public Builder ap() { this.shadow = true; return this; }

        public Builder aq() { this.tapDismiss = true; return this; }

        public Builder ar() { this.overlay = true; return this; }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
