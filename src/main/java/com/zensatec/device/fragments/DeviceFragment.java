/*
 * Drives the per-device screen: a ViewFlipper with four pages (device info, firmware file list,
 * update settings, update progress). The user moves forward through the pages, and Back moves
 * backward. Commands from the info page arrive as event strings in processEvent. It checks that
 * the stored device entry is authorized, then opens input or confirm dialogs whose answers are
 * range-checked and sent through the shared GobManager. The upgrade path runs requestUpgrade, then
 * file selection, then the settings page's start callback. The public updateProgress, log,
 * handleEnd, handleSuccess and handleError methods then receive the progress and the result.
 */
package com.zensatec.device.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.activities.SuotaActivity;
import com.zensatec.device.bluetooth.GobManager;
import com.zensatec.device.fragments.adapters.DeviceInfoAdapter;
import com.zensatec.device.fragments.adapters.FileInfoAdapter;
import com.zensatec.device.fragments.adapters.ProgressAdapter;
import com.zensatec.device.fragments.adapters.SettingsAdapter;
import com.zensatec.device.global.Broadcaster;
import com.zensatec.device.global.Helper;
import com.zensatec.device.global.Messager;
import com.zensatec.device.gob.GobDeviceInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class DeviceFragment extends Fragment {
    private static final String TAG = "DeviceFragment";
    /**
     * Page indexes into deviceContainer. They hold only because onCreateView adds the four adapter
     * views in exactly this order, and switchView also uses them to index viewTitles.
     */
    private static final int VIEW_INDEX_INFO = 0;
    private static final int VIEW_INDEX_FILE = 1;
    private static final int VIEW_INDEX_SETTING = 2;
    private static final int VIEW_INDEX_PROGRESS = 3;
    /**
     * Voltage limits are in volts as the user types them. recalibrate clamps to the VALID_VOLTAGE
     * range, while the cut-out and cut-in setters reject values outside their own inclusive
     * ranges.
     */
    private static final float VALID_VOLTAGE_MIN = 11.0f;
    private static final float VALID_VOLTAGE_MAX = 14.0f;
    private static final float VALID_CUT_OUT_VOLTAGE_MIN = 11.0f;
    private static final float VALID_CUT_OUT_VOLTAGE_MAX = 13.0f;
    /**
     * Timeout bounds are inclusive whole numbers, 0 to 600, checked after Integer.parseInt
     * succeeds.
     */
    private static final int VALID_CUT_OUT_TIMEOUT_MIN = 0;
    private static final int VALID_CUT_OUT_TIMEOUT_MAX = 600;
    private static final float VALID_CUT_IN_VOLTAGE_MIN = 12.0f;
    private static final float VALID_CUT_IN_VOLTAGE_MAX = 14.0f;
    private static final int VALID_CUT_IN_TIMEOUT_MIN = 0;
    private static final int VALID_CUT_IN_TIMEOUT_MAX = 600;

    private String[] viewTitles;
    private ViewFlipper deviceContainer;
    private GobManager manager;
    /**
     * Set once updateGobInfo has shown the not-verified notice, so repeated info updates for a
     * locked device show that dialog only once per fragment instance.
     */
    private boolean notified;
    /**
     * Written from outside through setDisconnected. Back on the progress page and the reboot
     * answer in handleSuccess both read it to decide whether the link may still be used.
     */
    private boolean disconnected = false;

    private DeviceInfoAdapter infoAdapter;
    private FileInfoAdapter fileAdapter;
    private ProgressAdapter progressAdapter;

    /**
     * Compared by exact string equality with the code typed in confirmAdmin.
     */
    private static final String DEVICE_ADMIN_CODE = "ADMIN_CODE_PLACEHOLDER";
    /**
     * Calibration default in millivolts; recalibrate shows it divided by 1000, so 12500 is offered
     * as 12.50.
     */
    private int calibrateVol = 12500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The manager is taken from the application object, and every device command in this
        // fragment goes through it.
        manager = getApp().suotaManager;
        View result = inflater.inflate(R.layout.widget_device_container, container, false);

        // load the titles of device view.
        viewTitles = getResources().getStringArray(R.array.app_device_titles);

        // get the container of the device views.
        deviceContainer = result.findViewById(R.id.deviceLayoutContainer);
        // Adapters are built only when the inflated container has no children. The order of the
        // addView calls fixes the child indexes that the VIEW_INDEX constants rely on. The
        // settings adapter is kept only through its view.
        if(deviceContainer.getChildCount() == 0) {
            infoAdapter = new DeviceInfoAdapter(getActivity(), inflater);
            fileAdapter = new FileInfoAdapter(getActivity(), inflater, onFileCallback);
            progressAdapter = new ProgressAdapter(getActivity(), inflater, onProgressCallback);
            SettingsAdapter settingsAdapter = new SettingsAdapter(getActivity(), inflater, manager, onSettingCallback);
            deviceContainer.addView(infoAdapter.getView());
            deviceContainer.addView(fileAdapter.getView());
            deviceContainer.addView(settingsAdapter.getView());
            deviceContainer.addView(progressAdapter.getView());
        }
        // show the first view.
        switchView(VIEW_INDEX_INFO);
        return result;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean value) {
        this.disconnected = value;
    }

    /**
     * The chosen file goes to the manager first. The settings page opens only if setFileName does
     * not throw; otherwise the error text is toasted and the file list stays shown.
     */
    private FileInfoAdapter.Callback onFileCallback = new FileInfoAdapter.Callback() {
        @Override
        public void selected(String filename) {
            try {
                manager.setFileName(filename);
                switchView(VIEW_INDEX_SETTING);
            } catch(IOException e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        }
    };

    /**
     * Runs when the user starts the upgrade from the settings page. The bar is reset to 0 before
     * the progress page shows. The manager is then started at its first step, the
     * enabled-notification one.
     */
    private SettingsAdapter.Callback onSettingCallback = new SettingsAdapter.Callback() {
        @Override
        public void onStart() {
            progressAdapter.progressBar.setProgress(0);
            switchView(VIEW_INDEX_PROGRESS);
            // start the update procedure from its first step.
            manager.processStep(Broadcaster.UPGRADE_STEP_ENABLED_NOTIFICATION);
        }
    };

    /**
     * The progress page's close action ends the whole activity instead of returning to a page.
     */
    private ProgressAdapter.Callback onProgressCallback = new ProgressAdapter.Callback() {
        @Override
        public void onClose() {
            Log.d(TAG, "## onProgressCallback -> finish");
            getActivity().finish();
        }
    };

    /**
     * Back is always consumed (returns true). On the progress page it returns to info only when
     * the manager reports finished and the link is still up; otherwise it disconnects and closes.
     * The file and settings pages step back one index, and Back on the info page disconnects and
     * closes.
     */
    public boolean onBackPressed() {
        if(deviceContainer.getDisplayedChild() == VIEW_INDEX_PROGRESS) {
            if (manager.isFinished() && disconnected == false)
                switchView(VIEW_INDEX_INFO);
            else {
                manager.disconnect();
                getActivity().finish();
            }
        } else if(deviceContainer.getDisplayedChild() >= VIEW_INDEX_FILE) {
            switchView(deviceContainer.getDisplayedChild() - 1);
        } else {
            manager.disconnect();
            getActivity().finish();
        }
        return true;
    }

    /**
     * Sets the page and the action-bar title from viewTitles at the same index, so index must be 0
     * to 3 and viewTitles needs at least four entries. For the info page the title is replaced by
     * the device name, and admin mode is reread from config so that a change made in confirmAdmin
     * shows on return.
     */
    public void switchView(int index) {
        deviceContainer.setDisplayedChild(index);
        ((SuotaActivity)getActivity()).changeActionbarTitle(viewTitles[index]);
        if(index == VIEW_INDEX_INFO) {
            ((SuotaActivity)getActivity()).changeActionbarTitle(manager.getDevice().getName());
            infoAdapter.setAdminMode(getApp().getConfig().isAdmin());
        }
    }

    /**
     * Appends one line to the progress log. The scroll to the bottom is posted so that it runs
     * after the new text has been laid out.
     */
    public void log(String text) {
        progressAdapter.logWindow.getEditableText().append(text + "\n");
        progressAdapter.scroll.post(new Runnable() {
            @Override
            public void run() {
                progressAdapter.scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    /**
     * Label and bar are set together; for example, 42 gives the label 42% and bar position 42.
     */
    public void updateProgress(int percent) {
        progressAdapter.progressBarText.setText(Integer.toString(percent) + "%");
        progressAdapter.progressBar.setProgress(percent);
    }

    /**
     * Chunk numbering starts at 1. Index 1 writes the start line to the log and makes the chunk
     * label visible. Every call then rewrites the label; for example, (3, 40) shows ##Sending
     * chunk 3 of 40.
     */
    public void updateProgress(int index, int maximum) {
        // update chunk information.
        if(index == 1) {
            log("Update procedure started");
            progressAdapter.progressChunk.setVisibility(View.VISIBLE);
        }
        progressAdapter.progressChunk.setText("##Sending chunk " + index + " of " + maximum);
    }

    /**
     * Sets the step text and makes sure the bar is visible.
     */
    public void updateProgress(String text) {
        progressAdapter.progressText.setText(text);
        progressAdapter.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the chunk label that updateProgress(index, maximum) made visible at chunk 1.
     */
    public void handleEnd() {
        progressAdapter.progressChunk.setVisibility(View.GONE);
    }

    /**
     * The info page shows the manager's current SUOTA info; updateGobInfo binds the GOB info
     * through the same adapter.
     */
    public void updateSuotaInfo() {
        infoAdapter.bind(manager.getInfo());
    }

    /**
     * After binding, the stored entry for the device address is checked. If it exists and is not
     * yet authorized, an unlocked device is marked authorized, the config is saved and the
     * verified message is shown. A locked device gets the not-verified notice only once because of
     * the notified flag. Devices with no stored entry, or already authorized ones, skip all of
     * this.
     */
    public void updateGobInfo() {
        infoAdapter.bind(manager.getGobInfo());
        {//// complete the verification.
            GobApplication.AppConfig config = getApp().getConfig();
            GobApplication.DeviceItem item = config.getItem(manager.getDevice().getAddress());
            if (item != null && !item.isAuthorized()) {
                if (!manager.getGobInfo().locked) {
                    item.setAuthorized(true);
                    config.save();
                    Messager.processShow(getActivity(), getResources().getString(R.string.app_name),
                            getResources().getString(R.string.gob_msg_verified), null);
                } else if (!notified) {
                    notified = true;
                    Messager.processShow(getActivity(), getResources().getString(R.string.app_name),
                            getResources().getString(R.string.gob_msg_not_verified_yet), null);
                }
            }
        }
    }

    /**
     * Dispatches info-page commands by exact event string. A stored entry must exist for the
     * device address. While that entry is unauthorized, every event, admin included, only shows
     * the not-verified notice. Unknown strings do nothing.
     */
    public void processEvent(String event) {
        GobApplication.AppConfig config = getApp().getConfig();
        GobApplication.DeviceItem item = config.getItem(manager.getDevice().getAddress());
        if (!item.isAuthorized()) {
            Messager.processShow(getActivity(), getResources().getString(R.string.app_name),
                    getResources().getString(R.string.gob_msg_not_verified_yet), null);
        }
        else if ("name".equals(event))
            changeDeviceName();
        else if ("calibrate".equals(event))
            recalibrate();
        else if ("down_vol".equals(event))
            setCutOutVol();
        else if ("down_timeout".equals(event))
            setCutOutTimeout();
        else if ("charge_vol".equals(event))
            setCutInVol();
        else if ("charge_timeout".equals(event))
            setCutInTimeout();
        else if ("reset".equals(event))
            resetDeviceSettings();
        else if ("switch_auto".equals(event))
            onAutoModeClick();
        else if ("switch_off".equals(event))
            onModeOffClick();
        else if ("switch_on".equals(event))
            onModeOnClick();
        else if ("advertised".equals(event))
            changeAdvertised();
        else if ("unregister".equals(event))
            unregisterDevice();
        else if ("upgrade".equals(event))
            requestUpgrade();
        else if ("admin".equals(event))
            confirmAdmin();
    }

    /**
     * Leaving auto mode keeps the relay where it is: manual mode is turned on if the relay is
     * currently on and off otherwise. From any other mode the device goes to auto. A toast reports
     * the new mode either way.
     */
    private void onAutoModeClick() {
        GobDeviceInfo gobinfo = manager.getGobInfo();
        if (gobinfo.isModeAuto()) {
            if (gobinfo.isRelay())
                manager.setModeOn();
            else
                manager.setModeOff();
            showMessage(getResources().getString(R.string.gob_info_enter_manual_mode));
        }
        else {
            manager.setModeAuto();
            showMessage(getResources().getString(R.string.gob_info_enter_auto_mode));
        }
    }

    /**
     * Acts only from on or auto mode. When the device is charging or getVibTimeSeconds is below
     * 10, switching off waits for confirmation; for example, 5 seconds prompts while 30 switches
     * off at once. Here the mode changes only from the confirm callback.
     */
    private void onModeOffClick() {
        GobDeviceInfo gobinfo = manager.getGobInfo();
        if (gobinfo.isModeOn() || gobinfo.isModeAuto()) {
            long vib_time = gobinfo.getVibTimeSeconds();
            if (gobinfo.isCharging() || vib_time < 10) {
                Messager.processConfirm(getActivity(), getResources().getString(R.string.gob_cutout_title),
                        getResources().getString(R.string.gob_cutout_confirm), new Messager.ConfirmCallback() {
                            @Override
                            public void confirm() {
                                manager.setModeOff();
                            }
                        });
            }
            else {
                manager.setModeOff();
            }
        }
    }

    /**
     * Unlike the off command, switching on goes straight to the manager with no checks.
     */
    private void onModeOnClick() {
        manager.setModeOn();
    }

    /**
     * Configs that are already admin skip the prompt. A matching code is persisted in config and
     * turns on admin mode in the info page immediately. Any other input is ignored without a
     * message.
     */
    private void confirmAdmin() {
        boolean is_admin = getApp().getConfig().isAdmin();
        if (!is_admin) {
            Messager.processInput(getActivity(), getResources().getString(R.string.gob_msg_enter_admin_code), "", new Messager.InputCallback() {
                @Override
                public void input(String value) {
                    if (DEVICE_ADMIN_CODE.equals(value)) {
                        GobApplication.AppConfig config = getApp().getConfig();
                        config.setAdmin(true);
                        config.save();
                        infoAdapter.setAdminMode(true);
                        String msg = getResources().getString(R.string.gob_msg_unlock_mode);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * The prompt is prefilled with calibrateVol in volts, formatted with Locale.US so the decimal
     * mark is a dot that Float.parseFloat accepts. Out-of-range input is clamped rather than
     * rejected: for example, 15 becomes 14.0 and 10.5 becomes 11.0. The manager then gets the
     * clamped volt value.
     */
    private void recalibrate() {
        String vol = String.format(Locale.US, "%.2f", calibrateVol / 1000.0f);
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_msg_calibrate_vol), vol, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                float vol;
                try {
                    vol = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    showMessage(getResources().getString(R.string.gob_msg_calibrate_vol));
                    return;
                }
                if (vol < VALID_VOLTAGE_MIN)
                    vol = VALID_VOLTAGE_MIN;
                else if (vol > VALID_VOLTAGE_MAX)
                    vol = VALID_VOLTAGE_MAX;
                manager.recalibrate(vol);
                showMessage(getResources().getString(R.string.gob_msg_calibrate_done));
            }
        });
    }

    private void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Reached only from requestUpgrade, after the permission check, the lock check and the
     * calibration save have passed.
     */
    private void startUpgrade() {
        // stop the report of GOB.
        manager.disableReport();

        // open the file selection view.
        fileAdapter.loadFiles();
        switchView(VIEW_INDEX_FILE);
    }

    /**
     * Stores the offset currently held in the manager's GOB info, together with the current time
     * in milliseconds, and saves the config before the upgrade begins.
     */
    private void saveCalibrateValue() {
        Log.d(TAG, String.format("## save the calibrated-value (%d) to system.", manager.getGobInfo().getOffset()));
        GobApplication.AppConfig config = getApp().getConfig();
        config.setCalibrateValue(manager.getGobInfo().getOffset());
        config.setCalibrateTime(Calendar.getInstance().getTimeInMillis());
        config.save();
    }

    /**
     * Without storage permission this only requests it and returns, so the upgrade event has to
     * come again after the permission is granted. With permission, the firmware folder is created
     * and a locked device is refused with a toast. Otherwise the calibration is saved before
     * startUpgrade.
     */
    private void requestUpgrade() {
        // check the permission of storage.
        if(Helper.checkStorage(getActivity()) == false) {
            Helper.requestStoragePermission(getActivity());
        } else {
            // create the folder.
            Helper.createFirmwareDirectory(getActivity());

            if (manager.getGobInfo().locked) {
                Toast.makeText(getActivity(), getResources().getString(R.string.gob_msg_device_locked), Toast.LENGTH_LONG).show();
            }
            else {
                saveCalibrateValue();
                startUpgrade();
            }
        }
    }

    /**
     * The confirmation toast is shown right after the manager call, whatever the result.
     */
    private void changeAdvertised() {
        manager.switchAdvertised();
        Toast.makeText(getActivity(), getResources().getString(R.string.gob_msg_setting_changed), Toast.LENGTH_LONG).show();
    }

    /**
     * After confirmation, the device address is unregistered in the application and the activity
     * closes.
     */
    private void unregisterDevice() {
        Messager.processConfirm(getActivity(), getResources().getString(R.string.app_name),
                getResources().getString(R.string.gob_msg_confirm_unregister),
                new Messager.ConfirmCallback() {
                    @Override
                    public void confirm() {
                        String address = manager.getDevice().getAddress();
                        getApp().unregister(address);
                        getActivity().finish();
                    }
                });
    }

    /**
     * The reset reaches the manager only from the confirm callback.
     */
    private void resetDeviceSettings() {
        Messager.processConfirm(getActivity(), getResources().getString(R.string.app_name),
                getResources().getString(R.string.gob_msg_reset_device),
                new Messager.ConfirmCallback() {
                    @Override
                    public void confirm() {
                        manager.resetSettings();
                    }
                });
    }

    /**
     * Typed volts are checked against 11 to 13, then converted to millivolts by truncating; for
     * example, 12.25 becomes 12250. The cut-out must stay strictly below the manager's current
     * cut-in, so with a cut-in of 13200 an entry of 13.2 is refused with the comparison message.
     */
    private void setCutOutVol() {
        String def = "12.25";
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_desc_cut_out_vol), def, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                float vol;
                try {
                    vol = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_out_voltage));
                    return;
                }
                if ((vol < VALID_CUT_OUT_VOLTAGE_MIN) || (vol > VALID_CUT_OUT_VOLTAGE_MAX))
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_out_voltage));
                else {
                    int volInt = (int)(vol * 1000);
                    if (volInt >= manager.getCutInVoltage()) {
                        showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_cut_out_compare));
                    }
                    else
                        manager.setCutOutVoltage(volInt);
                }
            }
        });
    }

    /**
     * Requires a whole number from 0 to 600 inclusive. An entry such as 1.5 fails parseInt and
     * shows the invalid message. The prefill is 180.
     */
    private void setCutOutTimeout() {
        String def = "180";
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_desc_cut_out_timeout), def, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                int timeout;
                try {
                    timeout = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_out_timeout));
                    return;
                }
                if ((timeout < VALID_CUT_OUT_TIMEOUT_MIN) || (timeout > VALID_CUT_OUT_TIMEOUT_MAX))
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_out_timeout));
                else
                    manager.setCutOutTimeout(timeout);
            }
        });
    }

    /**
     * Mirrors setCutOutVol for the upper threshold: 12 to 14 volts, converted to millivolts. The
     * cut-in must be strictly above the current cut-out; for example, with a cut-out of 12250,
     * 12.25 is refused while 13.20 is sent as 13200.
     */
    private void setCutInVol() {
        String def = "13.20";
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_desc_cut_in_vol), def, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                float vol;
                try {
                    vol = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_voltage));
                    return;
                }
                if ((vol < VALID_CUT_IN_VOLTAGE_MIN) || (vol > VALID_CUT_IN_VOLTAGE_MAX))
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_voltage));
                else {
                    int volInt = (int)(vol * 1000);
                    if (volInt <= manager.getCutOutVoltage()) {
                        showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_cut_out_compare));
                    }
                    else
                        manager.setCutInVoltage(volInt);
                }
            }
        });
    }

    /**
     * Same whole-number checks as setCutOutTimeout, with a prefill of 0.
     */
    private void setCutInTimeout() {
        String def = "0";
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_desc_cut_in_timeout), def, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                int timeout;
                try {
                    timeout = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_timeout));
                    return;
                }
                if ((timeout < VALID_CUT_IN_TIMEOUT_MIN) || (timeout > VALID_CUT_IN_TIMEOUT_MAX))
                    showMessage(getResources().getString(R.string.gob_info_invalid_cut_in_timeout));
                else
                    manager.setCutInTimeout(timeout);
            }
        });
    }

    /**
     * The prompt starts with the device's current name, and the answer goes to the manager exactly
     * as typed.
     */
    private void changeDeviceName() {
        String name = manager.getGobInfo().name;
        Messager.processInput(getActivity(), getResources().getString(R.string.gob_msg_change_name), name, new Messager.InputCallback() {
            @Override
            public void input(String value) {
                manager.updateDeviceName(value);
            }
        });
    }

    /**
     * Does nothing when the activity is gone or finishing. Yes sends the reboot signal only while
     * still connected; No closes the activity. The progress page's close control is enabled right
     * after the dialog is shown, without waiting for an answer.
     */
    public void handleSuccess() {
        if(getActivity() == null || getActivity().isFinishing()) return;
        Messager.processYesNo(getActivity(), getResources().getString(R.string.suota_msg_upgrade_done), getResources().getString(R.string.suota_msg_reboot), new Messager.YesNoCallback() {
            @Override
            public void onYes() {
                if (!isDisconnected()) {
                    manager.sendRebootSignal();
                }
            }

            @Override
            public void onNo() {
                getActivity().finish();
            }
        });
        progressAdapter.enableClose();
    }

    /**
     * The error is logged before the activity check, so it still reaches the log when no dialog
     * can be shown. Acknowledging the dialog closes the activity.
     */
    public void handleError(int errorId) {
        String errorText = Helper.getError(errorId);
        Log.d(TAG, "Error: " + errorText);
        if(getActivity() == null || getActivity().isFinishing()) return;
        Messager.processShow(getActivity(), getResources().getString(R.string.suota_msg_error),
                errorText, new Messager.SimpleCallback() {
                    @Override
                    public void call() {
                        getActivity().finish();
                    }
                });
    }

    /**
     * Needs an attached activity, since getActivity returns null while the fragment is detached.
     */
    private GobApplication getApp() {
        return (GobApplication)(getActivity().getApplication());
    }
}
