/*
 * Decodes the status packet, with defaults for fields a short packet omits. Five or more bytes
 * give mode, relay, unsigned voltage and the lock flag; six add ext; eight add a signed surge.
 */
package com.zensatec.device.gob;

public class GobStatusPacket extends RawPacket {
    public byte mode;
    public byte relay;
    public int voltage;
    /**
     * Stays 1 (locked) when data is null or has four or fewer bytes. In that case mode, relay and
     * voltage stay 0.
     */
    public byte locked = 1;
    public byte ext = 0;
    public int surge = 0;
    public byte rev = 0;

    public GobStatusPacket(RawPacket p) {
        super();
        this.setCommand(p.getCommand());
        this.setData(p.getData());

        if (this.getData() != null && this.getData().length > 4) {
            this.mode = this.get(0);
            this.relay = this.get(1);
            this.voltage = makeUInt(this.get(2), this.get(3));
            this.locked = this.get(4);

            if (this.getData().length > 5){
                this.ext = this.get(5);

                // Data of six or seven bytes keeps surge at 0.
                if (this.getData().length > 7)
                    this.surge = makeInt(this.get(6), this.get(7));
            }
        }
    }

}
