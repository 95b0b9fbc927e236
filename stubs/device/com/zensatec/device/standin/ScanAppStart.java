package com.zensatec.device.standin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zensatec.device.R;
import com.zensatec.device.activities.DeviceActivity;
import com.zensatec.device.activities.InfoActivity;
import com.zensatec.device.activities.ScanActivity;
import com.zensatec.device.global.Helper;
import com.zensatec.device.global.ScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The scan app's start command (not a test): starts the scan app (ScanActivity) under Robolectric
 * with the Bluetooth adapter on, the permissions granted and two GOB stand-ins advertising, then
 * registers and opens the first one, sends it a few commands, upgrades its firmware with an image
 * put in the firmware folder, and prints each screen. Run it with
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

        scan.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        show("Tapped Info", Robolectric.buildActivity(InfoActivity.class,
                Shadows.shadowOf(scan).getNextStartedActivity()).setup().get());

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
        show("The device screen, connected to " + first.getName(), device);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        device.findViewById(R.id.device_cut_out_voltage).performClick();
        idle();
        showChanges("Tapped Cut-out voltage", device);
        answer("12.00");
        showChanges("Entered 12.00: the stand-in took it and reported it back", device);
        device.findViewById(R.id.device_mode_off).findViewById(R.id.switchValue).performClick();
        idle();
        showChanges("Switched Off", device);
        device.findViewById(R.id.device_calibrate).performClick();
        idle();
        answer("12.90");
        showChanges("Calibrated to 12.90 V", device);

        // the firmware upgrade: an image in the firmware folder
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] image = demoImage(1000);
        writeImage("gob_2.11.0.img", image);
        device.findViewById(R.id.device_upgrade).performClick();
        idle();
        show("Tapped Firmware upgrade: the files of the firmware folder", device);
        ListView files = device.findViewById(R.id.file_list);
        files.performItemClick(null, 0, 0);
        idle();
        show("Picked gob_2.11.0.img: the SUOTA settings", device);
        device.findViewById(R.id.suota_start).performClick();
        idle();
        show("Tapped Start: the upload ran", device);
        System.out.println("The stand-in holds the image: " + Arrays.equals(image, first.getSuota().getImage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("Yes: reboot signal sent, the stand-in rebooted: " + first.getSuota().isRebooted());
    }

    /** A firmware image as the upload expects it: the image header signature, then the code. */
    private static byte[] demoImage(int length) {
        byte[] image = new byte[length];
        new Random(1).nextBytes(image);
        image[0] = 0x70;
        image[1] = 0x51;
        return image;
    }

    private static void writeImage(String name, byte[] bytes) {
        try {
            java.io.File folder = com.zensatec.device.global.File.getFirmwareDirectory();
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new java.io.File(folder, name));
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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

    private static String last = "";

    private static void show(String step, Activity activity) {
        System.out.println("\n## " + step);
        last = ScreenPrinter.print(activity);
        System.out.print(last);
    }

    /** Prints only the lines that changed since the last print. */
    private static void showChanges(String step, Activity activity) {
        System.out.println("\n## " + step + " (changed lines)");
        String now = ScreenPrinter.print(activity);
        List<String> before = Arrays.asList(last.split("\n"));
        for (String line : now.split("\n")) {
            if (!before.contains(line)) {
                System.out.println(line);
            }
        }
        last = now;
    }
}
