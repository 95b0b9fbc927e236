/*
 * Decodes the real-time packet: relay byte, switch count, signed voltage and current, an unsigned
 * cut-out countdown and an optional signed cut-in countdown. GobDeviceInfo.setRt keeps the voltage
 * and both countdowns.
 */
package com.zensatec.device.gob;

public class GobRtPacket extends RawPacket {
    public byte relay;
    public byte relayTimes;
    public int voltage;
    public int current;
    public int cutOutTimeout;
    public int cutInTimeout;

    public GobRtPacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        this.relay = p.get(0);
        this.relayTimes = p.get(1);
        this.voltage = makeInt(p.get(2), p.get(3));
        this.current = makeInt(p.get(4), p.get(5));
        this.cutOutTimeout = makeUInt(this.get(6), this.get(7));

        // Data of eight or nine bytes leaves cutInTimeout at 0, which GobDeviceInfo shows as "-".
        if (this.getData().length >= 10)
            this.cutInTimeout = makeInt(this.get(8), this.get(9));
    }
}
