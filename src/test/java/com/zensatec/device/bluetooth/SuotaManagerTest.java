package com.zensatec.device.bluetooth;

import android.os.Looper;

import com.zensatec.device.GobApplication;
import com.zensatec.device.global.Broadcaster;
import com.zensatec.device.global.File;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.GobStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuotaManagerTest {

    /** Images whose data with the check byte end exactly on a block, one byte past it, or mid-chunk. */
    @Test
    public void imagesEndingOnAndPastABlockEdgeArriveWhole() throws IOException {
        GobApplication app = (GobApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        int[] lengths = {239, 240, 479, 64, 1000};
        for (int i = 0; i < lengths.length; i++) {
            GobStandIn gob = new GobStandIn("C4:64:E3:00:00:0" + i, "GOB-000" + i, false);
            GobManager manager = new GobManager(app);
            manager.connect(gob.getDevice());
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            byte[] image = new byte[lengths[i]];
            new Random(i).nextBytes(image);
            image[0] = 0x70;
            image[1] = 0x51;
            File.getFirmwareDirectory().mkdirs();
            FileOutputStream out = new FileOutputStream(new java.io.File(File.getFirmwareDirectory(), "f.img"));
            out.write(image);
            out.close();
            manager.setFileName("f.img");
            manager.getSuotaConfig().setMemoryType(SuotaManager.MEMORY_TYPE_SPI);
            manager.getSuotaConfig().setMISO_GPIO(5);
            manager.getSuotaConfig().setMOSI_GPIO(6);
            manager.getSuotaConfig().setCS_GPIO(3);
            manager.processStep(Broadcaster.UPGRADE_STEP_ENABLED_NOTIFICATION);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            assertTrue("length " + lengths[i], manager.isFinished());
            assertArrayEquals("length " + lengths[i], image, gob.getSuota().getImage());
            manager.disconnect();
        }
    }
}
