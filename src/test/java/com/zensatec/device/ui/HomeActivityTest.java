/*
 * Activity-level Robolectric tests of HomeActivity through PagerRig. They cover which of the seven
 * pages is active, back-button handling, cleanup on close, and the Bluetooth checks done on resume
 * before devices connect. The resume checks run in order: adapter enabled, then permissions, then
 * hardware support. A failing check shows a toast and leaves the device without a controller.
 */
package com.zensatec.device.ui;

import android.bluetooth.BluetoothAdapter;

import com.zensatec.device.R;
import com.zensatec.device.common.BaseFragment;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.GobStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final PagerRig rig = new PagerRig();

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * An index of -1 asserts that no page is active.
     */
    private void assertOnlyActive(int index) {
        for (int i = 0; i < 7; i++) {
            assertEquals("page " + i, i == index, ((BaseFragment) rig.page(i)).isActive());
        }
    }

    @Test
    public void selectingAPageMakesExactlyItActiveAndPauseNone() {
        rig.start();
        rig.home.selectPage(5);
        assertEquals(5, rig.currentIndex());
        assertOnlyActive(5);

        // Pause deactivates every page, and resume reactivates the page that was current.
        rig.controller.pause();
        assertOnlyActive(-1);
        rig.controller.resume();
        assertOnlyActive(5);

        rig.home.onLeftClick(null);
        assertEquals(0, rig.currentIndex());
        assertOnlyActive(0);
    }

    @Test
    public void closingTheAppStopsTheRegisterTimerTheListListenerAndAPendingHint() {
        rig.start();
        rig.select(0);
        // The register page timer and the list page are captured before close, so they can be
        // checked after the activity is gone.
        Timer timer = ReflectionHelpers.getField(rig.page(2), "timer");
        DeviceListFragment list = rig.page(0);
        rig.close();
        rig.controller = null;
        // The 600 ms idle lets any delayed hint that was still queued run after close.
        PagerRig.idleFor(600);
        assertFalse(((List<?>) ReflectionHelpers.getField(rig.manager(), "listeners")).contains(list));
        // java.util.Timer throws IllegalStateException from schedule once it has been cancelled,
        // so this shows that close cancelled the timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void backReturnsToTheListThenTheSecondBackLeaves() {
        rig.start();
        rig.home.selectPage(2);
        // The first back from a page returns to the list without moving the task to back. Only a
        // back on the list leaves.
        rig.home.onBackPressed();
        assertEquals(0, rig.currentIndex());
        assertFalse(Shadows.shadowOf(rig.home).isTaskMovedToBack());
        rig.home.onBackPressed();
        assertTrue(Shadows.shadowOf(rig.home).isTaskMovedToBack());
    }

    @Test
    public void bluetoothCheckStartsTheDevicesOnlyWhenAllIsWell() {
        GobStandIn gob = new GobStandIn("C4:64:E3:20:00:01", "GOB-2001", false);
        rig.register(gob).start();
        assertTrue(gob.isConnected());

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        rig.controller.pause().resume();
        PagerRig.idle();
        // With the adapter disabled, resume shows the not-enabled toast and the device gets no
        // controller.
        assertEquals(rig.app.getString(R.string.gob_msg_ble_is_not_enabled), ShadowToast.getTextOfLatestToast());
        assertNull(rig.manager().getDevices().get(0).getController());

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(rig.app).denyPermissions(Helper.getBluetoothPermissions());
        rig.controller.pause().resume();
        assertEquals(rig.app.getString(R.string.gob_msg_no_ble_permission), ShadowToast.getTextOfLatestToast());
        // With permissions denied, resume requests exactly the Bluetooth permission set and still
        // attaches no controller.
        assertArrayEquals(Helper.getBluetoothPermissions(), Shadows.shadowOf(rig.home).getLastRequestedPermission().requestedPermissions);
        assertNull(rig.manager().getDevices().get(0).getController());

        Shadows.shadowOf(rig.app).grantPermissions(Helper.getBluetoothPermissions());
        rig.controller.pause().resume();
        PagerRig.idle();
        assertTrue(gob.isConnected());

        // With no Bluetooth hardware reported, resume shows the no-device toast and the device
        // stays without a controller.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        rig.controller.pause().resume();
        assertEquals(rig.app.getString(R.string.gob_msg_no_ble_device), ShadowToast.getTextOfLatestToast());
        assertNull(rig.manager().getDevices().get(0).getController());
    }
}
