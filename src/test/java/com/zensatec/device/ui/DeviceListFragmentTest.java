/*
 * Robolectric tests of the device list on page 0. They cover where the pager goes after start for
 * zero, one and two registered devices, and how rows are striped, counted and selected. They also
 * cover the register and user buttons. The Bluetooth adapter shadow is toggled to check that
 * register depends on it.
 */
package com.zensatec.device.ui;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.zensatec.device.R;
import com.zensatec.device.standin.GobStandIn;
import com.zensatec.device.standin.KetStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    private final PagerRig rig = new PagerRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void withNoDeviceTheListOpensTheRegisterPage() {
        rig.start();
        assertEquals(rig.app.getString(R.string.device_msg_no_device), rig.text(0, R.id.device_count_text));
        // With no device the list stays for at least 400 ms, then moves to the register page by
        // 600 ms and shows the start-to-register toast.
        PagerRig.idleFor(400);
        assertEquals(0, rig.currentIndex());
        PagerRig.idleFor(200);
        assertEquals(2, rig.currentIndex());
        assertEquals(rig.app.getString(R.string.device_msg_start_to_register), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withOneDeviceTheListOpensItsPage() {
        rig.register(new KetStandIn("C4:64:E3:30:00:01", "KET-3001")).start();
        PagerRig.idleFor(600);
        // With one device the pager opens that device's page, here 5. That device also becomes the
        // manager's current device.
        assertEquals(5, rig.currentIndex());
        assertSame(rig.manager().getDevices().get(0), rig.manager().getCurrentDevice());
        assertEquals(rig.app.getString(R.string.device_msg_goto_detail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsAreStripedCountedAndSelectedAlone() {
        rig.register(new GobStandIn("C4:64:E3:20:00:01", "GOB-2001", false),
                new KetStandIn("C4:64:E3:30:00:01", "KET-3001")).start();
        LinearLayout list = (LinearLayout) rig.view(0, R.id.device_list);
        assertEquals(2, list.getChildCount());
        // Rows alternate light grey and white, in the order the devices were registered.
        assertEquals(Color.rgb(240, 240, 240), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.rgb(255, 255, 255), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(String.format(rig.app.getString(R.string.device_msg_device_count), 2), rig.text(0, R.id.device_count_text));
        assertEquals("GOB-2001", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.device_name_text)).getText());

        // Selecting row 0 after row 1 must leave only row 0 selected.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertTrue(list.getChildAt(0).isSelected());
        assertFalse(list.getChildAt(1).isSelected());

        // With two devices the list stays on page 0 instead of opening a device page.
        PagerRig.idleFor(600);
        assertEquals(0, rig.currentIndex());
    }

    @Test
    public void registerButtonNeedsBluetoothAndUserButtonOpensAbout() {
        rig.start();
        View register = rig.view(0, R.id.register_button);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the register tap does not leave the list.
        register.performClick();
        assertEquals(0, rig.currentIndex());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        register.performClick();
        assertEquals(2, rig.currentIndex());

        rig.home.selectPage(0);
        rig.view(0, R.id.user_name_button).performClick();
        assertEquals(1, rig.currentIndex());
    }
}
