/*
 * Holds the latest known state of one device; each setter copies fields from one decoded packet:
 * version, status, real-time, vibrate, conversion or setting. The rest of the class turns that
 * state into display text and mode checks. getOffset and the on/off checks branch on major and
 * minor, so setVersion must have run for their results to match the firmware. Voltages are divided
 * by 1000 for display, and state labels come from Android string resources through the caller's
 * Context.
 */
package com.zensatec.device.gob;

import android.content.Context;
import android.content.res.Resources;

import com.zensatec.device.R;

import java.util.Calendar;

public class GobDeviceInfo {
    /**
     * Mode codes as they arrive in the status packet's first byte; 8 has no constant, so it shows
     * as "-" in getStateText and as the unknown label in getBriefText.
     */
    public static final byte MODE_INIT = 1;
    public static final byte MODE_WORK = 2;
    public static final byte MODE_LOOSE = 3;
    public static final byte MODE_DOWN = 4;
    public static final byte MODE_MANUAL = 5;
    public static final byte MODE_WAIT = 6;
    public static final byte MODE_SET = 7;
    public static final byte MODE_ON = 9;

    public static final byte ResetControl = 0x12;

    public String mac;
    public String name;
    public int major;
    public int minor;
    public int build;
    public int voltage;
    public int k;
    public int b;
    public int c;
    public int offset;
    public int downVoltage;
    public int downTimeout;
    public int relay;
    public byte mode;
    public int rtVoltage;
    public int cutOutCountdown;
    public int cutInCountdown;
    public int vibrateValue;
    public int vibrateTimeout;
    public int chargeVoltage;
    public int chargeTimeout;
    public int surge;
    public boolean advertised;
    public boolean loosing;
    public boolean locked;

    /**
     * Time of the last vibrate packet with a positive timeout; null until such a packet arrives.
     */
    private Calendar vibTime;

    public GobDeviceInfo() {
        this.reset();
    }

    /**
     * relay and mode start at -1, which matches no code, so the relay and state texts show "-"
     * until a status packet arrives. locked starts true, so version text reads locked before any
     * status.
     */
    private void reset() {
        this.major = 0;
        this.minor = 0;
        this.build = 0;
        this.voltage = 0;
        this.c = 0;
        this.b = 0;
        this.downVoltage = 0;
        this.downTimeout = 0;
        this.relay = -1;
        this.mode = -1;
        this.vibrateValue = 0;
        this.chargeVoltage = 0;
        this.vibrateTimeout = 0;
        this.locked = true;
        this.loosing = false;
        this.surge = 0;
    }

    /**
     * Compares the version numerically: 2.9 gives false, 2.10 gives true, and any major above 2
     * gives true.
     */
    public boolean isV210Later() {
        return this.major > 2 || (this.major == 2 && this.minor >= 10);
    }

    // firmware before 2.10 reports the offset as the conversion compensation
    public int getOffset() {
        if (this.isV210Later())
            return this.offset;
        else
            return this.c;
    }

    public void setVersion(GobVersionPacket p) {
        this.major = p.major;
        this.minor = p.minor;
        this.build = p.build;
    }

    public void setStatus(GobStatusPacket p) {
        this.mode = p.mode;
        this.relay = p.relay;
        this.voltage = p.voltage;
        // Any nonzero lock byte counts as locked.
        this.locked = p.locked != 0;
        // loosing is derived from the mode, not from a separate flag.
        this.loosing = p.mode == MODE_LOOSE;
        this.surge = p.surge;
    }

    public void setRt(GobRtPacket p) {
        this.rtVoltage = p.voltage;
        this.cutOutCountdown = p.cutOutTimeout;
        this.cutInCountdown = p.cutInTimeout;
    }

    public void setVibrate(GobVibratePacket p) {
        this.vibrateValue = p.value;
        this.vibrateTimeout = p.timeout;
        // Only a positive timeout restarts the clock; a packet with timeout 0 keeps the earlier
        // vibTime.
        if (this.vibrateTimeout > 0) {
            this.vibTime = Calendar.getInstance();
        }
    }

    /**
     * Elapsed whole seconds, truncated, e.g. 2999 ms gives 2. Returns Long.MAX_VALUE when no
     * vibrate time was recorded, so a comparison against any limit reads as long ago.
     */
    public long getVibTimeSeconds() {
        if (this.vibTime != null) {
            Calendar now = Calendar.getInstance();
            return (now.getTimeInMillis() - this.vibTime.getTimeInMillis()) / 1000;
        }

        return Long.MAX_VALUE;
    }

    public boolean isCharging() {
        // While chargeVoltage is still 0 (before setSettingConfig), this is true for every
        // non-negative voltage.
        return this.voltage >= this.chargeVoltage;
    }

    public void setRemote(GobRemotePacket p) {

    }

    /**
     * c keeps the compensation, which getOffset returns for firmware before 2.10.
     */
    public void setConvertConfig(GobConvertPacket p) {
        this.k = p.k;
        this.b = p.b;
        this.c = p.compensate;
    }

    public String getVersionText() {
        // Version 2.10.3 while locked gives "2.10.3 (locked) ", with a trailing space.
        return String.format("%d.%d.%d", this.major, this.minor, this.build) + (locked?" (locked) ":"");
    }

    public void setSettingConfig(GobSettingPacket p) {
        this.offset = p.offset;
        this.downVoltage = p.cutOutVoltage;
        this.downTimeout = p.cutOutTimeout;
        // The cut-in settings are stored as the charge fields, so isCharging compares against the
        // cut-in voltage.
        this.chargeVoltage = p.cutInVoltage;
        this.chargeTimeout = p.cutInTimeout;
        // Only a flag byte of exactly 1 counts as advertised.
        this.advertised = p.advertised == 1;
    }

    public String getVoltageText() {
        if (this.voltage == 0) return "-";
        // 12345 gives "12.35". String.format uses the default locale, so the decimal separator may
        // be a comma.
        return String.format("%.2f", (float)this.voltage / 1000);
    }

    public String getCutOutVoltageText() {
        if (this.downVoltage == 0) return "-";
        return String.format("%.2f", (float)this.downVoltage / 1000);
    }

    public String getCutOutTimeoutText() {
        return formatTimeText(this.downTimeout);
    }

    public String getCutInVoltageText() {
        if (this.chargeVoltage == 0) return "-";
        return String.format("%.2f", (float)this.chargeVoltage / 1000);
    }

    public String getCutInTimeoutText() {
        return formatTimeText(this.chargeTimeout);
    }

    /**
     * Takes whole seconds and does not cap minutes at 59, so 3725 gives "00:62:05". Zero or
     * negative gives "-".
     */
    private String formatTimeText(int timeout) {
        if (timeout > 0) {
            int m = timeout / 60;
            int s = timeout % 60;
            return String.format("00:%02d:%02d", m, s);
        }

        return "-";
    }

    // countdowns are reported in tenths of a second
    public String getCutOutCountdownText() {
        // 1234 tenths become 123 s and show as "00:02:03". A countdown of 1 to 9 tenths divides to
        // 0 and also shows "-".
        if (this.cutOutCountdown > 0)
            return formatTimeText(this.cutOutCountdown / 10);
        else
            return "-";
    }

    public String getCutInCountdownText() {
        if (this.cutInCountdown > 0)
            return formatTimeText(this.cutInCountdown / 10);
        else
            return "-";
    }

    public boolean isRelay() {
        return this.relay == 1;
    }

    public String getVibrateValueText() {
        if (this.vibrateValue == 0) return "-";
        // Positive values get an explicit plus sign; negative values carry their own minus sign.
        if (this.vibrateValue > 0) return String.format("+%d", this.vibrateValue);
        return String.format("%d", this.vibrateValue);
    }

    public String getVibrateTimeoutText() {
        if (this.vibrateTimeout == 0) return "-";
        return String.format("%d", this.vibrateTimeout);
    }

    /**
     * An offset of zero shows as "-" rather than "0".
     */
    public String getOffsetText() {
        int offset = this.getOffset();
        if (offset > 0) return String.format("+%d", offset);
        if (offset < 0) return String.format("%d", offset);

        return "-";
    }

    public String getSurgeValueText() {
        // Values of 50 or less show as "-"; 1500 gives "1.50 V".
        if (this.surge <= 50) return "-";
        return String.format("%.2f V", (float)this.surge / 1000);

    }

    public String getAdvertisedText() {
        return this.advertised?"YES":"NO";
    }

    public final Resources getResources(Context context) {
        return context.getResources();
    }

    public String getRelayText(Context context) {

        // Relay 2 means off. Relay 1 means on, shown as temporarily on while in wait mode. Any
        // other value, including the initial -1, gives "-".
        if (this.relay == 2) return getResources(context).getString(R.string.gob_info_off);

        if (this.relay == 1){
            if(this.mode == MODE_WAIT) return getResources(context).getString(R.string.gob_info_temp_on);
            else return getResources(context).getString(R.string.gob_info_on);
        }

        return "-";
    }

    public String getStateText(Context context) {
        // Manual mode is split by relay state. MODE_ON shares the same on label as manual with
        // relay 1.
        if (this.mode == MODE_INIT) return getResources(context).getString(R.string.gob_state_init);
        if (this.mode == MODE_WORK) return getResources(context).getString(R.string.gob_state_work);
        if (this.mode == MODE_DOWN) return getResources(context).getString(R.string.gob_state_down);
        if (this.mode == MODE_LOOSE) return getResources(context).getString(R.string.gob_state_loose);
        if (this.mode == MODE_MANUAL && this.relay == 1) return getResources(context).getString(R.string.gob_state_on);
        if (this.mode == MODE_MANUAL && this.relay != 1) return getResources(context).getString(R.string.gob_state_off);
        if (this.mode == MODE_WAIT) return getResources(context).getString(R.string.gob_state_wait);
        if (this.mode == MODE_SET) return getResources(context).getString(R.string.gob_state_setting);
        if (this.mode == MODE_ON) return getResources(context).getString(R.string.gob_state_on);

        return "-";
    }

    public String getBriefText(Context context) {
        // Groups the modes into automatic (init, work, loose, down), manual (on, manual, wait),
        // setting, or unknown for anything else.
        if (this.mode == MODE_INIT || this.mode == MODE_WORK || this.mode == MODE_LOOSE || this.mode == MODE_DOWN) return getResources(context).getString(R.string.gob_mode_auto);
        if (this.mode == MODE_ON || this.mode == MODE_MANUAL || this.mode == MODE_WAIT) return getResources(context).getString(R.string.gob_mode_manual);
        if (this.mode == MODE_SET) return getResources(context).getString(R.string.gob_state_setting);

        return getResources(context).getString(R.string.gob_state_unknown);
    }

    public boolean isModeAuto() {
        return this.mode == MODE_INIT || this.mode == MODE_WORK || this.mode == MODE_LOOSE || this.mode == MODE_DOWN;
    }

    /**
     * For major 1, on is read as manual mode with relay 1. Any other major, including 0 before
     * setVersion, needs MODE_ON.
     */
    public boolean isModeOn() {
        if (this.major == 1) return this.mode == MODE_MANUAL && this.relay == 1;
        else return this.mode == MODE_ON;
    }

    public boolean isModeOff() {
        // For major 1, manual counts as off only with relay 2, and wait always counts. For other
        // majors, manual and wait both count as off.
        if (this.major == 1) return this.mode == MODE_WAIT || (this.mode == MODE_MANUAL && this.relay == 2);
        else return this.mode == MODE_MANUAL || this.mode == MODE_WAIT;
    }
}
