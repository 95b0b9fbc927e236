/*
 * Lists nearby devices that are not yet registered as tappable rows, and registers a device when
 * its row is tapped. Becoming active clears the list and starts a scan. A one-second timer then
 * rebuilds rows on the UI thread whenever no scan is running. Rows are keyed by MAC address, so
 * repeated refreshes update an existing row instead of adding a duplicate. Device state lives in
 * the shared DeviceManager, fetched per call for the current activity.
 */
package com.zensatec.device.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.zensatec.device.R;
import com.zensatec.device.common.BaseFragment;
import com.zensatec.device.widget.FoundItemView;

import java.util.Timer;
import java.util.TimerTask;

import device.ble.core.DeviceHolder;
import lib.common.ble.DeviceManager;

public class RegisterFragment extends BaseFragment {

    /**
     * Holds the device_list container and receives it when RegisterFragment_ViewBinding is
     * constructed; every child it holds is a FoundItemView.
     */
    LinearLayout mListView;

    private Timer timer;

    /**
     * The cast is sound because this listener is attached only to FoundItemView rows created in
     * updateDeviceView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FoundItemView view = (FoundItemView) v;
            DeviceHolder device = view.getHolder();

            // Only a MAC the manager already knows is registered, and the change is saved right
            // away; a tap on an unknown MAC does nothing.
            if (getManager().contains(device.mac)) {
                getManager().register(device.mac);
                getManager().save();
            }
        }
    };

    /**
     * Reuses the row whose holder has the same MAC, or else appends a new one, then rebinds it.
     * Rows are tinted only when created: the first row (count 1) stays plain, the second (count 2)
     * turns grey, and so on.
     */
    private FoundItemView updateDeviceView(DeviceHolder device) {
        FoundItemView item = findItemViewByMac(device.mac);
        if (item == null) {
            /* 新建subview */
            item = new FoundItemView(getContext());
            item.setOnClickListener(itemClickListener);
            mListView.addView(item);
            if (mListView.getChildCount() % 2 == 0) {
                item.setBackgroundColor(Color.rgb(240, 240, 240));
            }
        }
        item.bindDevice(device);
        return item;
    }

    /**
     * Linear scan by MAC; needs every child to be a FoundItemView already bound to a device, since
     * it reads getHolder().mac.
     */
    private FoundItemView findItemViewByMac(String mac) {
        for (int i = 0; i < mListView.getChildCount(); ++i) {
            FoundItemView item = (FoundItemView) mListView.getChildAt(i);
            if (item.getHolder().mac.equals(mac)) {
                return item;
            }
        }
        return null;
    }

    private void showError(String error) {
        showMessage(error);
    }

    final DeviceManager getManager() {
        return DeviceManager.getInstance(getActivity());
    }

    /**
     * The timer thread may not touch views, so the list update is handed to the activity's UI
     * thread.
     */
    final void postRefresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addUnregisteredDevices();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Guards against scheduling a second timer if onCreate runs again on this instance.
            if (timer == null) {
                Log.i(getTag(), "start on-timer");
                timer = new Timer();
                // Runs on the timer thread every second after a one-second delay until onDestroy;
                // refreshes only while the fragment is attached, an adapter exists and no scan is
                // running, and the UI work goes through postRefresh.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getManager().getAdapter() == null) {
                            return;
                        } else if (!getManager().isScanning()) {
                            postRefresh();
                        }
                    }
                }, 1000, 1000);
            }
        } catch (Exception e) {
            // Failures while setting up the timer are shown to the user as a message instead of
            // being thrown.
            showError("RF.onCreate:: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Stops further refresh ticks; a tick already running can still post one last refresh.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected int getTitleId() {
        return R.id.title_bar;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            try {
                // Clearing first means rows from an earlier session disappear, and only devices
                // reported after this activation are shown.
                mListView.removeAllViews();
                if (getManager().getAdapter() != null) {
                    getManager().startScan();
                }
            } catch (Exception e) {
                showError("RF.onActive:: " + e.getMessage());
            }
        }
    }

    /**
     * Adds or updates rows for unregistered devices only; a row whose device becomes registered is
     * not removed here, only by the clear in setActive.
     */
    protected void addUnregisteredDevices() {
        for (DeviceHolder device : getManager().getDevices()) {
            if (!device.registered) {
                updateDeviceView(device);
            }
        }
    }
}
