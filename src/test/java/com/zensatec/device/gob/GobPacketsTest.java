/*
 * Checks how each GOB packet class decodes the data bytes of a RawPacket, and for the editable
 * packets how copy() and toBytes() write them back. Every case builds its input with raw(). The
 * write-back cases pass the serialised bytes through unsigned() and raw() again, then read the
 * fields back. Multi-byte numbers come low byte first. A body's length decides which fields it
 * carries.
 */
package com.zensatec.device.gob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GobPacketsTest {

    /**
     * Builds a packet from plain ints so tests can write bytes such as 0xFC. Each value is cast to
     * byte, so 0xFC is stored as -4 and the decoder sees the same bits a device would send.
     */
    static RawPacket raw(int command, int... data) {
        RawPacket p = new RawPacket();
        p.setCommand((byte) command);
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        p.setData(bytes);
        return p;
    }

    @Test
    public void rawPacketSignedAndUnsignedHelpers() {
        // 0x18, 0xFC is 0xFC18 read low byte first. That is 64536 unsigned, or 64536 - 65536 =
        // -1000 as a signed 16-bit value, so makeInt and makeUInt differ only in sign handling.
        assertEquals(-1000, RawPacket.makeInt((byte) 0x18, (byte) 0xFC));
        assertEquals(64536, RawPacket.makeUInt((byte) 0x18, (byte) 0xFC));
        // Four bytes low first: 0x78, 0x56, 0x34, 0x12 assemble into 0x12345678.
        assertEquals(0x12345678, RawPacket.makeUInt32((byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12));
        // With the top bit set, the result must equal the int literal 0x80000001, which Java reads
        // as -2147483647.
        assertEquals(0x80000001, RawPacket.makeUInt32((byte) 0x01, (byte) 0, (byte) 0, (byte) 0x80));
    }

    @Test
    public void statusPacketShortAndLong() {
        // A two-byte body leaves mode at 0 and puts 1 in locked, so the short status is read with
        // its own layout.
        GobStatusPacket brief = new GobStatusPacket(raw(2, 2, 1));
        assertEquals(0, brief.mode);
        assertEquals(1, brief.locked);

        GobStatusPacket basic = new GobStatusPacket(raw(2, 2, 1, 0x34, 0x30, 0));
        assertEquals(2, basic.mode);
        assertEquals(1, basic.relay);
        // 0x34, 0x30 low byte first is 0x3034 = 12340.
        assertEquals(12340, basic.voltage);
        assertEquals(0, basic.locked);
        assertEquals(0, basic.surge);

        // The eight-byte body adds ext from byte 5 (7) and a signed surge from bytes 6 and 7
        // (0x18, 0xFC gives -1000).
        GobStatusPacket full = new GobStatusPacket(raw(2, 4, 2, 0x34, 0x30, 1, 7, 0x18, 0xFC));
        assertEquals(7, full.ext);
        assertEquals(-1000, full.surge);
    }

    @Test
    public void settingPacketLongLayoutReadsAndWritesBack() {
        // Twelve-byte layout, low byte first. F6 FF is 0xFFF6, which is -10 signed (offset). E0 2E
        // is 12000, 3C 00 is 60, 78 32 is 12920 and 2C 01 is 300. The byte 1 is advertised.
        int[] data = {0xF6, 0xFF, 0xE0, 0x2E, 0x3C, 0x00, 0x78, 0x32, 0x2C, 0x01, 1, 0};
        GobSettingPacket p = new GobSettingPacket(raw(4, data));
        assertEquals(-10, p.offset);
        assertEquals(12000, p.cutOutVoltage);
        assertEquals(60, p.cutOutTimeout);
        assertEquals(12920, p.cutInVoltage);
        assertEquals(300, p.cutInTimeout);
        assertEquals(1, p.advertised);

        // The edit goes on the copy, and the write-back must keep the twelve-byte layout and the
        // other fields unchanged.
        GobSettingPacket copy = p.copy();
        copy.cutOutTimeout = 600;
        byte[] bytes = copy.toBytes();
        assertEquals(12, bytes.length);
        // unsigned() turns the signed bytes back into 0..255 so raw() can cast them again without
        // change.
        GobSettingPacket back = new GobSettingPacket(raw(4, unsigned(bytes)));
        assertEquals(600, back.cutOutTimeout);
        assertEquals(-10, back.offset);
        assertEquals(300, back.cutInTimeout);
    }

    @Test
    public void settingPacketShortLayoutReadsAndWritesBack() {
        // The six-byte layout holds both voltages first, then the cut-out timeout (200). offset is
        // absent and reads 0.
        GobSettingPacket p = new GobSettingPacket(raw(4, 0xE0, 0x2E, 0x78, 0x32, 200, 0));
        assertEquals(12000, p.cutOutVoltage);
        assertEquals(12920, p.cutInVoltage);
        assertEquals(200, p.cutOutTimeout);
        assertEquals(0, p.offset);

        byte[] bytes = p.copy().toBytes();
        // The short form serialises back to the same six bytes rather than growing to the long
        // layout.
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E, 0x78, 0x32, (byte) 200, 0}, bytes);
    }

    @Test
    public void convertPacketKeepsCompensateSigned() {
        // 0x10, 0x27 is 0x2710 = 10000 for k, and 0xFF, 0xFF is read signed as -1 for compensate.
        GobConvertPacket p = new GobConvertPacket(raw(3, 0x10, 0x27, 0x05, 0x00, 0xFF, 0xFF));
        assertEquals(10000, p.k);
        assertEquals(5, p.b);
        assertEquals(-1, p.compensate);

        GobConvertPacket copy = p.copy();
        // A negative compensate must survive toBytes and decoding, so it is written as a signed
        // 16-bit value.
        copy.compensate = -70;
        GobConvertPacket back = new GobConvertPacket(raw(3, unsigned(copy.toBytes())));
        assertEquals(-70, back.compensate);
        assertEquals(10000, back.k);
    }

    @Test
    public void rtPacketWithAndWithoutCutInBytes() {
        // Eight bytes: relay, relayTimes, voltage 12340, signed current -1000, then 0xE2, 0x04 =
        // 0x04E2 = 1250 for cutOutTimeout. With no further bytes, cutInTimeout stays 0.
        GobRtPacket shortRt = new GobRtPacket(raw(5, 1, 3, 0x34, 0x30, 0x18, 0xFC, 0xE2, 0x04));
        assertEquals(1, shortRt.relay);
        assertEquals(3, shortRt.relayTimes);
        assertEquals(12340, shortRt.voltage);
        assertEquals(-1000, shortRt.current);
        assertEquals(1250, shortRt.cutOutTimeout);
        assertEquals(0, shortRt.cutInTimeout);

        // Two extra bytes 0x64, 0x00 supply cutInTimeout = 100.
        GobRtPacket longRt = new GobRtPacket(raw(5, 1, 3, 0x34, 0x30, 0, 0, 0xE2, 0x04, 0x64, 0x00));
        assertEquals(100, longRt.cutInTimeout);
    }

    @Test
    public void versionPacketText() {
        // The three data bytes become the dotted text after a leading "v".
        assertEquals("v2.10.3", new GobVersionPacket(raw(1, 2, 10, 3)).getText());
    }

    /**
     * Masks each byte with 0xFF so that, for example, (byte) 0xFE becomes 254 rather than -2,
     * matching the form raw() expects.
     */
    static int[] unsigned(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) values[i] = bytes[i] & 0xFF;
        return values;
    }
}
