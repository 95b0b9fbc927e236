package com.zensatec.device.standin;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a pose device (not the real device). It keeps its mode, battery, timings and an
 * hourly record of seconds in each posture, and reports them in frames 0x01 version [major,
 * minor, build, locked], 0x02 status [mode, battery, rt, delay, times] and one 0x03 record per
 * hour [hour, effect, violate, sport, normal] (PoseDevice's layout). record() adds time to an
 * hour, as a wearer's day does, and reports the new state.
 */
public class PoseStandIn extends VendorStandIn {

    public int mode = 1;
    public int battery = 87;
    public int rt = 120;
    public int delay = 5;
    public int times;
    /** hour: effect, violate, sport, normal seconds. */
    public final Map<Integer, int[]> hours = new TreeMap<>();

    public PoseStandIn(String address, String name) {
        super(address, name, new String[]{"Stand-in", "iPose-1", "0.9.4", "1.0"});
    }

    /** The wearer spent these seconds in the hour: the record grows and is reported. */
    public void record(int hour, int effect, int violate, int sport, int normal) {
        int[] h = hours.get(hour);
        if (h == null) {
            h = new int[4];
            hours.put(hour, h);
        }
        h[0] += effect;
        h[1] += violate;
        h[2] += sport;
        h[3] += normal;
        times++;
        report();
    }

    @Override
    protected void onCommand(byte[] value) {
    }

    @Override
    protected void sendState() {
        send(1, new byte[]{0, 9, 4, 0});
        byte[] status = new byte[8];
        status[0] = (byte) mode;
        status[1] = (byte) battery;
        System.arraycopy(u16(rt, delay, times), 0, status, 2, 6);
        send(2, status);
        for (Map.Entry<Integer, int[]> e : hours.entrySet()) {
            byte[] record = new byte[9];
            record[0] = (byte) (int) e.getKey();
            int[] h = e.getValue();
            System.arraycopy(u16(h[0], h[1], h[2], h[3]), 0, record, 1, 8);
            send(3, record);
        }
    }
}
