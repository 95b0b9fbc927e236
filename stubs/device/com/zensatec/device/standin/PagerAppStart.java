package com.zensatec.device.standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.global.Helper;
import com.zensatec.device.ket.KnobView;
import com.zensatec.device.ui.HomeActivity;
import com.zensatec.device.ui.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import lib.common.ble.DeviceManager;
import lib.common.ble.util.ExitHelper;
import lib.common.ui.PageAdapter;

import static com.zensatec.device.ui.PagerRig.idle;
import static com.zensatec.device.ui.PagerRig.idleFor;
import static com.zensatec.device.ui.PagerRig.yes;

/**
 * The pager app's start command (not a test): starts the pager app (LauncherActivity) under
 * Robolectric with the Bluetooth adapter on and the permissions granted, three times: with a GOB,
 * a KET and a pose stand-in advertising. Each time it lets the splash run out, registers the
 * device from the register page, goes back to the list, which opens the page of its one device,
 * and works that page's controls, printing each page. Run it with
 * mvn -B -q test -Dtest=PagerAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PagerAppStart {

    private ActivityController<HomeActivity> session;
    private HomeActivity home;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(ExitHelper.class, "lastBack", 0L);
    }

    /** The app closes, the device links first (nothing stops them). */
    @After
    public void tearDown() {
        DeviceManager.getInstance(home).stop();
        session.pause().stop().destroy();
    }

    /** The splash, then HomeActivity, its list sending the new user to the register page. */
    private void launch(StandInPeripheral device) {
        System.out.println("\n######## " + device.getName() + " advertising; the app starts");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("## The splash (status bar hidden: "
                + ((launcher.getWindow().getAttributes().flags & 0x400) != 0) + ")");
        System.out.print(ScreenPrinter.print(launcher));
        idleFor(2100);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        System.out.println("The name has faded in: the splash opens " + next.getComponent().getShortClassName()
                + " and finishes: " + launcher.isFinishing());
        session = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = session.get();
        idle();
        show("HomeActivity shows its first page");
    }

    @Test
    public void a_gob() throws Exception {
        GobPagerStandIn gob = new GobPagerStandIn("C4:64:E3:20:00:01", "GOB-2001", false);
        gob.advertise(-55);
        launch(gob);
        registerAndOpen(gob, "The GOB page");
        for (int i = 0; i < 10; i++) {
            click(R.id.device_version_text);
        }
        show("Version tapped 10 times: debug area and hidden features");
        click(R.id.device_mode_hold_button);
        yes();
        idleFor(65000);
        show("Hold: confirmed, relay held on; 65 s later the hold timer runs");
        click(R.id.device_mode_broke_pane);
        yes();
        show("Broke: confirmed, the device switched to manual with the relay off");
        click(R.id.device_mode_auto_pane);
        show("Auto: mode 1 sent, the device works automatically again");
        click(R.id.device_down_voltage_text);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        yes();
        show("Cut-out voltage: picked L-3, confirmed");
        click(R.id.device_compensate_label);
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("12.80");
        yes();
        yes();
        click(R.id.device_fused_enabled_label);
        click(R.id.device_advertised_label);
        show("Calibrated to 12.80 V, fused on, advertising off");
        click(R.id.device_reset_settings_button);
        yes();
        show("Reset confirmed: the device's settings are back to their defaults");
        click(R.id.device_name_label);
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Garage");
        yes();
        show("Renamed to Garage");
        click(R.id.btn_unregister);
        show("Unregistered: back to the list");
    }

    @Test
    public void b_ket() throws Exception {
        KetStandIn ket = new KetStandIn("C4:64:E3:30:00:01", "KET-3001");
        ket.advertise(-67);
        launch(ket);
        registerAndOpen(ket, "The KET page");
        idleFor(1000);
        show("A second later the unit's report fills the page");
        turnKnob(0.3f);
        show("Knob turned to 0.3 of a turn and let go: target 3000 W sent, shown while the knob rests");
        turnKnob(0.5f);
        click(R.id.eco_button);
        click(R.id.eco_button);
        show("Knob at a half, eco pressed twice: reserve 2 h");
        Thread.sleep(2100);
        idleFor(60000);
        show("A minute later: the reserve arc has started to shrink");
        ket.disconnect();
        idle();
        show("The unit drops the link: the display clears");
    }

    @Test
    public void c_pose() throws Exception {
        PoseStandIn pose = new PoseStandIn("C4:64:E3:40:00:01", "iPOSE-4001");
        pose.record(9, 1500, 300, 600, 2100);
        pose.record(10, 2400, 120, 0, 3000);
        pose.advertise(-74);
        launch(pose);
        registerAndOpen(pose, "The pose page");
        pose.record(11, 900, 60, 1200, 1800);
        idle();
        show("The wearer's next hour arrives");
        pose.disconnect();
        idle();
        show("The device drops the link");
    }

    /** From the register page: the scan finds the stand-in, it is tapped, back, the list opens it. */
    private void registerAndOpen(StandInPeripheral device, String page) throws Exception {
        idleFor(600);
        show("The register page, scanning");
        idleFor(5100);
        Thread.sleep(2100);
        idle();
        show("The scan has ended: the rows of the devices found");
        ViewGroup rows = current().findViewById(R.id.device_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.device_mac_text)).getText()
                    .equals(device.getDevice().getAddress())) {
                rows.getChildAt(i).performClick();
            }
        }
        idle();
        System.out.println("Tapped " + device.getName() + ": registered and saved");
        home.onBackPressed();
        idle();
        show("Back: the device list");
        idleFor(600);
        show(page + ", opened by the list for its one device");
    }

    private void turnKnob(float value) {
        KnobView knob = current().findViewById(R.id.knobChart);
        double a = 2 * Math.PI * value;
        float x = knob.getWidth() / 2f + (float) (100 * Math.sin(a));
        float y = knob.getHeight() / 2f - (float) (100 * Math.cos(a));
        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private View current() {
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        return ((PageAdapter<?>) pager.getAdapter()).getCurrentFragment().getView();
    }

    private void click(int id) {
        current().findViewById(id).performClick();
        idle();
    }

    private void show(String step) {
        System.out.println("\n## " + step);
        System.out.print(ScreenPrinter.print(current()));
    }
}
