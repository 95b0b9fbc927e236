package com.zensatec.device.ui;

import org.junit.Test;

import device.ble.core.DeviceHolder;

import static org.junit.Assert.assertEquals;

public class NavigationFragmentTest {

    @Test
    public void pageCodesMapToThePagesOfHomeActivity() {
        assertEquals(2, NavigationFragment.pageIndex(4097, null));
        assertEquals(1, NavigationFragment.pageIndex(8192, null));
        assertEquals(4, NavigationFragment.pageIndex(4098, new DeviceHolder("m", "GOB-1", DeviceHolder.TYPE_GOB)));
        assertEquals(5, NavigationFragment.pageIndex(4098, new DeviceHolder("m", "KET-1", DeviceHolder.TYPE_KET)));
        assertEquals(3, NavigationFragment.pageIndex(4098, new DeviceHolder("m", "iPOSE-1", DeviceHolder.TYPE_POSE)));
        assertEquals(-1, NavigationFragment.pageIndex(4098, null));
        assertEquals(-1, NavigationFragment.pageIndex(4099, null));
    }
}
