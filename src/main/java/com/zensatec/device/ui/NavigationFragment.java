package com.zensatec.device.ui;

import android.bluetooth.BluetoothAdapter;

import com.zensatec.device.common.BaseFragment;

import device.ble.core.DeviceHolder;
import lib.common.ble.DeviceManager;

/**
 * A page that opens other pages by code: 4097 the register page, 4098 the page of a device's
 * type (with that device made current), 8192 the about page. Indices follow HomeActivity.initData.
 */
public abstract class NavigationFragment extends BaseFragment {
    static final int PAGE_LIST = 0;
    static final int PAGE_ABOUT = 1;
    static final int PAGE_REGISTER = 2;
    static final int PAGE_POSE = 3;
    static final int PAGE_GOB = 4;
    static final int PAGE_KET = 5;

    /** The page index of a code, or -1 for none. */
    static int pageIndex(int code, DeviceHolder device) {
        if (code == 4097) {
            return PAGE_REGISTER;
        } else if (code == 8192) {
            return PAGE_ABOUT;
        } else if (code == 4098 && device != null) {
            if (DeviceHolder.TYPE_GOB.equals(device.type)) {
                return PAGE_GOB;
            } else if (DeviceHolder.TYPE_KET.equals(device.type)) {
                return PAGE_KET;
            } else if (DeviceHolder.TYPE_POSE.equals(device.type)) {
                return PAGE_POSE;
            }
        }
        return -1;
    }

    protected void showPage(int code) {
        showPage(code, null);
    }

    protected void showPage(int code, DeviceHolder device) {
        int index = pageIndex(code, device);
        if (index >= 0 && getPageListener() != null) {
            if (device != null) {
                DeviceManager.getInstance(getActivity()).setCurrentDevice(device);
            }
            getPageListener().onSelectPage(index);
        }
    }

    /** Registering needs Bluetooth on. */
    protected boolean canRegister() {
        BluetoothAdapter adapter = DeviceManager.getInstance(getActivity()).getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
