/*
 * Drives PacketParser one byte at a time and checks which frames it accepts. As the cases build
 * them, a frame is 0xAD, a command byte, a length byte, that many data bytes and a 0xDA trailer.
 * process() returns a packet only when the byte that completes a valid frame arrives, and null for
 * every other byte. One parser is reused across calls, so each case also checks that a dropped
 * frame leaves no state behind.
 */
package com.zensatec.device.gob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PacketParserTest {

    /**
     * Keeps only the non-null results, so the list size counts completed frames.
     */
    static List<RawPacket> feed(PacketParser parser, int... bytes) {
        List<RawPacket> packets = new ArrayList<>();
        for (int b : bytes) {
            RawPacket p = parser.process((byte) b);
            if (p != null) packets.add(p);
        }
        return packets;
    }

    @Test
    public void goodFrameGivesCommandAndData() {
        // The leading 0x00 comes before any header and yields nothing. Length 3 then takes 2, 10,
        // 5 as the data.
        List<RawPacket> packets = feed(new PacketParser(), 0x00, 0xAD, 0x01, 0x03, 0x02, 0x0A, 0x05, 0xDA);

        assertEquals(1, packets.size());
        assertEquals(1, packets.get(0).getCommand());
        assertArrayEquals(new byte[]{2, 10, 5}, packets.get(0).getData());
    }

    @Test
    public void badLengthOrTrailerDropsTheFrame() {
        PacketParser parser = new PacketParser();
        // Length 0 and length 16 are both out of range.
        assertEquals(0, feed(parser, 0xAD, 0x01, 0x00, 0xDA).size());
        assertEquals(0, feed(parser, 0xAD, 0x01, 0x10, 0x01, 0xDA).size());
        // A wrong trailer discards the frame, and the parser takes the next frame whole.
        assertEquals(0, feed(parser, 0xAD, 0x02, 0x01, 0x07, 0xAA).size());
        // The same parser accepts this frame right after the bad trailer, so the discard reset its
        // state.
        List<RawPacket> next = feed(parser, 0xAD, 0x05, 0x01, 0x09, 0xDA);
        assertEquals(1, next.size());
        assertEquals(5, next.get(0).getCommand());
    }

    @Test
    public void twoFramesInOneStreamKeepTheirOwnData() {
        // Two frames back to back must not share or carry over data bytes.
        List<RawPacket> packets = feed(new PacketParser(),
                0xAD, 0x01, 0x03, 0x02, 0x0A, 0x05, 0xDA,
                0xAD, 0x02, 0x02, 0x07, 0x01, 0xDA);

        assertEquals(2, packets.size());
        assertArrayEquals(new byte[]{2, 10, 5}, packets.get(0).getData());
        assertEquals(2, packets.get(1).getCommand());
        assertArrayEquals(new byte[]{7, 1}, packets.get(1).getData());
    }

    @Test
    public void partialFrameGivesNothingYet() {
        PacketParser parser = new PacketParser();
        // Header, command, length 2 and one data byte: the frame is still short one data byte and
        // the trailer.
        assertEquals(0, feed(parser, 0xAD, 0x01, 0x02, 0x01).size());
        // The last data byte completes the body but not the frame, so nothing is returned until
        // 0xDA.
        assertNull(parser.process((byte) 0x02));
        assertEquals(1, feed(parser, 0xDA).size());
    }
}
