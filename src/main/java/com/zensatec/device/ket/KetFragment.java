/*
 * Shows a knob-controlled power device. Incoming KetData is stored by onDataUpdated and drawn by
 * updateViews onto the KnobView and labels, while knob gestures and the eco button write command
 * frames over the device connection. lastChangeTime, dialedPower and firstLoad are shared between
 * the knob listener and updateViews: a dialed value is not overwritten for two seconds, and the
 * knob animates once after each reset.
 */
package com.zensatec.device.ket;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import lib.common.device.ConnectionState;

import java.util.Calendar;

import com.zensatec.device.R;
import com.zensatec.device.ui.DeviceFragment;

public class KetFragment extends DeviceFragment {

  private static final int alertColor = Color.rgb(255, 8, 8);
  private static final int dimColor = Color.rgb(128, 128, 128);
  KnobView knobView;
  TextView activeValueLabel;
  TextView targetValueLabel;
  TextView versionLabel;
  TextView nameLabel;
  TextView unitLabel;
  TextView decLabel;
  TextView ecoButton;
  /**
   * Time of the last knob movement. Null means no change is pending, and isIdle clears it once two
   * seconds have passed.
   */
  Calendar lastChangeTime;
  int dialedPower;
  private boolean firstLoad;
  private KetData data;
  private KnobView.ValueChangeListener valueListener = new KnobValueListener(this);

  private void sendTargetPower(float value) {
    // Scales the 0..1 knob fraction by 10000 and rounds down to a multiple of 100: 0.4567 becomes
    // 4567, then 45 by integer division, then 4500.
    int powerMilliKW = ((int) (value * 10000) / 100) * 100;

    // bytes 2-3: target, bytes 4-5: reserve time (both little-endian)
    byte[] cmd = {-14, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // 4500 is 0x1194, so byte 2 gets 0x94 and byte 3 gets 0x11. The reserve time already held in
    // data is sent unchanged.
    cmd[2] = (byte) powerMilliKW;
    cmd[3] = (byte) (powerMilliKW >> 8);
    cmd[4] = (byte) data.reserveTime;
    cmd[5] = (byte) (data.reserveTime >> 8);

    device.getConnection().write(cmd);
  }

  /**
   * Reports false for 2000 ms after the last knob change. The first call after that window resets
   * lastChangeTime, so later calls skip the clock read.
   */
  private boolean isIdle() {
    if (this.lastChangeTime != null) {
      if (Calendar.getInstance().getTimeInMillis() - this.lastChangeTime.getTimeInMillis() < 2000L) {
        return false;
      }
      this.lastChangeTime = null;
    }

    return true;
  }

  private void clearDisplay() {
    this.knobView.setTargetValue(0.0F, false);
    this.knobView.setValue(0.0F, false);
    this.activeValueLabel.setText("");
    this.targetValueLabel.setText("");
    this.versionLabel.setText("");
    this.nameLabel.setText("");
    this.decLabel.setText("");
    // Setting firstLoad again makes the next connected update animate the knob to the device
    // values.
    this.firstLoad = true;
    this.unitLabel.setTextColor(dimColor);
  }

  private void sendEcoTime() {
    int theTime = 0;
    // With no reserve time the fixed value 0x0E10 is sent. Otherwise the reserve is doubled and
    // rounded down to a multiple of 3600: 5400 becomes 10800, and 30000 becomes 60000 and then
    // 57600.
    if (this.data.reserveTime == 0) {
      theTime = 0x0E10;
    } else {
      theTime = this.data.reserveTime * 2;
      theTime = theTime - theTime % (60 * 60);

      // Results above 57600 or below zero are sent as 0; for example, a reserve of 32400 doubles
      // to 64800 and becomes 0.
      if ((theTime > 60 * 60 * 16) || (theTime < 0)) {
        theTime = 0;
      }
    }

    // bytes 2-3: target, bytes 4-5: reserve time (both little-endian)
    byte[] cmd = {-14, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Unlike sendTargetPower, the target bytes come from the device's reported targetPower, not
    // from the knob.
    cmd[2] = (byte) this.data.targetPower;
    cmd[3] = (byte) (this.data.targetPower >> 8);
    cmd[4] = (byte) theTime;
    cmd[5] = (byte) (theTime >> 8);

    device.getConnection().write(cmd);
  }

  @Override
  protected boolean onDataUpdated(Object data) {
    if (data instanceof KetData) {
      this.data = (KetData) data;
      return true;
    }

    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_device_ket;
  }

  @Override
  protected int getTitleId() {
    return R.id.device_title;
  }

  @Override
  protected void setActive(boolean active) {
    super.setActive(active);
    // The listener is installed only on activation, but the display is cleared in both cases.
    if (active) {
      knobView.setValueChangedListener(this.valueListener);
    }
    clearDisplay();
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.device_name_text:
        super.editDeviceName();
        return;
      case R.id.eco_button:
        sendEcoTime();
        return;
      case R.id.btn_unregister:
        super.unregisterDevice();
        return;
    }
  }

  @Override
  protected void updateViews() {

    // While not idle, the label shows the dialed power instead of device data, so a knob change is
    // not overwritten by the next update.
    knobView.setActive(connectionState == ConnectionState.Connected);
    if (connectionState == ConnectionState.Connected) {
      if (isIdle()) {
        this.targetValueLabel.setText(this.data.getTargetText());

        if (this.firstLoad) {
          // The first animation waits until both powers are positive, so a zero reading keeps
          // firstLoad set and the animation is tried again on the next idle update.
          if ((this.data.currentPower > 0) && (this.data.targetPower > 0)) {

            // The knob's value arc takes targetPower and its target arc takes currentPower, each
            // divided by 10000, so 4500 shows as 0.45 of a turn.
            knobView.setValue(this.data.targetPower / 10000.0F, true);
            knobView.setTargetValue(this.data.currentPower / 10000.0F, true);

            this.firstLoad = false;
            Log.i("Devco.PoseFragment", "//// first load knob view.");
          }
        } else {
          knobView.setValue(this.data.targetPower / 10000.0F, false);
          knobView.setTargetValue(this.data.currentPower / 10000.0F, false);
          // The positive-reserve guard avoids dividing by zero, and the float cast keeps the ratio
          // fractional: 1800 of 3600 gives 0.5.
          if (this.data.reserveTime > 0) {
            knobView.setTimeoutValue((float) this.data.remainingTime / this.data.reserveTime);
          }
        }

      } else {
        this.targetValueLabel.setText(String.format("%d", this.dialedPower));
      }

      this.activeValueLabel.setText(this.data.getActiveText());
      this.decLabel.setText(this.data.getDecText());
      this.versionLabel.setText(this.data.version);
      this.nameLabel.setText(device.getName());
      this.unitLabel.setTextColor(this.data.status == 2 ? alertColor : dimColor);
      // Integer division shows whole units only: a reserve of 7200 gives "2" followed by the unit
      // string.
      this.ecoButton.setText(this.data.reserveTime == 0 ?
          getResources().getString(R.string.ket_txt_no_reserve) :
          this.data.reserveTime / 3600 + getResources().getString(R.string.ket_txt_unit));
    } else {
      clearDisplay();
    }

    super.updateViews();
  }

  /**
   * Turning the knob shows the dialed power (a multiple of 100) in place of the target for the
   * idle window; letting go sends it.
   */
  static class KnobValueListener implements KnobView.ValueChangeListener {
    private final KetFragment fragment;

    KnobValueListener(KetFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onValueChanged(float value) {
      // Stamping the time starts the two-second window in which updateViews shows dialedPower
      // instead of device data.
      fragment.lastChangeTime = Calendar.getInstance();
      fragment.dialedPower = ((int) (value * 10000) / 100) * 100;
      fragment.targetValueLabel.setText(String.format("%d", fragment.dialedPower));
    }

    @Override
    public void onTargetChanged(float value) {
      // onValueChanged runs first, so the label and the idle window reflect the released position
      // before the command is written.
      onValueChanged(value);
      fragment.sendTargetPower(value);
    }
  }
}
