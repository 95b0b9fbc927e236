/*
 * Checks Uuid.parseFromAdvertisementData on raw advertising bytes built as length, type and data
 * records. 16-bit service lists are expanded onto the Bluetooth base UUID and a 128-bit list is
 * read little-endian. An overlong record stops the walk but keeps the UUIDs found before it, and a
 * zero length ends the data.
 */
package com.zensatec.device.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class UuidTest {

    /**
     * Narrows each int to a byte, so values above 0x7F need no casts.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void sixteenBitListsAfterOtherRecords() {
        // Flags record, then a complete list of two 16-bit UUIDs, then a partial list of one.
        List<UUID> uuids = Uuid.parseFromAdvertisementData(bytes(
                0x02, 0x01, 0x06,
                0x05, 0x03, 0x0D, 0x18, 0xF5, 0xFE,
                0x03, 0x02, 0x0F, 0x18));

        assertEquals(Arrays.asList(
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")), uuids);
    }

    @Test
    public void oneHundredTwentyEightBitListIsLittleEndian() {
        UUID expected = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07;
        // Writes the bytes FF, EE … 00; read in reverse they give
        // 00112233-4455-6677-8899-aabbccddeeff.
        for (int i = 0; i < 16; i++) record[2 + i] = (byte) (0xFF - i * 0x11);

        assertEquals(Arrays.asList(expected), Uuid.parseFromAdvertisementData(record));
    }

    @Test
    public void recordLongerThanTheDataStopsTheWalk() {
        // The name record claims 9 bytes but only 2 follow; the UUID before it is kept.
        List<UUID> uuids = Uuid.parseFromAdvertisementData(bytes(
                0x03, 0x03, 0xF5, 0xFE,
                0x0A, 0x09, 0x47, 0x4F));

        assertEquals(Arrays.asList(UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb")), uuids);
    }

    @Test
    public void zeroLengthEndsTheData() {
        // The leading zero length ends the walk, so the UUID record after it is never read.
        assertEquals(0, Uuid.parseFromAdvertisementData(bytes(0x00, 0x03, 0x0D, 0x18, 0x00)).size());
    }
}
