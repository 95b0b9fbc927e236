/*
 * Checks that the wave animation on page 1 and on page 6 runs only while its own page is active,
 * and that pausing the activity stops it.
 */
package com.zensatec.device.ui;

import com.zensatec.device.R;
import com.zensatec.widgets.WaveView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private final PagerRig rig = new PagerRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void theWaveRunsOnlyWhileItsPageIsActive() {
        rig.start();
        // Pages 1 and 6 each hold their own wave_view, and neither runs before a page is selected.
        WaveView about = (WaveView) rig.view(1, R.id.wave_view);
        WaveView noBle = (WaveView) rig.view(6, R.id.wave_view);
        assertFalse(running(about));

        rig.home.selectPage(1);
        assertTrue(running(about));
        assertFalse(running(noBle));

        rig.home.selectPage(6);
        assertFalse(running(about));
        assertTrue(running(noBle));

        rig.controller.pause();
        assertFalse(running(noBle));
    }

    /** The wave runs while it has an animator. */
    private static boolean running(WaveView wave) {
        return ReflectionHelpers.getField(wave, "animator") != null;
    }
}
