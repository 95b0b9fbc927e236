package com.zensatec.device.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Four signal bars filled by the received signal strength; grey when there is no reading, blue
 * for a registered device and green for another.
 */
public class SignalBarView extends View {

    private static final int BARS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean noSignal = true;
    private boolean registered;
    private int level;

    public SignalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean noSignal, boolean registered) {
        this.noSignal = noSignal;
        this.registered = registered;
        invalidate();
    }

    /** -100 dB or less gives no bar, -55 dB or more all four. */
    public void setRssi(int rssi) {
        level = Math.max(0, Math.min(BARS, (rssi + 100) * BARS / 45));
        setContentDescription(noSignal ? "" : level + "/" + BARS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            boolean filled = !noSignal && i < level;
            paint.setColor(filled ? (registered ? Color.rgb(0x1e, 0x6f, 0xd9) : Color.rgb(0x2e, 0x9d, 0x3a)) : Color.LTGRAY);
            float top = getHeight() * (BARS - 1 - i) / (float) BARS;
            canvas.drawRect(i * 2 * width, top, i * 2 * width + width, getHeight(), paint);
        }
    }
}
