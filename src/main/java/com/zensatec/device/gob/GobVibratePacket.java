/*
 * Reads a signed value byte, an unsigned 16-bit timeout and an unsigned 16-bit check field from
 * the first five data bytes.
 */
package com.zensatec.device.gob;

public class GobVibratePacket extends RawPacket {
    public byte value;
    public int timeout;
    public int check;

    public GobVibratePacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        // Signed byte, so the value ranges from -128 to 127.
        this.value = p.get(0);
        this.timeout = makeUInt(p.get(1), p.get(2));
        this.check = makeUInt(p.get(3), p.get(4));
    }
}
