/*
 * Robolectric tests that drive ScanActivity on an enabled default adapter, using GobStandIn
 * advertisers and devices stored through app.register. Helpers grant the Bluetooth permissions,
 * build the activity and run the main looper's pending work. Other helpers read rows from the
 * device list and inspect the shadow LE scanner's active scans. The tests cover list content and
 * order, starting and stopping the scan, opening DeviceActivity, registering and unregistering,
 * and the permission round trip.
 */
package com.zensatec.device.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.global.Helper;
import com.zensatec.device.global.ScanItem;
import com.zensatec.device.standin.GobStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private GobApplication app;

    @Before
    public void setUp() {
        app = (GobApplication) RuntimeEnvironment.getApplication();
        // Each test starts with the default adapter reported as enabled.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void grant() {
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
    }

    private ScanActivity start() {
        grant();
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the list and scanner have settled
        // before the assertions.
        idle();
        return activity;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowBluetoothLeScanner scanner() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private static ListView list(ScanActivity activity) {
        return activity.findViewById(R.id.device_list);
    }

    private static ScanItem row(ScanActivity activity, int position) {
        return (ScanItem) list(activity).getAdapter().getItem(position);
    }

    /**
     * Looks rows up by address, since only the stored device's position is asserted. It returns -1
     * when the address is absent, which makes the > 0 check fail.
     */
    private static int indexOf(ScanActivity activity, String address) {
        for (int i = 0; i < list(activity).getCount(); i++) {
            if (row(activity, i).getAddress().equals(address)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ScanActivity activity, int position) {
        list(activity).performItemClick(null, position, 0);
        idle();
    }

    private void store(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        // Registers the device in the application's config without any advertising, which makes it
        // a stored device with no scan result.
        app.register(device);
    }

    @Test
    public void storedDevicesComeFirstThenAcceptedAdvertisersWithTheirSignal() {
        // The count of 3 below means the list holds the stored GOB-0007, GOB-0001 and KAD-0002.
        // XYZ-0003, the lowercase gob-0004 and noSpota, whose advertised UUIDs are cleared, are
        // all left out.
        store("GOB-0007", "C4:64:E3:00:00:07");
        new GobStandIn("C4:64:E3:00:00:01", "GOB-0001", false).advertise(-60);
        new GobStandIn("C4:64:E3:00:00:02", "KAD-0002", false).advertise(-70);
        new GobStandIn("C4:64:E3:00:00:03", "XYZ-0003", false).advertise(-50);
        new GobStandIn("C4:64:E3:00:00:04", "gob-0004", false).advertise(-50);
        GobStandIn noSpota = new GobStandIn("C4:64:E3:00:00:05", "GOB-0005", false);
        noSpota.getAdvertisedUuids().clear();
        noSpota.advertise(-50);

        ScanActivity activity = start();

        assertEquals(3, list(activity).getCount());
        ScanItem stored = row(activity, 0);
        assertEquals("GOB-0007", stored.getName());
        assertTrue(stored.isRegistered());
        // The stored device is not advertising, so its row carries no BluetoothDevice.
        assertNull(stored.getDevice());
        ScanItem found = row(activity, indexOf(activity, "C4:64:E3:00:00:01"));
        assertEquals(-60, found.getSignal());
        assertFalse(found.isRegistered());
        assertTrue(indexOf(activity, "C4:64:E3:00:00:02") > 0);
        // The row view shows the signal from advertise(-60) as -60dB.
        TextView rssi = list(activity).getAdapter().getView(indexOf(activity, "C4:64:E3:00:00:01"), null, list(activity))
                .findViewById(R.id.scanItemRssi);
        assertEquals("-60dB", rssi.getText().toString());

        // Stop from the menu
        assertEquals(1, scanner().getActiveScans().size());
        // The scan menu item toggles. The first selection stops the scan and puts the scan prompt
        // in the note label, and the second starts the scan again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        assertEquals(0, scanner().getActiveScans().size());
        assertEquals(activity.getString(R.string.device_process_scan),
                ((TextView) activity.findViewById(R.id.scan_note_label)).getText().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        assertEquals(1, scanner().getActiveScans().size());
    }

    @Test
    public void scanStopsAfterAMinuteAndPullingTheListRestartsIt() {
        ScanActivity activity = start();
        // The scan is still active after 59 s and one more second ends it, so the activity's scan
        // lasts 60 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, scanner().getActiveScans().size());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, scanner().getActiveScans().size());

        android.view.View bouncer = activity.findViewById(R.id.scanBouncer);
        long t = SystemClock.uptimeMillis();
        // A down at y = 10, moves in 20 px steps to y = 610 and an up there pull the view 600 px
        // downward. After the release a new scan must be running.
        bouncer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            bouncer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        bouncer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        assertEquals(1, scanner().getActiveScans().size());
    }

    @Test
    public void theSingleStoredDeviceOpensOnceWhenItReports() {
        GobStandIn gob = new GobStandIn("C4:64:E3:00:00:01", "GOB-0001", false);
        // The device is stored and advertising, so starting the activity alone opens
        // DeviceActivity with the scanned BluetoothDevice as the device extra.
        store("GOB-0001", "C4:64:E3:00:00:01");
        gob.advertise(-60);

        ScanActivity activity = start();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gob.getDevice(), intent.getParcelableExtra("device"));

        // Stopping and restarting the scan, then a fresh advertisement, must not open the device a
        // second time.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        gob.advertise(-61);
        idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnregisteredDeviceIsRegisteredByConfirmingThenOpened() {
        GobStandIn gob = new GobStandIn("C4:64:E3:00:00:01", "GOB-0001", false);
        gob.advertise(-60);
        ScanActivity activity = start();

        // Tapping an unregistered row asks for confirmation, and the config has no entry for this
        // mac until the positive button is clicked.
        tap(activity, indexOf(activity, "C4:64:E3:00:00:01"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.device_register_confirm), Shadows.shadowOf(dialog).getMessage());
        assertNull(app.getConfig().getItem("C4:64:E3:00:00:01"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming stores the device under its advertised name and then opens it.
        assertEquals("GOB-0001", app.getConfig().getItem("C4:64:E3:00:00:01").getName());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gob.getDevice(), intent.getParcelableExtra("device"));
    }

    @Test
    public void aStoredDeviceNotSeenSaysNotConnectedAndUnregisterRebuildsTheList() {
        store("GOB-0007", "C4:64:E3:00:00:07");
        store("GOB-0008", "C4:64:E3:00:00:08");
        ScanActivity activity = start();

        // Row 0 is GOB-0007, which no scan has seen, so tapping it shows the not-connected message
        // and opens nothing.
        tap(activity, 0);
        assertEquals(activity.getString(R.string.gob_msg_not_connected_yet),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Selecting a context item whose menu info names position 0 unregisters GOB-0007. It
        // leaves the config, and the rebuilt list holds only GOB-0008.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        activity.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        assertNull(app.getConfig().getItem("C4:64:E3:00:00:07"));
        assertEquals(1, list(activity).getCount());
        assertEquals("GOB-0008", row(activity, 0).getName());

        // The info menu item opens InfoActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        assertEquals(InfoActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsPermissionActivityAsksAndTheCheckRunsOnReturn() {
        // Nothing is granted here, so setup sends the user to PermissionActivity, and neither
        // start nor the scan menu item begins a scan.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, scanner().getActiveScans().size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        assertEquals(0, scanner().getActiveScans().size());

        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // PermissionActivity requests the whole list that Helper returns.
        assertEquals(Helper.getBluetoothPermissions().length,
                Shadows.shadowOf(permissions).getLastRequestedPermission().requestedPermissions.length);
        // The permissions are granted before the result callback arrives, and the activity then
        // finishes.
        grant();
        permissions.onRequestPermissionsResult(1, Helper.getBluetoothPermissions(), new int[0]);
        assertTrue(permissions.isFinishing());

        // Delivering RESULT_OK back to ScanActivity reruns the check, which now passes and starts
        // the scan.
        Shadows.shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        assertEquals(1, scanner().getActiveScans().size());
    }
}
