/*
 * Runs a full image transfer from SuotaManager through a GobManager to a GobStandIn and checks
 * that the device received exactly the same bytes. Each round uses a new address and a new
 * manager. It writes the image into the firmware folder and sets SPI memory and pins. It then
 * starts the steps at UPGRADE_STEP_ENABLED_NOTIFICATION and drains the main looper so every write
 * and reply runs.
 */
package com.zensatec.device.bluetooth;

import android.os.Looper;

import com.zensatec.device.GobApplication;
import com.zensatec.device.fragments.DeviceFragmentTest;
import com.zensatec.device.global.Broadcaster;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.GobStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuotaManagerTest {

    /** Images whose data with the check byte fill one block, end one byte past it, or fill two. */
    @Test
    public void imagesEndingOnAndPastABlockEdgeArriveWhole() throws IOException {
        GobApplication app = (GobApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        // With the check byte, 239 + 1 = 240 fills a block, 240 + 1 = 241 ends one byte past it
        // and 479 + 1 = 480 fills two, so a block is 240 bytes here.
        int[] lengths = {239, 240, 479};
        for (int i = 0; i < lengths.length; i++) {
            // The index keeps each round's address and name distinct.
            GobStandIn gob = new GobStandIn("C4:64:E3:00:00:0" + i, "GOB-000" + i, false);
            GobManager manager = new GobManager(app);
            manager.connect(gob.getDevice());
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            byte[] image = DeviceFragmentTest.image(lengths[i]);
            DeviceFragmentTest.write("f.img", image);
            manager.setFileName("f.img");
            manager.getSuotaConfig().setMemoryType(SuotaManager.MEMORY_TYPE_SPI);
            manager.getSuotaConfig().setMISO_GPIO(5);
            manager.getSuotaConfig().setMOSI_GPIO(6);
            manager.getSuotaConfig().setCS_GPIO(3);
            manager.processStep(Broadcaster.UPGRADE_STEP_ENABLED_NOTIFICATION);
            // A single idle drives the whole transfer, because each step's write and the device's
            // reply are posted to the main looper.
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            assertTrue("length " + lengths[i], manager.isFinished());
            assertArrayEquals("length " + lengths[i], image, gob.getSuota().getImage());
            // Each round's manager is disconnected before the next round connects its own.
            manager.disconnect();
        }
    }
}
