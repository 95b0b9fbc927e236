/*
 * Drives DeviceActivity against a registered GobStandIn through Robolectric. The open method
 * builds the screen with the device as an extra. The helpers tap views, toggle switches, fill and
 * confirm the latest AlertDialog, and drain the main looper after each action. The tests cover the
 * info view, verification of locked and unlocked devices, each command and its limits, mode
 * switching, the admin code and the firmware upgrade pages of the ViewFlipper. Results are read
 * from the screen and from the fields GobStandIn keeps, and the upgrade tests write image files
 * into the firmware folder that the screen lists.
 */
package com.zensatec.device.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.activities.DeviceActivity;
import com.zensatec.device.bluetooth.SuotaManager;
import com.zensatec.device.global.File;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.GobStandIn;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    /**
     * Every test uses this address, so config lookups and the MAC row are compared against it.
     */
    private static final String ADDRESS = "C4:64:E3:00:00:01";

    private GobApplication app;
    private GobStandIn gob;
    private DeviceActivity activity;
    /**
     * Every test calls open, directly or through pickImage, so the controller is set when tearDown
     * runs.
     */
    private ActivityController<DeviceActivity> controller;

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives a test: the screen must drop its receivers
        controller.destroy();
    }

    /** Opens the device screen of a registered stand-in, as the scan list does. */
    private void open(boolean locked) {
        app = (GobApplication) RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        gob = new GobStandIn(ADDRESS, "GOB-0001", locked);
        // Registering before the activity starts gives the config an item for ADDRESS, which the
        // tests read for authorisation and name.
        app.register(gob.getDevice());
        Intent intent = new Intent(app, DeviceActivity.class).putExtra("device", gob.getDevice());
        // setup drives the activity through create, start and resume, so its views and receivers
        // exist before the looper is drained.
        controller = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row is a layout with a valueText child; the row id finds the row and valueText holds
     * its shown value.
     */
    private String value(int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.valueText)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Mode rows are toggled through their switchValue child rather than by clicking the row.
     */
    private void toggle(int id) {
        activity.findViewById(id).findViewById(R.id.switchValue).performClick();
        idle();
    }

    /**
     * Reads the most recently created AlertDialog, so after an action that opens none it still
     * returns the older dialog.
     */
    private static String message() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Expects the latest dialog's view to be an EditText; the idle after the positive click lets
     * the command and the device's reply land.
     */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void theInfoViewShowsTheReportsAndAnUnlockedDeviceBecomesAuthorised() {
        open(false);
        assertTrue(gob.isReporting());
        assertEquals("2.10.3", value(R.id.device_version));
        assertEquals("12.60", ((TextView) activity.findViewById(R.id.dashboard_voltage)).getText().toString());
        assertEquals(ADDRESS, value(R.id.device_mac));
        assertEquals(text(R.string.gob_info_on), value(R.id.device_relay));
        assertEquals("00:03:00", value(R.id.device_cut_out_timeout));
        assertEquals(View.GONE, activity.findViewById(R.id.device_factory).getVisibility());

        assertTrue(app.getConfig().getItem(ADDRESS).isAuthorized());
        // Authorisation is saved as JSON under the config key of the gob_config preferences.
        assertTrue(app.getSharedPreferences("gob_config", Context.MODE_PRIVATE).getString("config", "")
                .contains("\"authorized\":true"));
        assertEquals(text(R.string.gob_msg_verified), message());
    }

    @Test
    public void aLockedDeviceIsNotVerifiedAndItsCommandsAreRefused() {
        open(true);
        assertFalse(app.getConfig().getItem(ADDRESS).isAuthorized());
        assertEquals(text(R.string.gob_msg_not_verified_yet), message());
        // A locked device shows a locked mark after its version, trailing space included.
        assertEquals("2.10.3 (locked) ", value(R.id.device_version));

        tap(R.id.device_cut_out_voltage);
        assertEquals(text(R.string.gob_msg_not_verified_yet), message());
        // Confirming the not-verified message sends nothing, so the device keeps its 12250.
        yes();
        assertEquals(12250, gob.cutOutVoltage);
    }

    @Test
    public void everyCommandChangesTheDeviceAndTheViewShowsIt() {
        open(false);
        tap(R.id.device_name);
        answer("Boat");
        // Unlike idle, this advances the looper clock by one second, so tasks posted with a delay
        // up to then also run before the name is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Boat", value(R.id.device_name));
        assertEquals("Boat", app.getConfig().getItem(ADDRESS).getName());

        tap(R.id.device_cut_out_voltage);
        answer("12.00");
        // The entry 12.00 reaches the device as 12000, in thousandths, and is shown back with two
        // decimals.
        assertEquals(12000, gob.cutOutVoltage);
        assertEquals("12.00", value(R.id.device_cut_out_voltage));
        tap(R.id.device_cut_out_timeout);
        answer("300");
        // 300 seconds is shown as 00:05:00.
        assertEquals("00:05:00", value(R.id.device_cut_out_timeout));
        tap(R.id.device_cut_in_voltage);
        answer("13.50");
        assertEquals("13.50", value(R.id.device_cut_in_voltage));
        tap(R.id.device_cut_in_timeout);
        answer("60");
        assertEquals("00:01:00", value(R.id.device_cut_in_timeout));

        tap(R.id.device_calibrate);
        answer("12.80");
        // Calibrating to 12.80 while the device shows 12.60 stores 12800 − 12600 = 200, which is
        // shown as +200 and added to the dashboard voltage.
        assertEquals(200, gob.offset);
        assertEquals("+200", value(R.id.device_calibrate));
        assertEquals("12.80", ((TextView) activity.findViewById(R.id.dashboard_voltage)).getText().toString());

        tap(R.id.device_advertised);
        // A single tap flips the advertised row; no dialog needs to be confirmed.
        assertEquals("NO", value(R.id.device_advertised));

        toggle(R.id.device_mode_off);
        // Switching off from auto puts the device in MODE_MANUAL with the relay off.
        assertEquals(GobStandIn.MODE_MANUAL, gob.mode);
        assertEquals(text(R.string.gob_info_off), value(R.id.device_relay));
        toggle(R.id.device_mode_on);
        assertEquals(GobStandIn.MODE_ON, gob.mode);
        toggle(R.id.device_mode_auto);
        assertEquals(GobStandIn.MODE_WORK, gob.mode);
        assertEquals(text(R.string.gob_state_work), value(R.id.device_status));

        tap(R.id.device_reset);
        yes();
        // Reset restores the 12250 cut-out voltage and clears the calibration, which is shown as
        // "-".
        assertEquals(12250, gob.cutOutVoltage);
        assertEquals("-", value(R.id.device_calibrate));

        activity.findViewById(R.id.device_unregister).performClick();
        idle();
        yes();
        assertNull(app.getConfig().getItem(ADDRESS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badValuesAreRefusedWithTheirMessageAndTheCalibrationIsClamped() {
        open(false);
        // Each case pairs an input with the check it must fail, and the second string picks both
        // the row and the expected toast. For example, 12.10 passes the cut-in range but fails the
        // comparison with the 12.25 cut-out voltage, and 180.5 fails because it is not a whole
        // number of seconds.
        String[][] cases = {
                {"10.90", "cut_out_vol"}, {"13.10", "cut_out_vol"}, {"601", "cut_out_timeout"},
                {"11.90", "cut_in_vol"}, {"14.10", "cut_in_vol"}, {"-1", "cut_in_timeout"},
                {"12.10", "cut_in_compare"}, {"x", "cut_out_vol"}, {"180.5", "cut_out_timeout"},
                {"x", "cut_in_vol"}, {"x", "cut_in_timeout"}};
        for (String[] c : cases) {
            // "cut_in_compare" neither starts with cut_out nor ends with timeout, so the cut-in
            // voltage row is tapped for it.
            boolean cutOut = c[1].startsWith("cut_out");
            boolean timeout = c[1].endsWith("timeout");
            tap(cutOut ? (timeout ? R.id.device_cut_out_timeout : R.id.device_cut_out_voltage)
                    : (timeout ? R.id.device_cut_in_timeout : R.id.device_cut_in_voltage));
            answer(c[0]);
            int expected = c[1].endsWith("compare") ? R.string.gob_info_invalid_cut_in_cut_out_compare
                    : cutOut ? (timeout ? R.string.gob_info_invalid_cut_out_timeout : R.string.gob_info_invalid_cut_out_voltage)
                    : (timeout ? R.string.gob_info_invalid_cut_in_timeout : R.string.gob_info_invalid_cut_in_voltage);
            assertEquals(c[0], text(expected), ShadowToast.getTextOfLatestToast());
        }
        // No refused value reached the device: 12250, 13200 and 180 remain.
        assertEquals(12250, gob.cutOutVoltage);
        assertEquals(13200, gob.cutInVoltage);
        assertEquals(180, gob.cutOutTimeout);
        tap(R.id.device_cut_in_voltage);
        // Cut-in 12.50 still lies above the 12.25 cut-out, so it is accepted; a cut-out of 12.60
        // would then exceed it and is refused by the comparison.
        answer("12.50");
        tap(R.id.device_cut_out_voltage);
        answer("12.60");
        assertEquals(text(R.string.gob_info_invalid_cut_in_cut_out_compare), ShadowToast.getTextOfLatestToast());
        assertEquals(12250, gob.cutOutVoltage);

        tap(R.id.device_calibrate);
        answer("15");
        // Reaching 15 would need 15000 − 12600 = 2400, so the offset is clamped to 1400.
        assertEquals(1400, gob.offset);
        tap(R.id.device_calibrate);
        answer("10");
        // Reaching 10 would need −2600, which is clamped to −1600, and 12600 − 1600 gives the
        // 11000 the device reports.
        assertEquals(11000, gob.getVoltage());
        assertEquals(-1600, gob.offset);
        tap(R.id.device_calibrate);
        answer("x");
        assertEquals(text(R.string.gob_msg_calibrate_vol), ShadowToast.getTextOfLatestToast());
        assertEquals(-1600, gob.offset);
    }

    @Test
    public void theCalibrationDefaultIsAcceptedWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // With the German locale the prefilled value uses a comma, and the finally block restores
        // the default so later tests keep their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(false);
            tap(R.id.device_calibrate);
            // Confirming accepts the prefilled text unchanged.
            yes();
            assertEquals(text(R.string.gob_msg_calibrate_done), ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aNewDialogClosesTheOneStillShowing() {
        open(false);
        tap(R.id.device_cut_out_voltage);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        tap(R.id.device_reset);
        // Opening the reset dialog dismisses the input dialog that is still on screen.
        assertFalse(input.isShowing());
    }

    @Test
    public void switchingOffWhileChargingOrJustAfterAVibrationAsksFirst() {
        open(false);
        // A raw voltage of 13500 makes the device count as charging, so switching off asks first
        // and the mode stays MODE_WORK until the dialog is confirmed.
        gob.setRawVoltage(13500);
        idle();
        toggle(R.id.device_mode_off);
        assertEquals(text(R.string.gob_cutout_confirm), message());
        assertEquals(GobStandIn.MODE_WORK, gob.mode);
        yes();
        assertEquals(GobStandIn.MODE_MANUAL, gob.mode);

        toggle(R.id.device_mode_auto);
        gob.setRawVoltage(12600);
        // Right after a vibration the off toggle is held back in the same way, so the mode is
        // still MODE_WORK.
        gob.vibrate(1, 30);
        idle();
        toggle(R.id.device_mode_off);
        assertEquals(GobStandIn.MODE_WORK, gob.mode);
    }

    @Test
    public void fiveQuickVersionTapsAskForTheAdminCodeAndAWrongOneIsRefused() {
        open(false);
        // Four taps change nothing, so the latest dialog is still the verified message; the fifth
        // tap opens the admin code prompt.
        for (int i = 0; i < 4; i++) {
            tap(R.id.device_version);
        }
        assertEquals(text(R.string.gob_msg_verified), message());
        tap(R.id.device_version);
        assertEquals(text(R.string.gob_msg_enter_admin_code), message());
        answer("1234");
        // A wrong code leaves admin off and keeps the factory row hidden.
        assertFalse(app.getConfig().isAdmin());
        assertEquals(View.GONE, activity.findViewById(R.id.device_factory).getVisibility());
    }

    private void storage() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Seeding Random with the length gives the same bytes for a given size on every run; the first
     * two bytes are always set to these fixed values.
     */
    public static byte[] image(int length) {
        byte[] image = new byte[length];
        new Random(length).nextBytes(image);
        image[0] = 0x70;
        image[1] = 0x51;
        return image;
    }

    public static void write(String name, byte[] bytes) throws IOException {
        java.io.File folder = File.getFirmwareDirectory();
        // The result of mkdirs is ignored because it is false when the folder already exists.
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new java.io.File(folder, name));
        out.write(bytes);
        out.close();
    }

    private int displayed() {
        // Tests show page 0 as the info view, 1 after a refused pick, 2 once an image is picked
        // and 3 during the transfer.
        return ((ViewFlipper) activity.findViewById(R.id.deviceLayoutContainer)).getDisplayedChild();
    }

    private void pick(int position) {
        ((ListView) activity.findViewById(R.id.file_list)).performItemClick(null, position, 0);
        idle();
    }

    /** Opens an unlocked device, puts the image into the firmware folder and picks it. */
    private void pickImage(byte[] image) throws IOException {
        open(false);
        storage();
        write("gob.img", image);
        tap(R.id.device_upgrade);
        pick(0);
    }

    @Test
    public void anUpgradeSendsTheWholeImageThenAsksToReboot() throws IOException {
        byte[] image = image(1000);
        pickImage(image);
        // Picking an image stops the device's reports.
        assertFalse(gob.isReporting());
        assertEquals(2, displayed());
        activity.findViewById(R.id.suota_start).performClick();
        idle();

        assertEquals(3, displayed());
        assertArrayEquals(image, gob.getSuota().getImage());
        // The progress text reaches 100% once the whole image is sent.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_bar_text)).getText().toString());
        assertEquals(text(R.string.suota_msg_reboot), message());
        yes();
        assertTrue(gob.getSuota().isRebooted());
    }

    @Test
    public void noImageGivesTheToastAndABadImageIsRefused() throws IOException {
        open(false);
        storage();
        tap(R.id.device_upgrade);
        assertEquals(text(R.string.no_firmware_found), ShadowToast.getTextOfLatestToast());

        write("bad.img", new byte[100]);
        write("notes.txt", image(100));
        tap(R.id.device_upgrade);
        assertEquals(1, ((ListView) activity.findViewById(R.id.file_list)).getCount());
        pick(0);
        assertEquals(1, displayed());
    }

    @Test
    public void aDeviceErrorShowsItsTextAndClosesTheScreen() throws IOException {
        pickImage(image(500));
        ((Spinner) activity.findViewById(R.id.suota_memory_type)).setSelection(1);
        ((EditText) activity.findViewById(R.id.suota_sda)).setText("0x04");
        activity.findViewById(R.id.suota_start).performClick();
        idle();
        assertEquals(SuotaManager.MEMORY_TYPE_I2C, gob.getSuota().getMemoryType());
        assertEquals(0x00500204, gob.getSuota().getGpioMap());
        // The dialog shows Helper's text for device error 0x06, and confirming it closes the
        // screen.
        assertEquals(Helper.getError(0x06), message());
        yes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageIsAskedForAndALockedDeviceIsNotUpgraded() {
        open(true);
        // The config item is authorised, but the device itself stays locked.
        app.getConfig().getItem(ADDRESS).setAuthorized(true);
        tap(R.id.device_upgrade);
        // Without storage access, the first tap requests READ_EXTERNAL_STORAGE instead of listing
        // files.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        storage();
        tap(R.id.device_upgrade);
        assertEquals(text(R.string.gob_msg_device_locked), ShadowToast.getTextOfLatestToast());
        // The locked device refuses the upgrade, so the screen stays on page 0 and reports
        // continue.
        assertEquals(0, displayed());
        assertTrue(gob.isReporting());
    }

    @Test
    public void backStepsThroughTheViewsThenCloses() throws IOException {
        pickImage(image(300));
        assertEquals(2, displayed());
        // Back moves one page down at a time; from page 0 it closes the screen and disconnects the
        // device.
        activity.onBackPressed();
        assertEquals(1, displayed());
        activity.onBackPressed();
        assertEquals(0, displayed());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(gob.isConnected());
    }
}
