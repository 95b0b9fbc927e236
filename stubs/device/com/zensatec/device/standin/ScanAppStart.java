package com.zensatec.device.standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zensatec.device.R;
import com.zensatec.device.activities.DeviceActivity;
import com.zensatec.device.activities.ScanActivity;
import com.zensatec.device.global.Helper;
import com.zensatec.device.global.ScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command of entry 2 (not a test): starts the scan app (ScanActivity) under Robolectric
 * with the Bluetooth adapter on, the permissions granted and two GOB stand-ins advertising, then
 * registers and opens the first one, and prints each screen. Run it with
 * mvn -B -q test -Dtest=ScanAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GobStandIn first = new GobStandIn("C4:64:E3:10:00:01", "GOB-1001", false);
        GobStandIn second = new GobStandIn("C4:64:E3:10:00:02", "GOB-1002", true);
        first.advertise(-58);
        second.advertise(-83);

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        idle();
        show("The scan list, two stand-ins advertising", scan);

        ListView list = scan.findViewById(R.id.device_list);
        list.performItemClick(null, rowOf(list, first.getDevice().getAddress()), 0);
        idle();
        show("Tapped " + first.getName() + " (not registered yet)", scan);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = Shadows.shadowOf(scan).getNextStartedActivity();
        System.out.println("Yes: registered, opening " + intent.getComponent().getShortClassName());
        Activity device = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        idle();
        show("The device screen", device);
    }

    private static int rowOf(ListView list, String address) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ScanItem) list.getItemAtPosition(i)).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String step, Activity activity) {
        System.out.println("\n## " + step);
        System.out.print(ScreenPrinter.print(activity));
    }
}
