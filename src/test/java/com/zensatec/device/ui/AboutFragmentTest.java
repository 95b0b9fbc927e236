package com.zensatec.device.ui;

import com.zensatec.device.R;
import com.zensatec.widgets.WaveView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        WaveView about = (WaveView) rig.view(1, R.id.wave_view);
        WaveView noBle = (WaveView) rig.view(6, R.id.wave_view);
        assertFalse(about.isRunning());

        rig.home.selectPage(1);
        assertTrue(about.isRunning());
        assertFalse(noBle.isRunning());

        rig.home.selectPage(6);
        assertFalse(about.isRunning());
        assertTrue(noBle.isRunning());

        rig.controller.pause();
        assertFalse(noBle.isRunning());
    }
}
