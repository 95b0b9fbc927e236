/*
 * Decodes a count byte followed by two 32-bit little-endian codes from the first nine data bytes;
 * shorter data throws.
 */
package com.zensatec.device.gob;

public class GobRemotePacket extends RawPacket {
    public byte count;
    public int code0;
    public int code1;

    public GobRemotePacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        this.count = p.get(0);
        // Stored as int, so a code whose top byte is 0x80 or more comes out negative.
        this.code0 = makeUInt32(p.get(1), p.get(2), p.get(3), p.get(4));
        this.code1 = makeUInt32(p.get(5), p.get(6), p.get(7), p.get(8));
    }
}
