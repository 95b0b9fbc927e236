/*
 * Device screen for one gob unit: it shows the latest state reported by the device layer and turns
 * taps into controller commands. Each incoming GobState is merged into the single deviceState
 * field in onDataUpdated, and updateViews copies that state into the labels, switches and debug
 * rows. Taps arrive in onClick, which refuses everything but unregistering until the device is
 * verified, and then opens a confirmation, picker or input dialog. The static listener classes
 * hold the fragment and send the matching command through getController once the user agrees. They
 * read shared fields such as voltageIndex and calibrateMilliVolts, which the dialog steps set
 * first.
 */
package com.zensatec.device.gobs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.bluetooth.GobManager;
import com.zensatec.device.gob.GobDeviceInfo;
import com.zensatec.device.ui.DeviceFragment;
import com.zensatec.device.widget.SettingBar;
import com.zensatec.widgets.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lib.common.device.ConnectionState;
import lib.common.ble.DeviceManager;
import lib.common.dialog.InputDialog;
import lib.common.dialog.ListPickerDialog;
import lib.common.view.dialog.DialogStyle;

public class GobFragment extends DeviceFragment {
    /**
     * Relay colours: blue for relay state 1, red for state 2, and gray for any other value. The
     * voltage title uses only blue or red.
     */
    private static final int colorBlue = Color.rgb(0x10, 0x80, 0xc0);
    private static final int colorRed = Color.rgb(0xff, 0x00, 0x00);
    private static final int colorGray = Color.rgb(0x80, 0x80, 0x80);
    TextView mDeviceModeTitle;
    TextView mDeviceVoltageTitle;
    TextView mDeviceSetVolLabel;
    TextView mDeviceRelayLabel;
    SwitchButton mDeviceHoldButton;
    SwitchButton mDeviceAutoButton;
    SwitchButton mDeviceBrokeButton;
    SettingBar mHoldPane;
    SettingBar mRelayText;
    NestedScrollView mContentMajorPane;

    SettingBar mStateLabel;
    SettingBar mMacText;
    SettingBar mVersionText;
    SettingBar mNameLabel;
    SettingBar mModelText;
    SettingBar mStateText;
    SettingBar mVoltageText;
    SettingBar mDownVoltageText;
    SettingBar mHoldTimesText;
    SettingBar mDeviceChargeVoltageLabel;
    // 00:00:00
    SettingBar mHoldLabel;
    SettingBar mResetButton;

    //带有调试标识的区域
    View mDebugView;
    SettingBar mRebootTimesLabel;
    // times
    SettingBar mDownTimesLabel;
    SettingBar mDownCodeLabel;
    SettingBar mDeviceCompensateLabel;

    SettingBar mDeviceFusedDownVoltageLabel;
    SettingBar mDeviceFusedUpVoltageLabel;
    SwitchButton mDeviceFusedEnabledButton;
    SettingBar mDeviceAdvertisedLabel;
    View mListView;


    /**
     * Time of the previous tap on the version row; null until the first tap, so that tap always
     * starts a new count.
     */
    private Calendar lastTapTime;
    private int tapCount;

    /**
     * Set by the fifth quick tap on the version row and never cleared here; it shows the debug
     * view and hold pane even when the manager's debug mode is off.
     */
    private boolean debugUnlocked = false;
    /**
     * Copy of the manager's debug mode, refreshed on each updateViews; it alone gates the
     * advertised, compensate and reset rows.
     */
    private boolean debugMode = false;
    int selectedIndex;
    /**
     * Zero-based level picked from the cut-out list; confirmVoltage writes it and
     * VoltageConfirmListener reads it, so it must be set before the confirmation is shown.
     */
    int voltageIndex;
    /**
     * Calibration target in millivolts, where 12500 means 12.50 V; it prefills the calibration
     * dialog and keeps the last value entered.
     */
    int calibrateMilliVolts = 12500;
    /**
     * One instance for the fragment's life: onDataUpdated merges each incoming state into it
     * instead of replacing it.
     */
    GobState deviceState = new GobState();

    /**
     * Resolves the controller from the manager's current device on every call; the cast throws
     * ClassCastException if that controller is not a GobController.
     */
    final GobController getController() {
        return (GobController) DeviceManager.getInstance( getActivity()).getCurrentDevice().getController();
    }

    private void showResetConfirm() {
        showConfirm(getResources().getString(R.string.gob_device_msg_confirm_reset), new ResetConfirmListener(this));
    }

    private void setAutoMode() {
        // Does nothing in work mode; otherwise sends the auto control mode.
        if (isConnected() && deviceState.mode != GobDeviceInfo.MODE_WORK) {
            getController().setMode(GobManager.CONTROL_MODE_AUTO);

            Log.i("Zensatec.GobFragment", "update the auto mode");
        }
    }

    private void confirmBrokeMode() {
        // Skips the confirmation when the state is already manual without hold, since that is the
        // broke state the button shows.
        if (isConnected() && !(deviceState.mode == GobDeviceInfo.MODE_MANUAL && !deviceState.isHold())) {
            showConfirm(getResources().getString(R.string.gob_msg_confirm_broke_mode), new BrokeModeConfirmListener(this));
        }
    }

    private void showCalibrateDialog() {
        InputDialog dialogBuilder = new InputDialog(getActivity());

        dialogBuilder.setCancelable(false);
        // Locale.US keeps a dot as the decimal mark, so Float.parseFloat in CalibrateInputListener
        // can read the prefilled text back; 12500 shows as 12.50.
        dialogBuilder.setInputText(String.format(Locale.US, "%.2f", calibrateMilliVolts / 1000F));
        dialogBuilder.setMessage(getResources().getString(R.string.gob_calibrate_text));
        dialogBuilder.setNegativeText(getResources().getString(R.string.gob_cancel_text));
        dialogBuilder.setPositiveText(getResources().getString(R.string.gob_setup_vol_text));

        dialogBuilder.setOnInputListener(new CalibrateInputListener(this));

        dialogBuilder.show();
    }

    private void showDownVoltagePicker() {
        // The list position is the level index: position 0 is 11.50 V and each step adds 0.25 V,
        // which matches the formula in VoltageConfirmListener.
        List<String> items = new ArrayList<>();
        items.add("L-1: 11.50V");
        items.add("L-2: 11.75V");
        items.add("L-3: 12.00V");
        items.add("L-4: 12.25V");
        items.add("L-5: 12.50V");

        ListPickerDialog picker = new ListPickerDialog(getActivity());
        picker.setTitle(null);
        picker.setItems(items);
        picker.setOnItemPickListener(new DownVoltagePickListener(this));
        picker.setGravity(Gravity.CENTER);
        picker.setStyle(DialogStyle.DEFAULT);
        picker.show();
    }

    private void confirmHoldMode() {
        // Skips the confirmation when the state is already manual with hold.
        if (isConnected() && !(deviceState.mode == GobDeviceInfo.MODE_MANUAL && deviceState.isHold())) {
            showConfirm(getResources().getString(R.string.gob_msg_confirm_hold_mode), new HoldModeConfirmListener(this));
        }
    }

    private void toggleAdvertised() {
        if (isConnected()) {
            // Sends the inverse of the last reported value. deviceState changes only when the
            // device reports back, so the message shows the same inverse.
            getController().setAdvertised(!deviceState.advertised);
            showMessage("/// set advertised to " + !deviceState.advertised);

            Log.i("Zensatec.GobFragment", "update advertised value");
        }
    }

    private void onVersionTapped() {
        // A tap counts toward a streak only if it comes less than 2000 ms after the previous one;
        // otherwise the count restarts at 1.
        boolean retired = lastTapTime == null || (Calendar.getInstance().getTimeInMillis() - lastTapTime.getTimeInMillis()) >= 2000;
        if (retired) {
            tapCount = 1;
        }
        else {
            tapCount++;
            // The fifth quick tap unlocks only once, and the tenth tap of a streak calls
            // unlockHiddenFeatures. The count keeps rising past 10 during a long streak, so that
            // call fires once per streak.
            if (!debugUnlocked && tapCount == 5) {
                showMessage(getResources().getString(R.string.gob_msg_unlock_mode));
                debugUnlocked = true;
            }
            else if (tapCount == 10) {
                unlockHiddenFeatures();
            }
        }
        // Stored after counting, so the 2000 ms gap is measured between consecutive taps, not from
        // the start of the streak.
        lastTapTime = Calendar.getInstance();
    }

    /**
     * Short title. Work, loose and cut-out all read as auto, and manual and wait as manual. Unknown
     * modes give "-".
     */
    private String getModeName(byte mode) {
        if (mode == GobDeviceInfo.MODE_INIT) {
            return getResources().getString(R.string.gob_mode_init);
        }
        else if (mode == GobDeviceInfo.MODE_WORK) {
            return getResources().getString(R.string.gob_mode_auto);
        }
        else if (mode == GobDeviceInfo.MODE_DOWN) {
            return getResources().getString(R.string.gob_mode_auto);
        }
        else if (mode == GobDeviceInfo.MODE_LOOSE) {
            return getResources().getString(R.string.gob_mode_auto);
        }
        else if (mode == GobDeviceInfo.MODE_MANUAL) {
            return getResources().getString(R.string.gob_mode_manual);
        }
        else if (mode == GobDeviceInfo.MODE_WAIT) {
            return getResources().getString(R.string.gob_mode_manual);
        }
        else if (mode == GobDeviceInfo.MODE_SET) {
            return getResources().getString(R.string.gob_mode_set);
        }
        else if (mode == 0x08) {
            return getResources().getString(R.string.gob_mode_fused);
        }
        return "-";
    }

    /**
     * Detailed state text: unlike getModeName it tells down, loose and wait apart. Unknown modes
     * give "-".
     */
    private String getModeText(byte mode) {
        if (mode == GobDeviceInfo.MODE_INIT) {
            return getResources().getString(R.string.gob_mode_init);
        }
        else if (mode == GobDeviceInfo.MODE_WORK) {
            return getResources().getString(R.string.gob_mode_auto);
        }
        else if (mode == GobDeviceInfo.MODE_DOWN) {
            return getResources().getString(R.string.gob_mode_down);
        }
        else if (mode == GobDeviceInfo.MODE_LOOSE) {
            return getResources().getString(R.string.gob_mode_loose);
        }
        else if (mode == GobDeviceInfo.MODE_MANUAL) {
            return getResources().getString(R.string.gob_mode_manual);
        }
        else if (mode == GobDeviceInfo.MODE_WAIT) {
            return getResources().getString(R.string.gob_mode_wait);
        }
        else if (mode == GobDeviceInfo.MODE_SET) {
            return getResources().getString(R.string.gob_mode_set);
        }
        else if (mode == 0x08) {
            return getResources().getString(R.string.gob_mode_fused);
        }
        return "-";
    }


    private void confirmVoltage(int index) {
        voltageIndex = index;

        // The message shows the level counted from 1, so index 0 reads as level 1, matching the
        // L-1 label.
        showConfirm(String.format(getResources().getString(R.string.gob_device_msg_confirm_voltage), (index + 1)), new VoltageConfirmListener(this));
    }

    /**
     * Relay state 1 maps to blue and 2 to red; any other value, 0 included, maps to gray.
     */
    private int getRelayColor(int state) {
        switch (state) {
            case 1:
                return colorBlue;
            case 2:
                return colorRed;
        }
        return colorGray;
    }

    private String getRelayText(int state) {
        switch (state) {
            case 1:
                return getResources().getString(R.string.gob_title_connected);
            case 2:
                return getResources().getString(R.string.gob_title_disconnected);
        }
        return "-";
    }

    private boolean isConnected() {
        // True only when a device, its controller and a state object are present and the
        // connection state is exactly Connected. The mode, hold, broke, advertised, fused and
        // calibration actions check it before they send a command or open their dialog.
        return device != null && device.getController() != null && deviceState != null && connectionState == ConnectionState.Connected;
    }

    final void confirmCalibrate() {
        String msg = getResources().getString(R.string.gob_device_msg_confirm_calibrate);
        // Shows the target in volts, so 12800 mV reads as 12.8. The listener converts the same
        // field again when Yes is clicked.
        showConfirm(String.format(msg, calibrateMilliVolts / 1000F), new CalibrateConfirmListener(this));
    }

    private void onCompensateClicked() {
        if (!isConnected()) {
            return;
        }
        showCalibrateDialog();
    }

    private void toggleFused() {
        if (isConnected()) {
            // As with advertised, the inverse of the last reported value is sent and echoed.
            getController().setFusedEnabled(!deviceState.fusedEnabled);
            showMessage("/// set fused to " + !deviceState.fusedEnabled);

            Log.i("Zensatec.GobFragment", "update fused value");
        }
    }

    @Override
    protected boolean onDataUpdated(Object state) {
        if (state instanceof GobState) {
            // Merged into the existing object, so the views always read this one field.
            deviceState.update((GobState) state);

            // a device counts as verified once it is unlocked or in set mode
            if (!device.verified && (!deviceState.locked || deviceState.mode == GobDeviceInfo.MODE_SET)) {
                device.verified = true;
                DeviceManager.getInstance(getActivity()).addVerifiedDevice(device.mac);
            }
            // True tells the caller this state was handled; any other state type returns false.
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_gob;
    }

    @Override
    protected int getTitleId() {
        return R.id.device_title;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            try {
                // The null check skips scrolling while the pane is unset. Any failure is shown as
                // a message and logged instead of being thrown.
                if (mContentMajorPane != null) {
                    mContentMajorPane.scrollTo(0, 0);
                }
            } catch (Exception err) {
                showMessage("GF.onActive: " + err.getMessage());
                err.printStackTrace();
            }
        }
    }

    public void onClick(View view) {
        try {
            // Unregistering is allowed before verification; every other tap is refused until
            // onDataUpdated marks the device verified.
            if (view.getId() == R.id.btn_unregister) {
                super.unregisterDevice();
                return;
            }
            if (!device.verified) {
                showMessage(getResources().getString(R.string.gob_msg_not_verified_yet));
                return;
            }
            switch (view.getId()) {
                case R.id.device_name_label:
                    super.editDeviceName();
                    break;
                case R.id.device_mode_hold_button:
                case R.id.device_mode_hold_pane:
                    confirmHoldMode();
                    break;
                case R.id.device_mode_broke_button:
                case R.id.device_mode_broke_pane:
                    confirmBrokeMode();
                    break;
                case R.id.device_down_voltage_text:
                    showDownVoltagePicker();
                    break;
                case R.id.device_compensate_label:
                    onCompensateClicked();
                    break;
                case R.id.device_mode_auto_button:
                case R.id.device_mode_auto_pane:
                    setAutoMode();
                    break;
                case R.id.device_advertised_label:
                    toggleAdvertised();
                    break;
                case R.id.device_version_text:
                    onVersionTapped();
                    break;
                case R.id.device_reset_settings_button:
                    showResetConfirm();
                    break;
                case R.id.device_fused_enabled_button:
                case R.id.device_fused_enabled_label:
                    toggleFused();
                    break;
                default:
            }
        } catch (Exception err) {
            // Exceptions from any action are caught here, printed and shown with a GF.onClick
            // prefix, so they do not leave this handler.
            err.printStackTrace();
            showMessage("GF.onClick: " + err.getMessage());
        }
    }

    @Override
    protected void updateViews() {
        // Placed outside the deviceState check so the connection state is refreshed on every
        // update.
        mStateLabel.setRightText(getStateText(connectionState));

        if (deviceState != null) {
            mMacText.setRightText(device.mac);
            // A locked device gets a "(locked)" suffix after its version.
            mVersionText.setRightText(deviceState.version + (deviceState.locked ? " (locked) " : ""));
            mNameLabel.setRightText(device.getName());
            mModelText.setRightText(deviceState.getModel());
            mStateText.setRightText(getModeText(deviceState.mode));

            mRelayText.setRightText(getRelayText(deviceState.relayState));
            mDeviceModeTitle.setText(getModeName(deviceState.mode));
            mDeviceVoltageTitle.setText(deviceState.getVoltageText());
            mDeviceRelayLabel.setText(getRelayText(deviceState.relayState));
            mDeviceRelayLabel.setTextColor(getRelayColor(deviceState.relayState));

            mVoltageText.setRightText(String.format("%d", deviceState.voltage));
            // Voltages are held in millivolts and shown as volts with two decimals, so 11750 gives
            // 11.75 V.
            mDownVoltageText.setRightText(String.format("%.2f V", deviceState.getDownVoltage() / 1000F));
            mHoldTimesText.setRightText(String.format("%d min(s)", deviceState.holdMinutes));
            mDeviceChargeVoltageLabel.setRightText(String.format("%.2f V", deviceState.chargeVoltage / 1000F));
            // holdTime counts tenths of a second: 7350 gives 735 s, shown as 00:12:15. Minutes are
            // not carried into hours, so 75 minutes shows as 00:75:00. The label shows "-" unless
            // a hold is running with a positive time.
            if (deviceState.holdTime > 0 && deviceState.holding) {
                int secs = deviceState.holdTime / 10;
                int mins = secs / 60;
                secs = secs % 60;
                mHoldLabel.setRightText(String.format("00:%02d:%02d", mins, secs));
            }
            else {
                mHoldLabel.setRightText("-");
            }
            mDeviceAutoButton.setChecked(deviceState.isAutoMode());
            mDeviceHoldButton.setChecked(deviceState.mode == GobDeviceInfo.MODE_MANUAL && deviceState.isHold());
            // Broke is checked for manual without hold, and also for wait.
            mDeviceBrokeButton.setChecked((deviceState.mode == GobDeviceInfo.MODE_MANUAL && !deviceState.isHold()) || (deviceState.mode == GobDeviceInfo.MODE_WAIT));

            mRebootTimesLabel.setRightText(String.format("%d", deviceState.rebootTimes));
            mDownTimesLabel.setRightText(String.format("%d", deviceState.downTimes));
            mDownCodeLabel.setRightText(deviceState.getDownCode());

            mDeviceSetVolLabel.setText(String.format("%.2f V", deviceState.getDownVoltage() / 1000F));
            mDeviceCompensateLabel.setRightText("# " + deviceState.compensate);

            // Unlike the relay label, the voltage title has no gray: any relay state other than 1
            // turns it red.
            int text_color = (deviceState.relayState == 1) ? colorBlue : colorRed;
            mDeviceVoltageTitle.setTextColor(text_color);

            mDeviceFusedDownVoltageLabel.setRightText(String.format("%.2f V", deviceState.fusedDownVoltage / 1000F));
            mDeviceFusedUpVoltageLabel.setRightText(String.format("%.2f V", deviceState.fusedUpVoltage / 1000F));
            mDeviceFusedEnabledButton.setChecked(deviceState.fusedEnabled);
            mDeviceAdvertisedLabel.setRightText(deviceState.advertised ? "yes" : "no");
        }

        // The mode switches are enabled only while Connected, whatever the stored state says.
        mDeviceAutoButton.setEnabled(connectionState == ConnectionState.Connected);
        mDeviceHoldButton.setEnabled(connectionState == ConnectionState.Connected);
        mDeviceBrokeButton.setEnabled(connectionState == ConnectionState.Connected);

        debugMode = DeviceManager.getInstance(getActivity()).isDebugMode();
        // The debug view and hold pane show when taps have unlocked debug or the manager is in
        // debug mode. The advertised, compensate and reset rows need the manager's debug mode.
        mDebugView.setVisibility((deviceState != null && debugUnlocked) || DeviceManager.getInstance(getActivity()).isDebugMode() ? View.VISIBLE : View.GONE);
        mHoldPane.setVisibility((deviceState != null && debugUnlocked) || debugMode ? View.VISIBLE : View.GONE);
        mDeviceAdvertisedLabel.setVisibility(debugMode ? View.VISIBLE : View.GONE);
        mDeviceCompensateLabel.setVisibility(debugMode ? View.VISIBLE : View.GONE);
        mResetButton.setVisibility(debugMode ? View.VISIBLE : View.GONE);
    }

    /** Yes on the reset confirmation: the device resets its settings. */
    static class ResetConfirmListener implements DialogInterface.OnClickListener {
        /**
         * The subclasses below reuse this field and constructor and override only onClick; this
         * base class sends a settings reset.
         */
        final GobFragment fragment;

        ResetConfirmListener(GobFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.getController().resetSettings();
        }
    }

    /** Yes on the broke confirmation: manual mode with the relay off. */
    static class BrokeModeConfirmListener extends ResetConfirmListener {
        BrokeModeConfirmListener(GobFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.getController().setMode(GobManager.CONTROL_MODE_OFF);
        }
    }

    /** Yes on the hold confirmation: manual mode with the relay switched on and held. */
    static class HoldModeConfirmListener extends ResetConfirmListener {
        HoldModeConfirmListener(GobFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.getController().doSwitch(true);
        }
    }

    /** Yes on the level confirmation: the picked level's cut-out voltage, 11.50 V + 0.25 V a level. */
    static class VoltageConfirmListener extends ResetConfirmListener {
        VoltageConfirmListener(GobFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 sends 11500 mV and index 4 sends 12500 mV.
            fragment.getController().setCutOutVoltage(11500 + 250 * fragment.voltageIndex);
        }
    }

    /** Yes on the calibration confirmation: the device calibrates to the entered voltage. */
    static class CalibrateConfirmListener extends ResetConfirmListener {
        CalibrateConfirmListener(GobFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends volts as a float, so 12800 mV becomes 12.8.
            fragment.getController().recalibrate(fragment.calibrateMilliVolts / 1000F);
        }
    }

    /** The entered battery voltage becomes the calibration target, then is confirmed. */
    static class CalibrateInputListener implements InputDialog.OnInputListener {
        final GobFragment fragment;

        CalibrateInputListener(GobFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onInput(String text) {
            try {
                // Input is in volts with surrounding spaces trimmed; rounding to whole millivolts
                // turns "12.8" into 12800. The confirmation runs only after a successful parse.
                fragment.calibrateMilliVolts = Math.round(Float.parseFloat(text.trim()) * 1000);
                fragment.confirmCalibrate();
            } catch (NumberFormatException e) {
                // Text that is not a number is echoed back as a message, and the stored target
                // stays unchanged.
                fragment.showMessage(text);
            }
        }
    }

    /** A picked cut-out level is confirmed before it is sent. */
    static class DownVoltagePickListener implements ListPickerDialog.OnItemPickListener {
        final GobFragment fragment;

        DownVoltagePickListener(GobFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemPicked(int index, String item) {
            // Only stores the index and asks for confirmation; nothing is sent until the user
            // clicks Yes.
            fragment.confirmVoltage(index);
        }
    }
}
