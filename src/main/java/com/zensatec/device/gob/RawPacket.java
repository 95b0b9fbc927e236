/*
 * Holds a command byte and its data array. Decoded subclasses share the array by reference.
 * Little-endian helpers build 16- and 32-bit values from bytes.
 */
package com.zensatec.device.gob;

public class RawPacket {
    private byte command;
    private byte[] data;

    public byte getCommand() {
        return this.command;
    }

    public void setCommand(final byte command) {
        this.command = command;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(final byte[] data) {
        this.data = data;
    }

    /**
     * Only the array's own bounds check applies; null data throws NullPointerException.
     */
    public byte get(int n) {
        return this.data[n];
    }

    // little-endian helpers
    public static short makeInt(byte b0, byte b1) {
        // The short cast sign-extends: bytes FE FF give -2, while makeUInt gives 65534.
        return (short) ((b1 << 8 & 0xFF00) | (b0 & 0xFF));
    }

    public static int makeUInt(byte b0, byte b1) {
        return (b1 & 0xFF) << 8 | (b0 & 0xFF);
    }

    public static int makeUInt32(byte b0, byte b1, byte b2, byte b3) {
        // The result is an int, so a b3 of 0x80 or more yields a negative value.
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }
}
