package com.zensatec.device.activities;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

/**
 * The device screen of the scan app, opened with the device in the "device" extra.
 */
public class DeviceActivity extends SuotaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothDevice device = getIntent().getParcelableExtra("device");
        changeActionbarTitle(device.getName());
    }
}
