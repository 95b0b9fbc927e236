package com.zensatec.device.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

/**
 * Stand-in for a GOB battery guard (not the real device) as the pager's GOB page sees it: the GOB
 * stand-in plus the frames of GobState's comment, 0x06 hold [minutes, timer in tenths, holding],
 * 0x07 counters [reboots, cut-outs, code] and 0x08 fused [down, up, enabled], and the control
 * 0xD2 0x15 address param that turns the fused cut-out on or off. Holding is manual mode with the
 * relay on; its timer runs from the switch.
 */
public class GobPagerStandIn extends GobStandIn {

    public int holdMinutes = 30;
    public int rebootTimes = 2;
    public int downTimes = 5;
    public int downCode = 0x21;
    public int fusedDownVoltage = 11800;
    public int fusedUpVoltage = 12800;
    public boolean fusedEnabled;
    private long holdStart = -1;

    public GobPagerStandIn(String address, String name, boolean locked) {
        super(address, name, locked);
    }

    public boolean isHolding() {
        return mode == MODE_MANUAL && relay == 1;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value.length >= 6 && value[0] == (byte) 0xD2 && value[1] == 0x15) {
            fusedEnabled = value[5] != 0;
            report();
            return;
        }
        if (value.length >= 6 && value[0] == (byte) 0xD2 && value[1] == 0x12) {
            rebootTimes++;
        }
        super.onWrite(characteristic, value);
    }

    @Override
    public void report() {
        super.report();
        if (!isReporting()) {
            return;
        }
        if (!isHolding()) {
            holdStart = -1;
        } else if (holdStart < 0) {
            holdStart = SystemClock.uptimeMillis();
        }
        int timer = holdStart < 0 ? 0 : (int) ((SystemClock.uptimeMillis() - holdStart) / 100);
        BluetoothGattCharacteristic report = getReport();
        notify(report, frame(6, new byte[]{(byte) holdMinutes, (byte) (holdMinutes >> 8), (byte) timer,
                (byte) (timer >> 8), (byte) (isHolding() ? 1 : 0)}));
        notify(report, frame(7, new byte[]{(byte) rebootTimes, (byte) (rebootTimes >> 8), (byte) downTimes,
                (byte) (downTimes >> 8), (byte) downCode}));
        notify(report, frame(8, new byte[]{(byte) fusedDownVoltage, (byte) (fusedDownVoltage >> 8),
                (byte) fusedUpVoltage, (byte) (fusedUpVoltage >> 8), (byte) (fusedEnabled ? 1 : 0)}));
    }
}
