/*
 * Unit tests of KnobView touch handling and redraw. A touch changes value only while the knob is
 * active. Pressing reports onValueChanged, and lifting reports onTargetChanged. Setting the
 * timeout value must invalidate the view.
 */
package com.zensatec.device.ket;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KnobViewTest {

    @Test
    public void touchSetsTheValueOnlyWhileActiveAndLiftingMakesItTheTarget() {
        KnobView knob = new KnobView(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        knob.setValueChangedListener(new KnobView.ValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                heard.add("value " + value);
            }

            @Override
            public void onTargetChanged(float value) {
                heard.add("target " + value);
            }
        });
        long t = SystemClock.uptimeMillis();
        // Before setActive(true) the press is ignored and value stays 0.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        assertEquals(0f, knob.value, 0);
        knob.setActive(true);
        // The point (10, 0) reads as a quarter turn and (0, 10) as a half turn. The heard list
        // shows that the press produced only a value event and the lift only a target event.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals(0.5f, knob.value, 1e-6);
        assertEquals("[value 0.25, target 0.5]", heard.toString());
    }

    @Test
    public void aNewRemainingTimeRedrawsTheTimeoutArc() {
        KnobView knob = new KnobView(RuntimeEnvironment.getApplication());
        // Clearing the flag first means the assertion sees only the invalidation caused by
        // setTimeoutValue.
        Shadows.shadowOf(knob).clearWasInvalidated();
        knob.setTimeoutValue(0.5f);
        assertTrue(Shadows.shadowOf(knob).wasInvalidated());
    }
}
