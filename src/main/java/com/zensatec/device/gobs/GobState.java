package com.zensatec.device.gobs;

import com.zensatec.device.gob.GobDeviceInfo;
import com.zensatec.device.gob.RawPacket;

/**
 * What the GOB page shows of its device. Most of it comes from the gob/ packets through
 * GobDeviceInfo; the rest from these frames (0xAD cmd len data 0xDA, values little-endian):
 * <ul>
 * <li>0x06 hold: hold minutes u16, hold timer u16 in tenths of a second, holding u8 (the timer
 * runs);</li>
 * <li>0x07 counters: reboots u16, cut-outs u16, last cut-out code u8;</li>
 * <li>0x08 fused: fused down voltage u16 mV, fused up voltage u16 mV, fused enabled u8.</li>
 * </ul>
 * The model is the device information service's.
 */
public class GobState {
    public String version = "";
    public boolean locked = true;
    public byte mode = -1;
    public int relayState = -1;
    public int voltage;
    public int downVoltage;
    public int chargeVoltage;
    public int compensate;
    public boolean advertised;
    public boolean holding;
    public int holdMinutes;
    public int holdTime;
    public int rebootTimes;
    public int downTimes;
    public int downCode;
    public int fusedDownVoltage;
    public int fusedUpVoltage;
    public boolean fusedEnabled;
    public String model;

    /** Takes the device's state after the packet p was applied to info. */
    void fill(GobDeviceInfo info, RawPacket p) {
        version = String.format("%d.%d.%d", info.major, info.minor, info.build);
        locked = info.locked;
        mode = info.mode;
        relayState = info.relay;
        voltage = info.voltage;
        downVoltage = info.downVoltage;
        chargeVoltage = info.chargeVoltage;
        compensate = info.getOffset();
        advertised = info.advertised;
        byte[] d = p.getData();
        switch (p.getCommand()) {
            case 6:
                holdMinutes = RawPacket.makeUInt(d[0], d[1]);
                holdTime = RawPacket.makeUInt(d[2], d[3]);
                holding = d[4] != 0;
                break;
            case 7:
                rebootTimes = RawPacket.makeUInt(d[0], d[1]);
                downTimes = RawPacket.makeUInt(d[2], d[3]);
                downCode = d[4] & 0xFF;
                break;
            case 8:
                fusedDownVoltage = RawPacket.makeUInt(d[0], d[1]);
                fusedUpVoltage = RawPacket.makeUInt(d[2], d[3]);
                fusedEnabled = d[4] != 0;
                break;
        }
    }

    public void update(GobState s) {
        version = s.version;
        locked = s.locked;
        mode = s.mode;
        relayState = s.relayState;
        voltage = s.voltage;
        downVoltage = s.downVoltage;
        chargeVoltage = s.chargeVoltage;
        compensate = s.compensate;
        advertised = s.advertised;
        holding = s.holding;
        holdMinutes = s.holdMinutes;
        holdTime = s.holdTime;
        rebootTimes = s.rebootTimes;
        downTimes = s.downTimes;
        downCode = s.downCode;
        fusedDownVoltage = s.fusedDownVoltage;
        fusedUpVoltage = s.fusedUpVoltage;
        fusedEnabled = s.fusedEnabled;
        model = s.model;
    }

    public int getDownVoltage() {
        return downVoltage;
    }

    /** In manual mode, hold keeps the relay on (1) and broke keeps it off. */
    public boolean isHold() {
        return relayState == 1;
    }

    /** Work, loose and cut-out are the automatic modes. */
    public boolean isAutoMode() {
        return mode == GobDeviceInfo.MODE_WORK || mode == GobDeviceInfo.MODE_LOOSE || mode == GobDeviceInfo.MODE_DOWN;
    }

    public String getDownCode() {
        return String.format("0x%02X", downCode);
    }

    public String getModel() {
        return model == null ? "-" : model;
    }

    public String getVoltageText() {
        return voltage == 0 ? "-" : String.format("%.2f V", voltage / 1000F);
    }
}
