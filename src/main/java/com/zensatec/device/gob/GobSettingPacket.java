/*
 * Decodes device settings in one of two layouts chosen by data length and encodes them back in the
 * same layout. dataSize travels with copy and decides what toBytes produces. The 12-byte form
 * holds a signed offset, four unsigned 16-bit voltages and timeouts, and two flag bytes. The
 * shorter form packs two voltages, one timeout byte and the advertised flag into six bytes.
 * GobDeviceInfo.setSettingConfig maps these fields onto its cut-out and charge values.
 */
package com.zensatec.device.gob;

public class GobSettingPacket extends RawPacket {
    public int offset;
    public int cutOutVoltage;
    public int cutOutTimeout;
    public int cutInVoltage;
    public int cutInTimeout;
    public byte advertised;
    public byte rev;
    /**
     * Length of the received data. It selects both the decoding branch and the toBytes layout.
     */
    private int dataSize;

    /**
     * Used only by copy; command and data stay unset.
     */
    private GobSettingPacket() {
        super();
    }

    public GobSettingPacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        // 12-byte layout for newer firmware, 6-byte layout otherwise
        this.dataSize = p.getData().length;
        // Any length of 12 or more takes the long layout and ignores extra bytes. In the short
        // branch, lengths below 6 throw from get.
        if (this.dataSize >= 12) {
            this.offset = GobSettingPacket.makeInt(this.get(0), this.get(1));
            this.cutOutVoltage = GobSettingPacket.makeUInt(this.get(2), this.get(3));
            this.cutOutTimeout = GobSettingPacket.makeUInt(this.get(4), this.get(5));

            this.cutInVoltage = GobSettingPacket.makeUInt(this.get(6), this.get(7));
            this.cutInTimeout = GobSettingPacket.makeUInt(this.get(8), this.get(9));

            this.advertised = p.get(10);
            this.rev = p.get(11);
        } else {
            this.cutOutVoltage = GobSettingPacket.makeUInt(this.get(0), this.get(1));
            // The short layout carries no offset and no cut-in timeout, so both stay 0.
            this.cutInVoltage = GobSettingPacket.makeUInt(this.get(2), this.get(3));
            // The single timeout byte is unsigned, 0 to 255.
            this.cutOutTimeout = p.get(4) & 0xFF;
            this.advertised = p.get(5);
        }
    }

    /**
     * Copies field values and dataSize only, not the command or the received data bytes.
     */
    public GobSettingPacket copy() {
        GobSettingPacket p = new GobSettingPacket();
        p.offset = this.offset;
        p.cutOutVoltage = this.cutOutVoltage;
        p.cutOutTimeout = this.cutOutTimeout;
        p.cutInVoltage = this.cutInVoltage;
        p.cutInTimeout = this.cutInTimeout;
        p.advertised = this.advertised;
        p.rev = this.rev;
        p.dataSize = this.dataSize;

        return p;
    }

    /**
     * Each 16-bit field is written low byte first; a cutOutVoltage of 11500 (0x2CEC) is written as
     * EC 2C.
     */
    public byte[] toBytes() {
        int val;
        if (this.dataSize >= 12) {
            byte[] bytes = new byte[12];

            val = this.offset;
            bytes[0] = (byte) (val & 0xFF);
            bytes[1] = (byte) ((val >> 8) & 0xFF);

            val = this.cutOutVoltage;
            bytes[2] = (byte) (val & 0xFF);
            bytes[3] = (byte) ((val >> 8) & 0xFF);

            val = this.cutOutTimeout;
            bytes[4] = (byte) (val & 0xFF);
            bytes[5] = (byte) ((val >> 8) & 0xFF);

            val = this.cutInVoltage;
            bytes[6] = (byte) (val & 0xFF);
            bytes[7] = (byte) ((val >> 8) & 0xFF);

            val = this.cutInTimeout;
            bytes[8] = (byte) (val & 0xFF);
            bytes[9] = (byte) ((val >> 8) & 0xFF);

            bytes[10] = (byte)(this.advertised & 0xFF);
            bytes[11] = (byte)(this.rev & 0xFF);

            return bytes;
        } else {
            byte[] bytes = new byte[6];

            val = this.cutOutVoltage;
            bytes[0] = (byte) (val & 0xFF);
            bytes[1] = (byte) ((val >> 8) & 0xFF);

            val = this.cutInVoltage;
            bytes[2] = (byte) (val & 0xFF);
            bytes[3] = (byte) ((val >> 8) & 0xFF);

            // Only the low byte of the timeout fits here, so a value above 255 loses its upper
            // bits: 300 is written as 44.
            bytes[4] = (byte)(this.cutOutTimeout & 0xFF);
            bytes[5] = (byte)(this.advertised & 0xFF);

            return bytes;
        }
    }
}
