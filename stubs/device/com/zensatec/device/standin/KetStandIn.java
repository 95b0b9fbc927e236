package com.zensatec.device.standin;

/**
 * Stand-in for a KET power unit (not the real device). It keeps its target and current power
 * and its reserve time, and reports them in frames 0x01 version and 0x02 status [status,
 * current, target, reserve, remaining] (KetData's layout). The command 0xF2 0x04 target reserve
 * sets target and reserve time; the unit then runs at the new target and reports back. Above
 * ALERT_POWER it reports status 2 (alert). While reports are on, it reports every second, its
 * remaining reserve time counting down.
 */
public class KetStandIn extends VendorStandIn {
    static final int ALERT_POWER = 8000;

    public int targetPower = 2500;
    public int currentPower = 2350;
    public int reserveTime;
    public int remainingTime;

    public KetStandIn(String address, String name) {
        super(address, name, new String[]{"Stand-in", "KET-2", "1.2.0", "1.0"});
    }

    @Override
    protected void onCommand(byte[] value) {
        if (value.length >= 6 && value[0] == (byte) 0xF2 && value[1] == 4) {
            targetPower = (value[2] & 0xff) | (value[3] & 0xff) << 8;
            reserveTime = (value[4] & 0xff) | (value[5] & 0xff) << 8;
            remainingTime = reserveTime;
            currentPower = targetPower;
            report();
        }
    }

    /** A second passes: the reserve counts down and the state is reported. */
    @Override
    protected void onTick() {
        if (remainingTime > 0) {
            remainingTime--;
        }
        report();
    }

    @Override
    protected void sendState() {
        send(1, new byte[]{1, 2, 0});
        byte[] status = new byte[9];
        status[0] = (byte) (currentPower > ALERT_POWER ? 2 : 1);
        System.arraycopy(u16(currentPower, targetPower, reserveTime, remainingTime), 0, status, 1, 8);
        send(2, status);
    }
}
