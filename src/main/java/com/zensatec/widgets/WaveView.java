/*
 * Draws a horizontal sine wave and shifts it while an animator runs. start creates a repeating
 * animator that sweeps phase from 0 to 2π every 1500 ms and redraws on each frame. stop cancels
 * and discards that animator, and onDraw traces the curve from the current phase.
 */
package com.zensatec.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sine wave that moves along while started.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WidgetConfig.dp(2));
        paint.setColor(Color.rgb(0x10, 0x80, 0xc0));
    }

    public void start() {
        // A second start while the wave is running is ignored, so one animator at a time drives
        // phase.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets a later start build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            // Two full periods span the width (x * 4π / w), with an amplitude of 0.6 of half the
            // height, sampled every 4 px. For w = 400 the point at x = 100 sits at phase + π.
            // Math.max keeps the divisor at least 1 while the width is still 0.
            path.lineTo(x, mid + mid * 0.6f * (float) Math.sin(phase + x * 4 * Math.PI / Math.max(w, 1)));
        }
        canvas.drawPath(path, paint);
    }
}
