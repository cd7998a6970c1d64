/*
 * Shows a red dot that fades in and out while recording, and hides it again when stopped.
 */
package com.zalrevio.library_medio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Red recording mark that blinks while a video is being recorded.
 */
public class TakeIndicator extends View {

    public TakeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        // INVISIBLE rather than GONE, so the dot keeps its place in the layout before play.
        setVisibility(INVISIBLE);
    }

    public void play() {
        setVisibility(VISIBLE);
        Animation blink = new AlphaAnimation(1, 0);
        blink.setDuration(500);
        // Fades from 1 to 0 over 500 ms and back again with no end, so each blink lasts a second
        // until stop clears it.
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }

    public void stop() {
        clearAnimation();
        setVisibility(INVISIBLE);
    }
}
