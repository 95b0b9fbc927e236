package com.zensatec.device.poses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Draws one column per hour over a light grid. The canvas width is split into 24 columns, one per
 * hour, and each column is filled upward as a fraction of the full height.
 */
public class PoseChatView extends View {

    static int backgroundColor = Color.rgb(250, 250, 250);
    static int gridColor = Color.rgb(218, 218, 218);
    static int primaryColor = Color.rgb(64, 128, 214);
    static int alertColor = Color.rgb(240, 48, 16);
    static int normalColor = Color.rgb(0, 128, 0);
    static int sportColor = Color.rgb(0, 192, 0);

    private ReentrantLock dataLock = new ReentrantLock();
    private List<PoseRecord> poses = new ArrayList<>();

    public PoseChatView(Context context) {
        super(context);
        init();
    }

    public PoseChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init(){
    }

    // Fills column "index" from the bottom up to the given fraction of the height.
    void drawBar(Canvas canvas, int color, int index, float value) {
        // For a 480 px canvas this gives 24 columns, each 480 / 24 = 20 px wide, so all 24 hours
        // fit in the width.
        final int totalCount = 24;
        final int barWidth = canvas.getWidth() / totalCount;
        // value is a fraction of the height. For example, 0.5 fills the lower half of the column.
        final int barHeight = (int) (canvas.getHeight() * value);
        final int left = index * barWidth;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(1);
        // The right edge stops one pixel short, which leaves a gap between neighbouring columns.
        Rect rect = new Rect(left, canvas.getHeight() - barHeight, left + barWidth - 1, canvas.getHeight());
        canvas.drawRect(rect, paint);
    }

    // Times are scaled against 3600, one hour in seconds.
    void drawPose(Canvas canvas, PoseRecord pose) {
        // All four bars share one column. Each later bar is no taller than the sum before it, so
        // normal ends up at the bottom, then sport, then violate, and effect shows above them only
        // where it is larger.
        drawBar(canvas, primaryColor, pose.hour, (float) pose.effectTime / 3600);
        drawBar(canvas, alertColor, pose.hour, (float) (pose.violateTime + pose.sportTime + pose.normalTime) / 3600);
        drawBar(canvas, sportColor, pose.hour, (float) (pose.sportTime + pose.normalTime) / 3600);
        drawBar(canvas, normalColor, pose.hour, (float) pose.normalTime / 3600);
    }

    public void setPoses(List<PoseRecord> value) {
        // The list is swapped while holding the lock, so onDraw never walks a half-filled list.
        // postInvalidate lets this run off the UI thread.
        dataLock.lock();
        poses.clear();
        poses.addAll(value);
        dataLock.unlock();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        int count = 24;
        // The grid starts at column 1, so column 0 keeps the background colour.
        for (int i = 1; i < count; i++) {
            drawBar(canvas, gridColor, i, 1.0f);
        }
        dataLock.lock();
        for (PoseRecord pose : poses) {
            drawPose(canvas, pose);
        }
        dataLock.unlock();
    }
}
