/*
 * Draws a round capture button and turns each tap into a photo or video callback, chosen by the
 * current style. The setters store a new style or progress and redraw. onDraw paints a grey ring,
 * a green progress arc and a filled centre, white for photo and red for video.
 */
package com.zalrevio.library_medio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round capture button: style 0 takes a photo, style 1 starts or stops a video, whose progress
 * (0..1) is drawn as a ring.
 */
public class TakeButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int takeStyle;
    private float percent;
    private OnTakeButtonClickListener listener;

    public TakeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Only style 0 takes a photo; every other value counts as video.
                if (takeStyle == 0) {
                    listener.onTakePhoto();
                } else {
                    listener.onTakeVideo();
                }
            }
        });
    }

    public void setTakeStyle(int takeStyle) {
        this.takeStyle = takeStyle;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void reset() {
        setPercent(0);
    }

    public void setOnTakeButtonClickListener(OnTakeButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half of the 8 px stroke is taken off so the ring stays inside the view: a 200x160 view
        // gives r = 80 - 4 = 76 around (100, 80).
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.GREEN);
        // Starts at -90 degrees, the top, and sweeps clockwise: percent 0.25 draws a quarter ring
        // and 1 draws a full one.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * percent, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(takeStyle == 0 ? Color.WHITE : Color.RED);
        canvas.drawCircle(cx, cy, r - 12, paint);
    }

    public interface OnTakeButtonClickListener {
        void onTakePhoto();

        void onTakeVideo();
    }
}
