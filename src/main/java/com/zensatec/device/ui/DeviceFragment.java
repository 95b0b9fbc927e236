/*
 * While a page is active it listens to DeviceManager and holds the device that was current when
 * the page was activated. Events for that device's MAC are posted to the UI thread and end in
 * refresh, which reads the connection state, passes the controller's data to onDataUpdated and
 * then calls updateViews. The rename, unregister and hidden-feature helpers act on that same
 * device through DeviceManager.
 */
package com.zensatec.device.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zensatec.device.R;

import device.ble.core.DeviceHolder;
import lib.common.ble.DeviceEvent;
import lib.common.ble.DeviceListener;
import lib.common.ble.DeviceManager;
import lib.common.device.ConnectionState;
import lib.common.dialog.InputDialog;

/**
 * A device page: while active it shows DeviceManager's current device, refreshing on each of its
 * events: connectionState, then onDataUpdated with the device's data, then updateViews.
 */
public abstract class DeviceFragment extends NavigationFragment implements DeviceListener {

    protected DeviceHolder device;
    protected ConnectionState connectionState = ConnectionState.Disconnected;

    /** Takes the device's data if it is this page's kind. */
    protected abstract boolean onDataUpdated(Object data);

    protected void updateViews() {
    }

    protected DeviceManager getDeviceManager() {
        return DeviceManager.getInstance(getActivity());
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            // Captured once per activation, so a later change of the current device reaches this
            // page only when it is activated again.
            device = getDeviceManager().getCurrentDevice();
            getDeviceManager().addListener(this);
            refresh();
        } else {
            // Events stop while the page is inactive, but the device reference is kept.
            getDeviceManager().removeListener(this);
        }
    }

    final void refresh() {
        // With no device, for example after unregisterDevice, refresh does nothing, not even
        // updateViews.
        if (device == null) {
            return;
        }
        connectionState = device.getConnectionState();
        // Without a controller the page keeps its previous data but still redraws with the new
        // connection state.
        if (device.getController() != null) {
            onDataUpdated(device.getController().getData());
        }
        updateViews();
    }

    @Override
    public void onEvent(DeviceEvent event) {
        // Events for other devices are dropped by matching the MAC against event.desc; a detached
        // fragment has no activity to post to.
        if (device != null && device.mac.equals(event.desc) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the page may have been deactivated,
                    // or its view destroyed, between posting and running.
                    if (isActive() && getView() != null) {
                        refresh();
                    }
                }
            });
        }
    }

    protected String getStateText(ConnectionState state) {
        // Any state other than Connected or Connecting is shown as disconnected.
        switch (state) {
            case Connected:
                return getResources().getString(R.string.pager_state_connected);
            case Connecting:
                return getResources().getString(R.string.pager_state_connecting);
        }
        return getResources().getString(R.string.pager_state_disconnected);
    }

    protected void showConfirm(String message, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    protected void editDeviceName() {
        InputDialog dialog = new InputDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.pager_msg_change_name));
        dialog.setInputText(device.getName());
        dialog.setNegativeText(getResources().getString(R.string.cancel));
        dialog.setPositiveText(getResources().getString(R.string.ok));
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(String text) {
                // The name change applies to whatever device the field holds when the input
                // arrives.
                getDeviceManager().changeName(device, text);
            }
        });
        dialog.show();
    }

    /** Removes the device from the registered ones and returns to the list. */
    protected void unregisterDevice() {
        getDeviceManager().unregister(device.mac);
        showMessage(getResources().getString(R.string.pager_msg_unregistered));
        // Cleared before switching pages, so an event still queued finds no device and refresh
        // returns.
        device = null;
        getPageListener().onSelectPage(PAGE_LIST);
    }

    /** Turns on the global debug mode, which shows every page's hidden features. */
    protected void unlockHiddenFeatures() {
        getDeviceManager().setDebugMode(true);
        showMessage(getResources().getString(R.string.pager_msg_hidden_features));
        // Redraws at once, so the page reflects debug mode without waiting for a device event.
        updateViews();
    }
}
