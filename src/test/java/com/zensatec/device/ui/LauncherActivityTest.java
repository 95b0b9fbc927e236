/*
 * Checks under Robolectric that the splash goes full screen and hands the application to
 * DataModule during create(), runs a 1 s icon animation and a 2 s text animation, and ignores
 * Back. It then checks that, once 2.1 s of main-looper time has passed, the splash starts
 * HomeActivity and finishes.
 */
package com.zensatec.device.ui;

import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import lib.common.data.DataModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void splashHidesTheStatusBarAndOpensHomeWhenTheNameHasFadedIn() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).create();
        LauncherActivity splash = controller.get();
        // The flag is tested straight after create(), so it must be set before start or resume.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(RuntimeEnvironment.getApplication(), DataModule.getApplication());

        assertEquals(1000, splash.mIconView.getAnimation().getDuration());
        assertEquals(2000, splash.mTextView.getAnimation().getDuration());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        controller.start().resume().visible();

        // 2100 ms is past the end of the 2000 ms text animation, so the handover to HomeActivity
        // has had time to run.
        PagerRig.idleFor(2100);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
