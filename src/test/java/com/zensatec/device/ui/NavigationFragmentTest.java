/*
 * Checks NavigationFragment.pageIndex, which maps a page code and an optional device to a
 * HomeActivity page. 4097 gives 2 and 8192 gives 1 with no device. 4098 picks the page by the
 * advertised name's prefix (GOB and KAD give 4, KET 5, iPOSE 3) and gives -1 when there is no
 * device. 4099 gives -1.
 */
package com.zensatec.device.ui;

import org.junit.Test;

import device.ble.core.DeviceHolder;

import static org.junit.Assert.assertEquals;

public class NavigationFragmentTest {

    @Test
    public void pageCodesAndAdvertisedNamesMapToThePagesOfHomeActivity() {
        assertEquals(2, NavigationFragment.pageIndex(4097, null));
        assertEquals(1, NavigationFragment.pageIndex(8192, null));
        assertEquals(4, NavigationFragment.pageIndex(4098, holder("GOB-1")));
        assertEquals(4, NavigationFragment.pageIndex(4098, holder("KAD-1")));
        assertEquals(5, NavigationFragment.pageIndex(4098, holder("KET-1")));
        assertEquals(3, NavigationFragment.pageIndex(4098, holder("iPOSE-1")));
        assertEquals(-1, NavigationFragment.pageIndex(4098, null));
        assertEquals(-1, NavigationFragment.pageIndex(4099, null));
    }

    private static DeviceHolder holder(String advertisedName) {
        return new DeviceHolder("m", advertisedName, DeviceHolder.typeOf(advertisedName));
    }
}
