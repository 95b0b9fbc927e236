/*
 * Reassembles frames from a byte stream fed one byte at a time. State is kept between calls, so a
 * frame may be split across any number of reads.
 */
package com.zensatec.device.gob;

public class PacketParser {
    /**
     * 0 waits for 0xAD, 1 reads the command, 2 the length, 3 the data and 4 the end marker.
     */
    private byte state;
    private byte count;
    private byte expected;
    private byte[] bytes;
    private byte command;

    // frame: 0xAD, command, length (1..15), data, 0xDA
    public RawPacket process(byte b) {
        RawPacket p = null;
        switch (this.state) {
            case 0:
                // Bytes before a start marker are dropped.
                if (b == (byte) 0xAD) this.state = 1;
                break;
            case 1:
                this.command = b;
                this.state = 2;
                break;
            case 2:
                this.expected = b;
                // The length byte is signed, so values of 0x80 and above are negative and rejected
                // along with 0 and 16 or more. The parser then waits for the next 0xAD.
                if (this.expected > 0 && this.expected < 16) {
                    this.bytes = new byte[this.expected];
                    this.count = 0;
                    this.state = 3;
                } else {
                    this.state = 0;
                }
                break;
            case 3:
                this.bytes[this.count++] = b;
                if (this.count == this.expected) this.state = 4;
                break;
            case 4:
                // A wrong end marker discards the frame. Either way the parser returns to waiting,
                // and the next frame gets a fresh array, so data already returned is not
                // overwritten.
                if (b == (byte) 0xDA) {
                    p = new RawPacket();
                    p.setCommand(this.command);
                    p.setData(this.bytes);
                }
                this.state = 0;
                break;
        }
        // Null for every byte except a valid end marker.
        return p;
    }
}
