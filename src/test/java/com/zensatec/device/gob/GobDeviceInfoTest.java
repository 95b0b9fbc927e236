/*
 * Checks GobDeviceInfo's text and flag getters against packets built from raw byte frames. It runs
 * under Robolectric with a plain Application, so getters that take a Context can load string
 * resources. withStatus pairs a version packet, which sets the major version the mode checks
 * depend on, with a status packet carrying a mode and a relay value. The tests cover mode and
 * relay texts, the offset source before and from version 2.10, on, off and auto by major version,
 * countdown and timeout texts, and vibration time and charging.
 */
package com.zensatec.device.gob;

import static com.zensatec.device.gob.GobPacketsTest.raw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GobDeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the major version, mode and relay vary; the other status bytes stay fixed.
     */
    static GobDeviceInfo withStatus(int major, int mode, int relay) {
        GobDeviceInfo info = new GobDeviceInfo();
        info.setVersion(new GobVersionPacket(raw(1, major, 0, 0)));
        info.setStatus(new GobStatusPacket(raw(2, mode, relay, 0x34, 0x30, 0)));
        return info;
    }

    @Test
    public void modeAndRelayTexts() {
        GobDeviceInfo fresh = new GobDeviceInfo();
        // With no status packet, both texts fall back to "-".
        assertEquals("-", fresh.getStateText(context));
        assertEquals("-", fresh.getRelayText(context));

        assertEquals("Working", withStatus(2, GobDeviceInfo.MODE_WORK, 2).getStateText(context));
        assertEquals("Auto", withStatus(2, GobDeviceInfo.MODE_LOOSE, 2).getBriefText(context));
        assertEquals("On", withStatus(2, GobDeviceInfo.MODE_MANUAL, 1).getStateText(context));
        assertEquals("Off", withStatus(2, GobDeviceInfo.MODE_MANUAL, 2).getStateText(context));
        assertEquals("Manual", withStatus(2, GobDeviceInfo.MODE_WAIT, 1).getBriefText(context));
        // Mode 8 matches none of the named modes, so the brief text is Unknown.
        assertEquals("Unknown", withStatus(2, 8, 1).getBriefText(context));

        assertEquals("OFF", withStatus(2, GobDeviceInfo.MODE_WORK, 2).getRelayText(context));
        assertEquals("ON", withStatus(2, GobDeviceInfo.MODE_WORK, 1).getRelayText(context));
        assertEquals("ON (temporary)", withStatus(2, GobDeviceInfo.MODE_WAIT, 1).getRelayText(context));
    }

    @Test
    public void offsetComesFromSettingsFromVersion210() {
        GobDeviceInfo info = new GobDeviceInfo();
        info.setConvertConfig(new GobConvertPacket(raw(3, 0, 0, 0, 0, 0x14, 0)));
        // The convert packet carries 0x14 = 20, and the setting packet carries 0xF6, 0xFF, which
        // is −10 as a little-endian signed 16-bit value.
        info.setSettingConfig(new GobSettingPacket(raw(4, 0xF6, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0)));

        info.setVersion(new GobVersionPacket(raw(1, 2, 9, 0)));
        assertFalse(info.isV210Later());
        // Before 2.10 the offset text comes from the convert packet, giving +20; from 2.10 it
        // comes from the settings, giving −10.
        assertEquals("+20", info.getOffsetText());

        info.setVersion(new GobVersionPacket(raw(1, 2, 10, 0)));
        assertTrue(info.isV210Later());
        assertEquals("-10", info.getOffsetText());

        info.setVersion(new GobVersionPacket(raw(1, 3, 0, 0)));
        // Version 3.0 also counts as 2.10 or later, so the setting value is used.
        assertEquals(-10, info.getOffset());
    }

    @Test
    public void onOffAutoByMajorVersion() {
        // With major 1, on means MODE_MANUAL with relay 1, and off covers MODE_MANUAL with relay 2
        // or MODE_WAIT; with major 2, MODE_ON is on and MODE_MANUAL is off.
        assertTrue(withStatus(1, GobDeviceInfo.MODE_MANUAL, 1).isModeOn());
        assertFalse(withStatus(1, GobDeviceInfo.MODE_ON, 1).isModeOn());
        assertTrue(withStatus(1, GobDeviceInfo.MODE_MANUAL, 2).isModeOff());
        assertTrue(withStatus(1, GobDeviceInfo.MODE_WAIT, 1).isModeOff());

        assertTrue(withStatus(2, GobDeviceInfo.MODE_ON, 1).isModeOn());
        assertFalse(withStatus(2, GobDeviceInfo.MODE_MANUAL, 1).isModeOn());
        assertTrue(withStatus(2, GobDeviceInfo.MODE_MANUAL, 1).isModeOff());

        assertTrue(withStatus(2, GobDeviceInfo.MODE_DOWN, 2).isModeAuto());
        assertFalse(withStatus(2, GobDeviceInfo.MODE_MANUAL, 2).isModeAuto());
    }

    @Test
    public void countdownAndTimeTexts() {
        GobDeviceInfo info = new GobDeviceInfo();
        info.setRt(new GobRtPacket(raw(5, 1, 0, 0, 0, 0, 0, 0xE2, 0x04, 0x05, 0x00)));
        assertEquals("00:02:05", info.getCutOutCountdownText());
        // The cut-out countdown shows 00:02:05, while the cut-in countdown has no value and shows
        // "-".
        assertEquals("-", info.getCutInCountdownText());

        // Bytes 0xE0, 0x2E give 12000, shown as 12.00, and 0x7D gives 125 seconds, shown as
        // 00:02:05.
        info.setSettingConfig(new GobSettingPacket(raw(4, 0, 0, 0xE0, 0x2E, 0x7D, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals("00:02:05", info.getCutOutTimeoutText());
        assertEquals("-", info.getCutInTimeoutText());
        // Formatting with the default locale keeps the expected text in step with the getter
        // whatever the decimal separator.
        assertEquals(String.format("%.2f", 12.0f), info.getCutOutVoltageText());
        assertEquals("NO", info.getAdvertisedText());
    }

    @Test
    public void chargingAndVibration() {
        GobDeviceInfo info = withStatus(2, GobDeviceInfo.MODE_WORK, 1);
        // With no vibrate packet the elapsed time is Long.MAX_VALUE; once one is set it drops
        // below ten seconds.
        assertEquals(Long.MAX_VALUE, info.getVibTimeSeconds());
        info.setVibrate(new GobVibratePacket(raw(16, 0xFB, 10, 0, 0, 0)));
        // 0xFB read as a signed byte is −5.
        assertEquals("-5", info.getVibrateValueText());
        assertTrue(info.getVibTimeSeconds() < 10);

        info.setSettingConfig(new GobSettingPacket(raw(4, 0, 0, 0, 0, 0, 0, 0x78, 0x32, 0, 0, 0, 0)));
        // With these setting bytes, isCharging is false even though the status is MODE_WORK with
        // relay 1.
        assertFalse(info.isCharging());
    }
}
