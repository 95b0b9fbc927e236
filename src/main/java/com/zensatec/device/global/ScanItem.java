package com.zensatec.device.global;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the scan list: a stored device (name and address, no device until it is seen) or an
 * advertising one, with its last signal.
 */
public class ScanItem {
    private String name;
    private String address;
    private BluetoothDevice device;
    private int signal = -900; // no reading yet
    private boolean registered;

    public ScanItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public ScanItem(BluetoothDevice device) {
        this(device.getName(), device.getAddress());
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
