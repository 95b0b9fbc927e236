package com.zensatec.device.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zensatec.device.global.Helper;

/**
 * Stand-in for a GOB battery guard (not the real device). It keeps its own state (version, mode,
 * relay, voltage, lock, convert and setting values, vibration) and, once reports are enabled,
 * reports it in frames 0xAD cmd len data 0xDA on the GOB report characteristic. Control frames
 * (0xD2 cmd address param: switch, set mode, reset, report) and update frames (0xF2 type bytes:
 * setting or convert) written to the GOB write characteristic change that state, and the new state
 * is reported back; with reports enabled the state is also reported every second.
 */
public class GobStandIn extends StandInPeripheral {
    public static final int MODE_WORK = 2;
    public static final int MODE_MANUAL = 5;
    public static final int MODE_ON = 9;

    private final BluetoothGattCharacteristic report;
    private final byte[] mac;
    private boolean reporting;

    public int major = 2;
    public int minor = 10;
    public int build = 3;
    public int mode = MODE_WORK;
    public int relay = 1;
    /** The measured voltage before the calibration offset, in mV. */
    public int rawVoltage = 12600;
    public boolean locked;
    public int k = 1000;
    public int b;
    public int compensate;
    public int offset;
    public int cutOutVoltage;
    public int cutOutTimeout;
    public int cutInVoltage;
    public int cutInTimeout;
    public int advertised;
    public int vibrateValue;
    public int vibrateTimeout;

    public GobStandIn(String address, String name, boolean locked) {
        super(address, name, new String[]{"Stand-in", "GOB-1", "2.10.3", "1.0"});
        this.locked = locked;
        this.mac = Helper.parseMAC(address);
        resetSettings();
        BluetoothGattService service = newService(Helper.GOB_SERVICE_UUID);
        report = addCharacteristic(service, Helper.GOB_CHARACTERISTIC_READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        addCharacteristic(service, Helper.GOB_CHARACTERISTIC_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        addService(service);
    }

    private void resetSettings() {
        offset = 0;
        cutOutVoltage = 12250;
        cutOutTimeout = 180;
        cutInVoltage = 13200;
        cutInTimeout = 0;
        advertised = 1;
    }

    /** The report characteristic, for subclasses that send more frames. */
    protected BluetoothGattCharacteristic getReport() {
        return report;
    }

    public boolean isReporting() {
        return reporting;
    }

    public int getVoltage() {
        return rawVoltage + (major > 2 || (major == 2 && minor >= 10) ? offset : compensate);
    }

    /** The battery changes: the new voltage is reported. */
    public void setRawVoltage(int millivolts) {
        rawVoltage = millivolts;
        report();
    }

    /** The device feels a vibration and reports it. */
    public void vibrate(int value, int timeout) {
        vibrateValue = value;
        vibrateTimeout = timeout;
        report();
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!Helper.GOB_CHARACTERISTIC_WRITE_UUID.equals(characteristic.getUuid()) || value.length < 2) {
            return;
        }
        if (value[0] == (byte) 0xD2 && value.length >= 6) {
            if (value[2] == mac[5] && value[3] == mac[3] && value[4] == mac[1]) {
                control(value[1], value[5]);
            }
        } else if (value[0] == (byte) 0xF2) {
            update(value[1], value);
        }
    }

    private void control(int command, int param) {
        switch (command) {
            case 0x10: // switch
                mode = MODE_MANUAL;
                relay = param == 1 ? 1 : 2;
                break;
            case 0x11: // set mode: 1 auto, 2 off, 3 on
                if (param == 1) {
                    mode = MODE_WORK;
                    relay = 1;
                } else if (param == 2) {
                    mode = MODE_MANUAL;
                    relay = 2;
                } else if (param == 3) {
                    mode = MODE_ON;
                    relay = 1;
                }
                break;
            case 0x12: // reset
                resetSettings();
                mode = MODE_WORK;
                relay = 1;
                break;
            case 0x14: // report on/off
                reporting = param == 1;
                break;
            default:
                return;
        }
        report();
    }

    private void update(int type, byte[] v) {
        if (type == 0x04 && v.length >= 14) {
            offset = (short) u16(v, 2);
            cutOutVoltage = u16(v, 4);
            cutOutTimeout = u16(v, 6);
            cutInVoltage = u16(v, 8);
            cutInTimeout = u16(v, 10);
            advertised = v[12];
        } else if (type == 0x03 && v.length >= 8) {
            k = u16(v, 2);
            b = u16(v, 4);
            compensate = (short) u16(v, 6);
        } else {
            return;
        }
        report();
    }

    /** A device with reports enabled reports its state every second. */
    @Override
    protected void onTick() {
        report();
    }

    /** Sends the whole state while reports are enabled. */
    public void report() {
        if (!reporting) {
            return;
        }
        int voltage = getVoltage();
        notify(report, frame(1, new byte[]{(byte) major, (byte) minor, (byte) build}));
        notify(report, frame(2, new byte[]{(byte) mode, (byte) relay, lo(voltage), hi(voltage),
                (byte) (locked ? 1 : 0), 0, 0, 0}));
        notify(report, frame(3, new byte[]{lo(k), hi(k), lo(b), hi(b), lo(compensate), hi(compensate)}));
        notify(report, frame(4, new byte[]{lo(offset), hi(offset), lo(cutOutVoltage), hi(cutOutVoltage),
                lo(cutOutTimeout), hi(cutOutTimeout), lo(cutInVoltage), hi(cutInVoltage),
                lo(cutInTimeout), hi(cutInTimeout), (byte) advertised, 0}));
        notify(report, frame(5, new byte[]{(byte) relay, 0, lo(voltage), hi(voltage), 0, 0, 0, 0, 0, 0}));
        notify(report, frame(16, new byte[]{(byte) vibrateValue, lo(vibrateTimeout), hi(vibrateTimeout), 0, 0}));
    }

    private static int u16(byte[] v, int i) {
        return (v[i] & 0xff) | (v[i + 1] & 0xff) << 8;
    }

    private static byte lo(int value) {
        return (byte) value;
    }

    private static byte hi(int value) {
        return (byte) (value >> 8);
    }
}
