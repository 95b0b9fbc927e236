/*
 * Decodes the first six data bytes of a received packet into three little-endian 16-bit values: k
 * and b unsigned, compensate signed. toBytes encodes them back in the same order. copy duplicates
 * only the three values and leaves command and data unset. GobDeviceInfo.setConvertConfig reads k,
 * b and compensate.
 */
package com.zensatec.device.gob;

public class GobConvertPacket extends RawPacket {
    // linear conversion: value = k * raw + b
    public int k;
    public int b;
    public int compensate;

    private GobConvertPacket(){
        super();
    }

    public GobConvertPacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        // Data must hold at least six bytes; shorter data makes get throw
        // ArrayIndexOutOfBoundsException.
        this.k = GobConvertPacket.makeUInt(p.get(0), p.get(1));
        this.b = GobConvertPacket.makeUInt(p.get(2), p.get(3));
        this.compensate = GobConvertPacket.makeInt(p.get(4), p.get(5));
    }

    public GobConvertPacket copy() {
        GobConvertPacket p = new GobConvertPacket();
        p.k = this.k;
        p.b = this.b;
        p.compensate = this.compensate;

        return p;
    }

    /**
     * Keeps only the low 16 bits of each field, low byte first, so a compensate of -2 becomes FE
     * FF and reads back as -2 through makeInt.
     */
    public byte[] toBytes() {
        int val;
        byte[] bytes = new byte[6];

        val = this.k;
        bytes[0] = (byte) (val & 0xFF);
        bytes[1] = (byte) ((val >> 8) & 0xFF);

        val = this.b;
        bytes[2] = (byte) (val & 0xFF);
        bytes[3] = (byte) ((val >> 8) & 0xFF);

        val = this.compensate;
        bytes[4] = (byte) (val & 0xFF);
        bytes[5] = (byte) ((val >> 8) & 0xFF);

        return bytes;
    }
}
