/*
 * Reads major, minor and build from the first three data bytes and formats them as v-prefixed
 * text. GobDeviceInfo.setVersion copies them to drive its version checks.
 */
package com.zensatec.device.gob;

public class GobVersionPacket extends RawPacket {
    public byte major;
    public byte minor;
    public byte build;

    public GobVersionPacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        this.major = p.get(0);
        this.minor = p.get(1);
        this.build = p.get(2);
    }

    public String getText() {
        // Bytes 2, 10, 3 give "v2.10.3".
        return String.format("v%d.%d.%d", this.major, this.minor, this.build);
    }
}
