/*
 * Extracts service UUIDs from a raw BLE advertisement record, which is a run of length-type-data
 * structures read little-endian. 16-bit entries are expanded into full UUIDs on a fixed base,
 * 128-bit entries are read whole, and other types are skipped.
 */
package com.zensatec.device.global;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Uuid {

    public static List<UUID> parseFromAdvertisementData(byte[] scanRecord) {
        List<UUID> serviceUuids = new ArrayList<>();

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

        while (buffer.remaining() > 2) {
            // length counts the type byte plus the data; zero marks the end of meaningful data.
            int length = buffer.get() & 0xFF;
            if (length == 0) break;

            int type = buffer.get() & 0xFF;
            length -= 1;

            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (length >= 2 && buffer.remaining() >= 2) {
                        // getShort is signed, but %x prints a Short unsigned in 16 bits, so the
                        // bytes 0F 18 become "0000180f-0000-1000-8000-00805f9b34fb".
                        serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16 && buffer.remaining() >= 16) {
                        // In little-endian order the low eight bytes come first, so lsb is read
                        // before msb.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        serviceUuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;

                default:
                    break;
            }

            // length now holds the structure's unread bytes. The loop stops if they run past the
            // record and otherwise skips them.
            if (length > buffer.remaining()) break;

            buffer.position(buffer.position() + length);
        }

        return serviceUuids;
    }
}
