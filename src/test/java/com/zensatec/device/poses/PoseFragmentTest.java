/*
 * Robolectric tests of the posture page and its hourly bar chart. The first case records hours on
 * a PoseStandIn, opens its page on index 3 and checks the summary labels. It also checks that the
 * labels update as new records arrive and blank out when the page is left. The second case draws
 * one record on a Canvas subclass that keeps every rectangle passed to drawRect.
 */
package com.zensatec.device.poses;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zensatec.device.R;
import com.zensatec.device.standin.PoseStandIn;
import com.zensatec.device.ui.PagerRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PoseFragmentTest {
    private static final int POSE = 3;
    private final PagerRig rig = new PagerRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void thePageShowsTheDevicesRecordsAndBlanksWhenLeft() {
        PoseStandIn pose = new PoseStandIn("C4:64:E3:40:00:01", "iPOSE-4001");
        // The hour 9 record carries 2100 s of normal time, which shows as 35 min.
        pose.record(9, 1500, 300, 600, 2100);
        rig.register(pose).start();
        PagerRig.idleFor(600);
        assertEquals(POSE, rig.currentIndex());
        assertEquals("iPose-1", rig.text(POSE, R.id.device_model_text));
        assertEquals("0.9.4 ", rig.text(POSE, R.id.device_version_text));
        assertEquals("Monitor", rig.text(POSE, R.id.device_mode_text));
        assertEquals("35 min", rig.text(POSE, R.id.normalLabel));

        // The new hour adds 1200 s, giving 3300 s, which shows as 55 min. The record count becomes
        // 2.
        pose.record(10, 0, 0, 0, 1200);
        PagerRig.idle();
        assertEquals("55 min", rig.text(POSE, R.id.normalLabel));
        assertEquals("2", rig.text(POSE, R.id.device_times_text));

        rig.select(0);
        assertEquals("", rig.text(POSE, R.id.device_model_text));
        // When the page is left, the model text empties and the normal label falls back to "-".
        assertEquals("-", rig.text(POSE, R.id.normalLabel));
    }

    @Test
    public void theChartFitsAllTwentyFourHoursInItsWidth() {
        final List<Rect> bars = new ArrayList<>();
        // Each rect is copied, so later changes to the passed object cannot alter what was
        // recorded.
        Canvas canvas = new Canvas() {
            @Override
            public int getWidth() {
                return 480;
            }

            @Override
            public int getHeight() {
                return 100;
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                bars.add(new Rect(rect));
            }
        };
        PoseRecord late = new PoseRecord();
        late.hour = 23;
        late.effectTime = 3600;
        new PoseChatView(rig.app).drawPose(canvas, late);
        // 480 px over 24 hours gives 20 px per hour, so hour 23 starts at 460 and ends at 479. A
        // full hour of effect time spans the whole 100 px height.
        assertEquals(new Rect(460, 0, 479, 100), bars.get(0));
    }
}
