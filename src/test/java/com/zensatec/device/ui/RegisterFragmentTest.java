package com.zensatec.device.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.standin.GobStandIn;
import com.zensatec.device.standin.KetStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import lib.common.ble.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private final PagerRig rig = new PagerRig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void aFoundDeviceIsRegisteredByATapAndStaysAfterARestart() throws Exception {
        new GobStandIn("C4:64:E3:20:00:01", "GOB-2001", false).advertise(-50);
        new KetStandIn("C4:64:E3:30:00:01", "KET-3001").advertise(-70);
        rig.start();
        rig.home.selectPage(2);
        assertTrue(rig.manager().isScanning());
        LinearLayout list = (LinearLayout) rig.view(2, R.id.device_list);
        PagerRig.idleFor(5100);
        assertFalse(rig.manager().isScanning());
        // Besides looper time, the rows need real time to pass before idle() shows them both.
        Thread.sleep(2200);
        PagerRig.idle();
        assertEquals(2, list.getChildCount());
        assertNull(list.getChildAt(0).getBackground());
        // The second row has a light grey background (240, 240, 240) and the first none.
        assertEquals(Color.rgb(240, 240, 240), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        String mac = ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.device_mac_text)).getText().toString();
        list.getChildAt(1).performClick();
        assertTrue(rig.manager().getDevice(mac).registered);
        rig.home.selectPage(0);
        assertEquals(1, ((LinearLayout) rig.view(0, R.id.device_list)).getChildCount());

        // a restart reads the saved config again
        rig.manager().stop();
        // Clearing the application's cached config and the manager singleton makes getInstance
        // build a new manager, which can only know the device from what save wrote.
        ReflectionHelpers.setField(GobApplication.class, rig.app, "config", null);
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        assertTrue(rig.manager().getDevice(mac).registered);
        assertEquals(1, rig.manager().getDevices().size());
    }
}
