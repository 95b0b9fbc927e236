/*
 * Checks GobManager against a GobStandIn peripheral under Robolectric. Each test grants the
 * Bluetooth permissions, connects a manager and drains the main looper so queued GATT callbacks
 * run before any assertion. Results are read either from the last bytes written through the
 * shadowed BluetoothGatt or from the fields GobStandIn keeps. The tests cover the control frame
 * layout, setters that wait for a setting packet, and a peripheral that lacks the GOB
 * characteristic.
 */
package com.zensatec.device.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.zensatec.device.GobApplication;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.GobStandIn;
import com.zensatec.device.standin.StandInPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GobManagerTest {

    private GobStandIn gob;
    private GobManager manager;

    /**
     * Sets gob and manager for the test; the final idle lets the callbacks that connect posts to
     * the main looper finish before any command is sent.
     */
    private void connect() {
        GobApplication app = (GobApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        gob = new GobStandIn("C4:64:E3:0A:0B:0C", "GOB-0001", false);
        manager = new GobManager(app);
        manager.connect(gob.getDevice());
        idle();
    }

    /**
     * Runs the tasks now due on the paused main looper; without it, posted callbacks stay pending
     * and checks see the state from before them.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow keeps only the latest write, so comparing two results shows whether a different
     * frame was written between them.
     */
    private byte[] written() {
        return ((ShadowBluetoothGatt) Shadow.extract(manager.getGatt())).getLatestWrittenBytes();
    }

    @Test
    public void theControlFrameCarriesAddressBytesFiveThreeAndOneAndTheLowParamByte() {
        connect();
        manager.control(0x11, 0x1ff);
        // For address C4:64:E3:0A:0B:0C, byte five is 0x0c, byte three is 0x0a and byte one is
        // 0x64; param 0x1ff keeps only its low byte, 0xff.
        assertArrayEquals(new byte[]{(byte) 0xd2, 0x11, 0x0c, 0x0a, 0x64, (byte) 0xff}, written());
    }

    @Test
    public void theSettersSendNothingBeforeASettingPacketThenSendTheWholePacket() {
        connect();
        manager.enableNotification(true);
        idle();
        // Enabling notifications alone does not start reports, so no setting packet has reached
        // the manager yet.
        assertFalse(gob.isReporting());
        assertFalse(manager.isReady());
        // Snapshot of the last write, used to show that the three setters below write nothing
        // while the manager is not ready.
        byte[] before = written();
        manager.setCutOutVoltage(12000);
        manager.setCutInTimeout(30);
        manager.switchAdvertised();
        assertArrayEquals(before, written());

        // Once reports start, a setting packet arrives and the manager becomes ready; a setter
        // then sends the whole packet, built from the device's values, so 12250 survives and the
        // earlier 12000 is not sent.
        manager.enableReport();
        idle();
        assertTrue(manager.isReady());
        manager.setCutInTimeout(30);
        idle();
        assertEquals(30, gob.cutInTimeout);
        assertEquals(12250, gob.cutOutVoltage);
        assertEquals(13200, manager.getCutInVoltage());
    }

    @Test
    public void aDeviceWithoutTheGobServiceIsNotValid() {
        GobApplication app = (GobApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        manager = new GobManager(app);
        StandInPeripheral suotaOnly = new StandInPeripheral("C4:64:E3:0A:0B:0D", "GOB-0002", new String[]{"", "", "", ""}) {
            @Override
            protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
            }
        };
        manager.connect(suotaOnly.getDevice());
        idle();
        // The lookup gives null when the connected peripheral offers no characteristic with this
        // read UUID.
        assertNull(manager.getGobCharacteristic(Helper.GOB_CHARACTERISTIC_READ_UUID));
    }
}
