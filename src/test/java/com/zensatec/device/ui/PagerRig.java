package com.zensatec.device.ui;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.global.Helper;
import com.zensatec.device.standin.StandInPeripheral;
import com.zensatec.device.widget.SettingBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lib.common.ble.DeviceManager;
import lib.common.ble.util.ExitHelper;
import lib.common.data.DataModule;
import lib.common.ui.PageAdapter;

/**
 * Test helper: the pager app with the adapter on and permissions granted, its devices registered
 * through the register page's scan, and the pages at hand.
 */
public class PagerRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<HomeActivity> controller;
    public HomeActivity home;

    public PagerRig() {
        Shadows.shadowOf(app).grantPermissions(Helper.getBluetoothPermissions());
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Zeroes ExitHelper's static last-back time, since static state can carry over from an
        // earlier test, where a Back press would otherwise count as the first of a double press.
        ReflectionHelpers.setStaticField(ExitHelper.class, "lastBack", 0L);
        DataModule.init(app);
    }

    public DeviceManager manager() {
        return DeviceManager.getInstance(app);
    }

    /** The devices advertise to a scan and are registered, as the register page does. */
    public PagerRig register(StandInPeripheral... devices) {
        manager().startScan();
        for (StandInPeripheral device : devices) {
            device.advertise(-60);
            manager().register(device.getDevice().getAddress());
        }
        manager().stopScan();
        manager().save();
        return this;
    }

    public HomeActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idle() then runs what the pages posted.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
        return home;
    }

    /** Closes the app, the device links first (nothing stops them). */
    public void close() {
        manager().stop();
        // controller is null when start() was never called.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    public void select(int index) {
        home.selectPage(index);
    }

    public int currentIndex() {
        return ((ViewPager) home.findViewById(R.id.vp_home_pager)).getCurrentItem();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(int index) {
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        // The fragment comes from the app's PageAdapter by index. The cast to T is unchecked, so a
        // wrong type only fails where the caller assigns it.
        return (T) ((PageAdapter<?>) pager.getAdapter()).getItem(index);
    }

    public View view(int page, int id) {
        return page(page).getView().findViewById(id);
    }

    public String text(int page, int id) {
        View view = view(page, id);
        // A SettingBar's value is read from its second child as a TextView; any other view must
        // itself be a TextView, or the cast throws.
        return String.valueOf(view instanceof SettingBar ? ((TextView) ((SettingBar) view).getChildAt(1)).getText() : ((TextView) view).getText());
    }

    public void click(int page, int id) {
        view(page, id).performClick();
        idle();
    }

    public static void yes() {
        // Presses the positive button of the most recently shown AlertDialog, then runs what the
        // press posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        // Runs the tasks due now on the main looper without moving its clock; idleFor also
        // advances the clock by ms, so delayed posts and animations inside that span run too.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
