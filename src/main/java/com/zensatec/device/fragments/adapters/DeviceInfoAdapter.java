/*
 * Inflates the device detail layout once, keeps a reference to each item view, and fills them
 * through two independent bind calls: one for live device values and one for the device's identity
 * strings. User input only flows outward. Mode toggles and item taps are mapped to event strings
 * and sent with LocalBroadcastManager, so any screen that reacts must register a receiver for
 * BROADCAST_GOB_DEVICE_FILTER. The admin flag is held in adminMode and takes effect only on the
 * next bind(GobDeviceInfo). Five fast taps on the version item broadcast an admin event but do not
 * set that flag themselves.
 */
package com.zensatec.device.fragments.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zensatec.device.R;
import com.zensatec.device.bluetooth.DeviceInfo;
import com.zensatec.device.gob.GobDeviceInfo;
import com.zensatec.device.widgets.BoolItemView;
import com.zensatec.device.widgets.DashboardView;
import com.zensatec.device.widgets.ValueItemView;

import java.util.Calendar;

/**
 * Builds the device detail screen and turns taps on its items into local broadcasts. Each
 * broadcast carries one GOB_DEVICE_EVENT_* value under the GOB_DEVICE_FIELD extra.
 */
public class DeviceInfoAdapter implements View.OnClickListener {

    /**
     * Action set on every outgoing intent; a receiver must filter on this exact string to see any
     * event from this adapter.
     */
    public static final String BROADCAST_GOB_DEVICE_FILTER = "gob.device.filter";

    public final static String GOB_DEVICE_FIELD = "event";
    public final static String GOB_DEVICE_EVENT_NAME = "name";
    public final static String GOB_DEVICE_EVENT_UPGRADE = "upgrade";
    public final static String GOB_DEVICE_EVENT_UNREGISTER = "unregister";
    public final static String GOB_DEVICE_EVENT_CALIBRATE = "calibrate";
    public final static String GOB_DEVICE_EVENT_ADVERTISED = "advertised";
    public final static String GOB_DEVICE_EVENT_DOWN_VOL = "down_vol";
    public final static String GOB_DEVICE_EVENT_DOWN_TIMEOUT = "down_timeout";
    public final static String GOB_DEVICE_EVENT_CHARGE_VOL = "charge_vol";
    public final static String GOB_DEVICE_EVENT_CHARGE_TIMEOUT = "charge_timeout";
    public final static String GOB_DEVICE_EVENT_RESET = "reset";
    public final static String GOB_DEVICE_EVENT_ADMIN = "admin";

    /**
     * These three events come from the BoolItemView callback rather than from clicks, and they are
     * sent whether the item became selected or deselected.
     */
    public final static String GOB_DEVICE_EVENT_SWITCH_AUTO = "switch_auto";
    public final static String GOB_DEVICE_EVENT_SWITCH_ON = "switch_on";
    public final static String GOB_DEVICE_EVENT_SWITCH_OFF = "switch_off";


    private static final String TAG = "GobInfoView";
    /**
     * Milliseconds. This is the largest gap between two consecutive version taps that still counts
     * toward the admin unlock run.
     */
    private static final int ENTER_MODE_INTERVAL = 2000;

    private View view;
    private Context context;

    private DashboardView dashboardView;
    private ValueItemView deviceNameItem;
    private BoolItemView modeAutoItem;
    private BoolItemView modeOnItem;
    private BoolItemView modeOffItem;
    private ValueItemView statusItem;
    private ValueItemView cutOutCountdownItem;
    private ValueItemView cutInCountdownItem;
    private ValueItemView versionItem;
    private ValueItemView cutOutVoltageItem;
    private ValueItemView cutOutTimeoutItem;
    private ValueItemView cutInVoltageItem;
    private ValueItemView cutInTimeoutItem;
    private ValueItemView macItem;
    private ValueItemView relayItem;
    private ValueItemView vibValueItem;
    private ValueItemView vibTimeoutItem;
    private ValueItemView resetButton;
    private ValueItemView calibrateItem;
    private ValueItemView advertisedItem;
    private ValueItemView surgeValueItem;

    /**
     * Container whose visibility is set from adminMode each time bind(GobDeviceInfo) runs.
     */
    private View factoryView;
    private ValueItemView manufacturerItem;
    private ValueItemView modelNumberItem;
    private ValueItemView firmWareRevisionItem;
    private ValueItemView softwareRevisionItem;

    private ValueItemView upgradeItem;
    private Button unregisterButton;

    /**
     * Time of the previous version tap, initialised at construction so the first comparison has a
     * baseline. Because versionClicks starts at 0, the first tap yields a count of 1 in either
     * branch.
     */
    private Calendar lastClickTime;
    /**
     * Length of the current run of fast taps. The admin event fires only when it equals exactly 5,
     * so taps 6, 7 and so on in the same run do not send it again until a pause resets the count.
     */
    private int versionClicks;

    /**
     * Set only through setAdminMode. Nothing in this class sets it after the admin broadcast, so
     * the caller must pass it in and call bind again before the factory section appears.
     */
    private boolean adminMode;

    public DeviceInfoAdapter(Context context, LayoutInflater inflater) {
        this.lastClickTime = Calendar.getInstance();

        Log.d(TAG, "initMainScreen");
        this.context = context;

        // Inflated with a null parent, so the root's layout params are resolved only when the
        // caller attaches getView() to a container.
        view = inflater.inflate(R.layout.view_device_info, null);
        dashboardView = (DashboardView) view.findViewById(R.id.device_dashboard);
        deviceNameItem = (ValueItemView) view.findViewById(R.id.device_name);
        modeAutoItem = (BoolItemView) view.findViewById(R.id.device_mode_auto);
        modeOnItem = (BoolItemView) view.findViewById(R.id.device_mode_on);
        modeOffItem = (BoolItemView) view.findViewById(R.id.device_mode_off);
        statusItem = (ValueItemView) view.findViewById(R.id.device_status);
        cutOutCountdownItem = (ValueItemView) view.findViewById(R.id.device_cut_out_countdown);
        cutInCountdownItem = (ValueItemView) view.findViewById(R.id.device_cut_in_countdown);
        versionItem = (ValueItemView) view.findViewById(R.id.device_version);
        cutOutVoltageItem = (ValueItemView) view.findViewById(R.id.device_cut_out_voltage);
        cutOutTimeoutItem = (ValueItemView) view.findViewById(R.id.device_cut_out_timeout);
        cutInVoltageItem = (ValueItemView) view.findViewById(R.id.device_cut_in_voltage);
        cutInTimeoutItem = (ValueItemView) view.findViewById(R.id.device_cut_in_timeout);
        macItem = (ValueItemView) view.findViewById(R.id.device_mac);
        relayItem = (ValueItemView) view.findViewById(R.id.device_relay);
        vibValueItem = (ValueItemView) view.findViewById(R.id.device_vib);
        vibTimeoutItem = (ValueItemView) view.findViewById(R.id.device_vib_timeout);
        resetButton = (ValueItemView) view.findViewById(R.id.device_reset);
        calibrateItem = (ValueItemView) view.findViewById(R.id.device_calibrate);
        advertisedItem = (ValueItemView) view.findViewById(R.id.device_advertised);
        surgeValueItem = (ValueItemView) view.findViewById(R.id.device_surge_value);
        manufacturerItem = (ValueItemView) view.findViewById(R.id.device_suota_manufacturer);
        modelNumberItem = (ValueItemView) view.findViewById(R.id.device_suota_model);
        firmWareRevisionItem = (ValueItemView) view.findViewById(R.id.device_suota_firmware);
        softwareRevisionItem = (ValueItemView) view.findViewById(R.id.device_suota_software);
        upgradeItem = (ValueItemView) view.findViewById(R.id.device_upgrade);

        unregisterButton = (Button) view.findViewById(R.id.device_unregister);

        factoryView = view.findViewById(R.id.device_factory);

        // All three mode items share one callback, which tells them apart by object identity.
        modeAutoItem.setCallback(onModeChanged);
        modeOnItem.setCallback(onModeChanged);
        modeOffItem.setCallback(onModeChanged);
        // Only the items registered below are clickable here. Status, countdown, MAC, relay,
        // vibration, surge and the identity items only display values.
        deviceNameItem.setOnClickListener(this);
        upgradeItem.setOnClickListener(this);

        resetButton.setOnClickListener(this);
        cutOutVoltageItem.setOnClickListener(this);
        cutOutTimeoutItem.setOnClickListener(this);
        cutInVoltageItem.setOnClickListener(this);
        cutInTimeoutItem.setOnClickListener(this);
        unregisterButton.setOnClickListener(this);
        calibrateItem.setOnClickListener(this);
        advertisedItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
    }

    /**
     * Only stores the flag; the factory section's visibility changes on the next
     * bind(GobDeviceInfo).
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public View getView() {
        return view;
    }

    /**
     * Matches by reference against the three mode fields, so any other view is ignored. The
     * selected flag is not forwarded; the event says only which item changed.
     */
    private BoolItemView.Callback onModeChanged = new BoolItemView.Callback() {

        @Override
        public void onChanged(BoolItemView view, boolean selected) {
            if(view == modeAutoItem) {
                broadcastEvent(GOB_DEVICE_EVENT_SWITCH_AUTO);
            } else if(view == modeOffItem) {
                broadcastEvent(GOB_DEVICE_EVENT_SWITCH_OFF);
            } else if(view == modeOnItem) {
                broadcastEvent(GOB_DEVICE_EVENT_SWITCH_ON);
            }
        }
    };

    /**
     * Dispatches on view id. The version item does not broadcast directly but goes through the tap
     * counter; ids not listed do nothing.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.device_name) {
            broadcastEvent(GOB_DEVICE_EVENT_NAME);
        } else if(view.getId() == R.id.device_upgrade) {
            broadcastEvent(GOB_DEVICE_EVENT_UPGRADE);
        } else if(view.getId() == R.id.device_unregister) {
            broadcastEvent(GOB_DEVICE_EVENT_UNREGISTER);
        } else if(view.getId() == R.id.device_reset) {
            broadcastEvent(GOB_DEVICE_EVENT_RESET);
        } else if(view.getId() == R.id.device_cut_out_voltage) {
            broadcastEvent(GOB_DEVICE_EVENT_DOWN_VOL);
        } else if(view.getId() == R.id.device_cut_out_timeout) {
            broadcastEvent(GOB_DEVICE_EVENT_DOWN_TIMEOUT);
        } else if(view.getId() == R.id.device_cut_in_voltage) {
            broadcastEvent(GOB_DEVICE_EVENT_CHARGE_VOL);
        } else if(view.getId() == R.id.device_cut_in_timeout) {
            broadcastEvent(GOB_DEVICE_EVENT_CHARGE_TIMEOUT);
        } else if(view.getId() == R.id.device_calibrate) {
            broadcastEvent(GOB_DEVICE_EVENT_CALIBRATE);
        } else if(view.getId() == R.id.device_advertised) {
            broadcastEvent(GOB_DEVICE_EVENT_ADVERTISED);
        } else if(view.getId() == R.id.device_version) {
            unlockAdminMode();
        }
    }

    // Quick successive taps on the version item unlock the admin mode
    private void unlockAdminMode() {
        Calendar now = Calendar.getInstance();
        // Any gap of ENTER_MODE_INTERVAL or more resets the count to 1, so only a fast run of taps
        // can reach the threshold.
        if (now.getTimeInMillis() - lastClickTime.getTimeInMillis() < ENTER_MODE_INTERVAL) {
            versionClicks++;
        } else {
            versionClicks = 1;
        }

        // Example: taps at 0, 0.5, 1.2, 1.9 and 2.5 s give counts 1 to 5 and broadcast on the
        // fifth. A pause of 2 s or more before the fifth tap would reset the count to 1 instead.
        if (versionClicks == 5) {
            broadcastEvent(GOB_DEVICE_EVENT_ADMIN);
        }

        // Updated after every tap, so the 2000 ms window is measured between consecutive taps, not
        // from the first tap of the run.
        lastClickTime = now;
    }

    /**
     * Refreshes every live value from the device. The relay text and cut-out voltage are shown
     * both on the dashboard and in their own list items.
     */
    public void bind(GobDeviceInfo dev) {
        dashboardView.setVoltage(dev.getVoltageText());
        dashboardView.setMode(dev.getBriefText(context));
        dashboardView.setDownVoltage(dev.getCutOutVoltageText());
        dashboardView.setRelay(dev.getRelayText(context));

        deviceNameItem.setValue(dev.name);
        modeAutoItem.setValue(dev.isModeAuto());
        modeOnItem.setValue(dev.isModeOn());
        modeOffItem.setValue(dev.isModeOff());
        statusItem.setValue(dev.getStateText(context));
        cutOutCountdownItem.setValue(dev.getCutOutCountdownText());
        cutInCountdownItem.setValue(dev.getCutInCountdownText());
        versionItem.setValue(dev.getVersionText());
        cutOutVoltageItem.setValue(dev.getCutOutVoltageText());
        cutOutTimeoutItem.setValue(dev.getCutOutTimeoutText());
        cutInVoltageItem.setValue(dev.getCutInVoltageText());
        cutInTimeoutItem.setValue(dev.getCutInTimeoutText());
        macItem.setValue(dev.mac);
        relayItem.setValue(dev.getRelayText(context));
        vibValueItem.setValue(dev.getVibrateValueText());
        vibTimeoutItem.setValue(dev.getVibrateTimeoutText());
        calibrateItem.setValue(dev.getOffsetText());
        surgeValueItem.setValue(dev.getSurgeValueText());
        advertisedItem.setValue(dev.getAdvertisedText());

        // Applies whatever adminMode holds at this moment, so setAdminMode must come before this
        // call to take effect.
        factoryView.setVisibility(adminMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills only the four identity items and touches nothing set by the other bind, so the two may
     * be called in any order.
     */
    public void bind(DeviceInfo info) {
        manufacturerItem.setValue(info.manufacture);
        modelNumberItem.setValue(info.model);
        firmWareRevisionItem.setValue(info.firmware);
        softwareRevisionItem.setValue(info.software);
    }

    /**
     * Builds a fresh intent for each event, with no target component. LocalBroadcastManager
     * delivers it only to receivers registered in this app's process for the action.
     */
    private void broadcastEvent(String event) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_GOB_DEVICE_FILTER);
        intent.putExtra(GOB_DEVICE_FIELD, event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
