/*
 * Robolectric tests of the KET page, driven through PagerRig with one KetStandIn registered.
 * open() waits until the pager has moved to page 5. Knob gestures are built with touch(), which
 * turns a fraction of a turn into screen coordinates. Each case checks what the device receives
 * against what the page labels show.
 */
package com.zensatec.device.ket;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zensatec.device.R;
import com.zensatec.device.standin.KetStandIn;
import com.zensatec.device.ui.PagerRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KetFragmentTest {
    private static final int KET = 5;
    private final PagerRig rig = new PagerRig();
    private KetStandIn ket;

    @After
    public void tearDown() {
        rig.close();
    }

    private void open() {
        ket = new KetStandIn("C4:64:E3:30:00:01", "KET-3001");
        rig.register(ket).start();
        // The KET page needs a longer idle, 1600 ms, before the current index is checked.
        PagerRig.idleFor(1600);
        assertEquals(KET, rig.currentIndex());
    }

    /**
     * value is a fraction of a full turn. The point is placed 100 px from the knob centre,
     * clockwise from the top, because x grows with sine and screen y grows downward. So 0.25 lands
     * to the right of the centre.
     */
    private void touch(KnobView knob, int action, float value) {
        double a = 2 * Math.PI * value;
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                knob.centerX + (float) (100 * Math.sin(a)), knob.centerY - (float) (100 * Math.cos(a)), 0));
    }

    @Test
    public void turningTheKnobSendsTheRoundedTargetAndShowsItMeanwhile() throws Exception {
        open();
        assertEquals("2.5 kW", rig.text(KET, R.id.up_value_label));
        KnobView knob = (KnobView) rig.view(KET, R.id.knobChart);
        touch(knob, MotionEvent.ACTION_DOWN, 0.3456f);
        touch(knob, MotionEvent.ACTION_MOVE, 0.3456f);
        // Moving the knob does not send anything: the device target stays 2500 until the finger
        // lifts.
        assertEquals(2500, ket.targetPower);
        touch(knob, MotionEvent.ACTION_UP, 0.3456f);
        PagerRig.idle();
        // After the lift the device gets 3400, and the label shows that raw number. The active
        // label shows 3.
        assertEquals(3400, ket.targetPower);
        assertEquals("3400", rig.text(KET, R.id.up_value_label));
        assertEquals("3", rig.text(KET, R.id.active_value_label));

        // Once the wait passes, the label returns to the formatted "3.4 kW" form.
        Thread.sleep(2100);
        PagerRig.idleFor(1000);
        assertEquals("3.4 kW", rig.text(KET, R.id.up_value_label));
    }

    @Test
    public void ecoStepsTheReserveTimeByDoublingAndWrapsToOff() {
        open();
        // Each eco tap doubles the reserve time from 3600 s up to 57600 s, and the tap after that
        // wraps to 0, which shows the no-reserve text.
        int[] steps = {3600, 7200, 14400, 28800, 57600, 0};
        for (int step : steps) {
            rig.click(KET, R.id.eco_button);
            assertEquals(step, ket.reserveTime);
        }
        assertEquals(rig.app.getString(R.string.ket_txt_no_reserve), rig.text(KET, R.id.eco_button));
        // 5000 is not a step. The next tap goes to 7200, the next step above it, and leaves the
        // target power untouched.
        ket.reserveTime = 5000;
        ket.report();
        PagerRig.idle();
        rig.click(KET, R.id.eco_button);
        assertEquals(7200, ket.reserveTime);
        assertEquals(2500, ket.targetPower);
        // 7200 s is shown as 2 followed by the unit text.
        assertEquals("2" + rig.app.getString(R.string.ket_txt_unit), rig.text(KET, R.id.eco_button));
    }

    @Test
    public void theDisplayClearsWhenThePageIsLeft() {
        open();
        assertEquals("KET-3001", rig.text(KET, R.id.device_name_text));
        // Leaving the page blanks its labels.
        rig.select(0);
        assertEquals("", rig.text(KET, R.id.device_name_text));
        assertEquals("", rig.text(KET, R.id.up_value_label));
    }
}
