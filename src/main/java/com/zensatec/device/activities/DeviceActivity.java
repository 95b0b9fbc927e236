/*
 * Connects to the device passed in the intent and ties that connection to the on-screen fragment
 * through local broadcasts. onCreate builds the manager, publishes it on the application, starts
 * the connection and registers one receiver for the fragment's events and the manager's
 * broadcasts; onDestroy removes the receiver and disconnects. The receiver first drives the
 * connection itself: it enables reports when a GOB update reports the configured state, and
 * notifications once the device information is complete. Only after that does it forward events to
 * the fragment, and only while the fragment has a view.
 */
package com.zensatec.device.activities;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.bluetooth.GobManager;
import com.zensatec.device.fragments.DeviceFragment;
import com.zensatec.device.fragments.adapters.DeviceInfoAdapter;
import com.zensatec.device.global.Broadcaster;

/**
 * The device screen of the scan app, opened with the device in the "device" extra: connects to it
 * through a GobManager, shows DeviceFragment and hands the manager's and the view's broadcasts to
 * the fragment.
 */
public class DeviceActivity extends SuotaActivity {

    private GobManager manager;
    private DeviceFragment fragment;
    /**
     * Makes sure enableNotification runs at most once per screen, even if a complete device-info
     * broadcast arrives again.
     */
    private boolean notificationsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        BluetoothDevice device = getIntent().getParcelableExtra("device");

        manager = new GobManager(this);
        ((GobApplication) getApplication()).suotaManager = manager;
        manager.connect(device);

        IntentFilter filter = new IntentFilter(DeviceInfoAdapter.BROADCAST_GOB_DEVICE_FILTER);
        filter.addAction(Broadcaster.BLUETOOTH_GOB_UPDATE);
        filter.addAction(Broadcaster.BLUETOOTH_DEVICE_INFO);
        filter.addAction(Broadcaster.BLUETOOTH_STATE_UPDATE);
        filter.addAction(Broadcaster.BLUETOOTH_PROGRESS_UPDATE);
        filter.addAction(Broadcaster.BLUETOOTH_GATT_STATE);
        // The receiver is registered before the fragment exists, which is why it checks for the
        // fragment's view before touching the UI.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        fragment = new DeviceFragment();
        // commit() is asynchronous, so the fragment's view may not exist yet when the first
        // broadcasts arrive.
        getFragmentManager().beginTransaction().add(R.id.device_fragment, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late broadcasts away from a screen being destroyed; disconnect
        // then also closes the GATT client.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        manager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only does what the fragment does and the activity does not
        // finish on its own.
        fragment.onBackPressed();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The configured state is consumed here: reports are enabled and the fragment gets no
            // updateGobInfo for this broadcast.
            if (Broadcaster.BLUETOOTH_GOB_UPDATE.equals(action)
                    && Broadcaster.GOB_STATE_CONFIGURED.equals(intent.getStringExtra(Broadcaster.GOB_FIELD_STATE))) {
                manager.enableReport();
                return;
            }
            // the information is read: the GOB reports may start
            if (Broadcaster.BLUETOOTH_DEVICE_INFO.equals(action) && !notificationsEnabled
                    && intent.getIntExtra(Broadcaster.DEVICE_INFO_FIELD_MORE, 0) == 0) {
                notificationsEnabled = true;
                manager.enableNotification(true);
            }
            // The two connection steps above run even without a view. Everything below is UI work
            // and is dropped until the fragment's view exists.
            if (fragment.getView() == null) {
                return;
            }
            if (DeviceInfoAdapter.BROADCAST_GOB_DEVICE_FILTER.equals(action)) {
                fragment.processEvent(intent.getStringExtra(DeviceInfoAdapter.GOB_DEVICE_FIELD));
            } else if (Broadcaster.BLUETOOTH_GOB_UPDATE.equals(action)) {
                fragment.updateGobInfo();
            } else if (Broadcaster.BLUETOOTH_DEVICE_INFO.equals(action)) {
                fragment.updateSuotaInfo();
            } else if (Broadcaster.BLUETOOTH_STATE_UPDATE.equals(action)) {
                // Any state other than connected, including a missing extra read as 0, marks the
                // fragment disconnected.
                fragment.setDisconnected(intent.getIntExtra("state", 0) != BluetoothProfile.STATE_CONNECTED);
            } else if (Broadcaster.BLUETOOTH_PROGRESS_UPDATE.equals(action)) {
                onProgress(intent);
            } else if (Broadcaster.BLUETOOTH_GATT_STATE.equals(action)) {
                onGattState(intent);
            }
        }
    };

    private void onProgress(Intent intent) {
        String type = intent.getStringExtra(Broadcaster.PROGRESS_FIELD_TYPE);
        int current = intent.getIntExtra(Broadcaster.PROGRESS_FIELD_CURRENT, 0);
        int total = intent.getIntExtra(Broadcaster.PROGRESS_FIELD_TOTAL, 0);
        if (Broadcaster.PROGRESS_TYPE_BLOCKS.equals(type)) {
            // Blocks become a percentage: 3 of 5 gives 300 / 5 = 60. A total of 0 shows 0 instead
            // of dividing by zero.
            fragment.updateProgress(total == 0 ? 0 : current * 100 / total);
        } else if (Broadcaster.PROGRESS_TYPE_CHUNKS.equals(type)) {
            fragment.updateProgress(current, total);
        } else {
            // Any other type, including none, is treated as text: it is shown as progress and also
            // logged.
            String text = intent.getStringExtra(Broadcaster.PROGRESS_FIELD_TEXT);
            fragment.updateProgress(text);
            fragment.log(text);
        }
    }

    private void onGattState(Intent intent) {
        String type = intent.getStringExtra(Broadcaster.GATT_FIELD_TYPE);
        if (Broadcaster.GATT_TYPE_STEP.equals(type)) {
            fragment.log("Step " + intent.getIntExtra(Broadcaster.GATT_FIELD_VALUE, 0));
        } else if (Broadcaster.GATT_TYPE_MESSAGE.equals(type)) {
            fragment.log(intent.getStringExtra(Broadcaster.GATT_FIELD_VALUE));
        } else if (Broadcaster.GATT_TYPE_SUCCESS.equals(type)) {
            // Success and error both end the run first, then report the outcome.
            fragment.handleEnd();
            fragment.handleSuccess();
        } else if (Broadcaster.GATT_TYPE_ERROR.equals(type)) {
            fragment.handleEnd();
            fragment.handleError(intent.getIntExtra(Broadcaster.GATT_FIELD_ERROR_CODE, 0));
        }
    }
}
