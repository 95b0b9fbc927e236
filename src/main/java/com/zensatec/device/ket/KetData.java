package com.zensatec.device.ket;

import com.zensatec.device.gob.RawPacket;

/**
 * A KET unit's state from its frames (0xAD cmd len data 0xDA, values little-endian):
 * 0x01 version [major, minor, build]; 0x02 status [status, current power u16 W, target power
 * u16 W, reserve time u16 s, remaining time u16 s]. Status 2 is an alert.
 */
public class KetData {
    public String version = "";
    public int status;
    public int currentPower;
    public int targetPower;
    public int reserveTime;
    public int remainingTime;

    public void update(RawPacket p) {
        byte[] d = p.getData();
        if (p.getCommand() == 1) {
            version = String.format("%d.%d.%d", d[0], d[1], d[2]);
        } else if (p.getCommand() == 2) {
            status = d[0];
            currentPower = RawPacket.makeUInt(d[1], d[2]);
            targetPower = RawPacket.makeUInt(d[3], d[4]);
            reserveTime = RawPacket.makeUInt(d[5], d[6]);
            remainingTime = RawPacket.makeUInt(d[7], d[8]);
        }
    }

    /** Target power in kW, "3.4 kW". */
    public String getTargetText() {
        return String.format("%.1f kW", targetPower / 1000F);
    }

    /** The whole kW of the current power; getDecText gives its decimals. */
    public String getActiveText() {
        return String.valueOf(currentPower / 1000);
    }

    public String getDecText() {
        return String.format(".%02d", currentPower % 1000 / 10);
    }
}
