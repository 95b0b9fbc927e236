package com.zensatec.device.poses;

import com.zensatec.device.gob.RawPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A pose device's state from its frames (0xAD cmd len data 0xDA, values little-endian):
 * 0x01 version [major, minor, build, locked]; 0x02 status [mode, battery %, rt u16 ms,
 * delay u16 s, times u16]; 0x03 record [hour, effect, violate, sport, normal: u16 seconds in
 * that hour]. A record replaces the one of its hour. The model is the device information
 * service's.
 */
public class PoseDevice {
    static final String[] MODES = {"Idle", "Monitor", "Training"};

    public static class Info {
        public int locked = 1;
    }

    public String model;
    public String version = "";
    public final Info info = new Info();
    public String mode = "";
    public int rt;
    public int delay;
    public int times;
    public int battery;
    public final List<PoseRecord> records = new ArrayList<>();

    public void update(RawPacket p) {
        byte[] d = p.getData();
        if (p.getCommand() == 1) {
            version = String.format("%d.%d.%d", d[0], d[1], d[2]);
            info.locked = d[3];
        } else if (p.getCommand() == 2) {
            mode = d[0] >= 0 && d[0] < MODES.length ? MODES[d[0]] : "-";
            battery = d[1];
            rt = RawPacket.makeUInt(d[2], d[3]);
            delay = RawPacket.makeUInt(d[4], d[5]);
            times = RawPacket.makeUInt(d[6], d[7]);
        } else if (p.getCommand() == 3) {
            PoseRecord record = new PoseRecord();
            record.hour = d[0];
            record.effectTime = RawPacket.makeUInt(d[1], d[2]);
            record.violateTime = RawPacket.makeUInt(d[3], d[4]);
            record.sportTime = RawPacket.makeUInt(d[5], d[6]);
            record.normalTime = RawPacket.makeUInt(d[7], d[8]);
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).hour == record.hour) {
                    records.remove(i);
                }
            }
            records.add(record);
        }
    }

    public String getModel() {
        return model == null ? "-" : model;
    }

    public String getRt() {
        return String.format("%d ms", rt);
    }

    public String getDelay() {
        return String.format("%d s", delay);
    }

    public String getTimes() {
        return String.format("%d", times);
    }
}
