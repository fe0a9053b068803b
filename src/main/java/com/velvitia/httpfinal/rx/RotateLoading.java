/*
 * Self-animating view. While running, each onDraw draws a three-quarter arc, advances the start
 * angle by 10 degrees and schedules the next frame, so the arc turns a full circle every 36
 * frames.
 */
package com.velvitia.httpfinal.rx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc, turning between start and stop.
 */
public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // A 4 dp stroke, converted to pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        running = true;
        // Redraws, so a stopped view clears and a started one begins its loop.
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // Inset by a full stroke width, so the stroke and its round caps are not clipped.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Wraps at 360: 350 + 10 gives 0.
        angle = (angle + 10) % 360;
        // The loop ends by itself once running is false, because the early return skips this call.
        postInvalidateOnAnimation();
    }
}
