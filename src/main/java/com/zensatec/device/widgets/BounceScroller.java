/*
 * Lets a single child be dragged past an end it can no longer scroll toward. onInterceptTouchEvent
 * and onTouchEvent share startY, dragging and top. A move beyond the touch slop toward an end the
 * child has reached starts the drag, and the later events then come to onTouchEvent. It shifts the
 * child by half the finger's travel and reports each step. On release the child animates back, and
 * a pull that reached the threshold reports STATE_OVER before STATE_NORMAL.
 */
package com.zensatec.device.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child and lets the user pull it past its top or bottom: the child follows the
 * finger at half the distance and bounces back on release. The listener hears the offset and the
 * state; a release beyond the threshold reports STATE_OVER.
 */
public class BounceScroller extends FrameLayout {

    public enum State {
        STATE_NORMAL,
        STATE_PULL,
        STATE_OVER
    }

    /** over: true when the top is pulled down, false when the bottom is pulled up. */
    public interface BounceListener {
        void onOffset(boolean over, int offset);

        void onState(boolean over, State state);
    }

    private final int touchSlop;
    private final int threshold;
    private BounceListener listener;
    private float startY;
    private boolean dragging;
    private boolean top;
    private int offset;

    public BounceScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 64 dp in pixels. At density 2 it is 128 px of child offset, which takes 256 px
        // of finger travel.
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(BounceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY() - startY);
        }
        // Once a drag has started, returning true takes the gesture from the child, so later moves
        // arrive in onTouchEvent.
        return dragging;
    }

    private void startDrag(float dy) {
        View child = getChildAt(0);
        if (dragging || child == null) {
            return;
        }
        // canScrollVertically(-1) returns false when the child is already at its top, so a
        // downward pull beyond the slop grabs it; the else branch does the same for the bottom.
        if (dy > touchSlop && !child.canScrollVertically(-1)) {
            dragging = true;
            top = true;
        } else if (dy < -touchSlop && !child.canScrollVertically(1)) {
            dragging = true;
            top = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY() - startY);
                if (dragging) {
                    // The cast applies before the division. A down at y = 10 and a move to y = 110
                    // give 100 / 2 = 50 px, and the clamp below keeps a top pull from going
                    // negative.
                    int value = (int) (ev.getY() - startY) / 2;
                    offset = top ? Math.max(0, value) : Math.min(0, value);
                    getChildAt(0).setTranslationY(offset);
                    if (listener != null) {
                        listener.onOffset(top, offset);
                        listener.onState(top, State.STATE_PULL);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Only a real ACTION_UP can count as over; a cancelled gesture just springs
                    // back.
                    boolean over = Math.abs(offset) >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    dragging = false;
                    offset = 0;
                    getChildAt(0).animate().translationY(0).start();
                    if (listener != null) {
                        if (over) {
                            listener.onState(top, State.STATE_OVER);
                        }
                        listener.onState(top, State.STATE_NORMAL);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
