/*
 * Robolectric tests of the GOB device page, run through PagerRig with one GobPagerStandIn
 * registered. open() starts the pager and waits until it has moved to the GOB page by itself. Some
 * cases act through clicks and check both the device fields and the page text. Others write
 * page.deviceState directly and call updateViews() to check display rules without the device.
 * Toasts are read back from ShadowToast.
 */
package com.zensatec.device.gobs;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.standin.GobPagerStandIn;
import com.zensatec.device.ui.PagerRig;
import com.zensatec.widgets.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GobFragmentTest {
    /**
     * Pager index of the GOB page.
     */
    private static final int GOB = 4;
    private final PagerRig rig = new PagerRig();
    private GobPagerStandIn gob;

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * With one device registered, 600 ms of idle time is enough for the pager to leave the list
     * and show this page. The assertion guards every later view lookup.
     */
    private GobFragment open(boolean locked) {
        gob = new GobPagerStandIn("C4:64:E3:20:00:01", "GOB-2001", locked);
        rig.register(gob).start();
        PagerRig.idleFor(600);
        assertEquals(GOB, rig.currentIndex());
        return rig.page(GOB);
    }

    private boolean checked(int id) {
        return ((SwitchButton) rig.view(GOB, id)).isChecked();
    }

    private String s(int id) {
        return rig.app.getString(id);
    }

    @Test
    public void brokeIsConfirmedSentAndShownAsTheDeviceReportsIt() {
        open(false);
        assertEquals(s(R.string.gob_mode_auto), rig.text(GOB, R.id.device_mode_text));
        assertTrue(checked(R.id.device_mode_auto_button));

        // Tapping the broke pane must not change the device until the dialog is confirmed.
        rig.click(GOB, R.id.device_mode_broke_pane);
        assertEquals(GobPagerStandIn.MODE_WORK, gob.mode);
        // After confirmation the device is in manual mode with relay state 2, and only the broke
        // switch is checked.
        PagerRig.yes();
        assertEquals(GobPagerStandIn.MODE_MANUAL, gob.mode);
        assertEquals(2, gob.relay);
        assertEquals(s(R.string.gob_mode_manual), rig.text(GOB, R.id.device_mode_text));
        assertEquals(s(R.string.gob_title_disconnected), rig.text(GOB, R.id.device_relay_title));
        assertTrue(checked(R.id.device_mode_broke_button));
        assertFalse(checked(R.id.device_mode_hold_button));
        assertFalse(checked(R.id.device_mode_auto_button));

        // After a disconnect the state label changes and the mode switches are disabled.
        gob.disconnect();
        PagerRig.idle();
        assertEquals(s(R.string.pager_state_disconnected), rig.text(GOB, R.id.state_label));
        assertFalse(rig.view(GOB, R.id.device_mode_auto_button).isEnabled());
    }

    @Test
    public void modesRelayAndHoldTimerShowAsTheRulesSay() {
        GobFragment page = open(false);
        // Each row holds a mode value, the expected title and the expected text. Mode 9 is unknown
        // and shows "-" in both.
        String[][] modes = {
                {"1", s(R.string.gob_mode_init), s(R.string.gob_mode_init)},
                {"3", s(R.string.gob_mode_auto), s(R.string.gob_mode_loose)},
                {"4", s(R.string.gob_mode_auto), s(R.string.gob_mode_down)},
                {"6", s(R.string.gob_mode_manual), s(R.string.gob_mode_wait)},
                {"7", s(R.string.gob_mode_set), s(R.string.gob_mode_set)},
                {"8", s(R.string.gob_mode_fused), s(R.string.gob_mode_fused)},
                {"9", "-", "-"}};
        for (String[] m : modes) {
            // The state is set directly, so these cases check only how updateViews renders it.
            page.deviceState.mode = Byte.parseByte(m[0]);
            page.updateViews();
            assertEquals(m[1], rig.text(GOB, R.id.device_mode_title));
            assertEquals(m[2], rig.text(GOB, R.id.device_mode_text));
        }
        page.deviceState.mode = 6;
        page.updateViews();
        assertTrue(checked(R.id.device_mode_broke_button));

        // Relay state 1 shows blue, 2 red and 0 grey in the relay title colour.
        int[][] relays = {{1, Color.rgb(0x10, 0x80, 0xc0)}, {2, Color.rgb(0xff, 0, 0)}, {0, Color.rgb(0x80, 0x80, 0x80)}};
        for (int[] r : relays) {
            page.deviceState.relayState = r[0];
            page.updateViews();
            assertEquals(r[1], ((TextView) rig.view(GOB, R.id.device_relay_title)).getCurrentTextColor());
        }

        page.deviceState.mode = 5;
        page.deviceState.relayState = 1;
        // A hold time of 7350 is expected to display as 00:12:15, which is 735 seconds.
        page.deviceState.holdTime = 7350;
        page.deviceState.holding = true;
        page.updateViews();
        assertEquals("00:12:15", rig.text(GOB, R.id.device_hold_label));
        assertTrue(checked(R.id.device_mode_hold_button));
        assertFalse(checked(R.id.device_mode_broke_button));
        // Once holding is false, the label shows "-" whatever holdTime is.
        page.deviceState.holding = false;
        page.updateViews();
        assertEquals("-", rig.text(GOB, R.id.device_hold_label));
    }

    @Test
    public void untilVerifiedOnlyUnregisterWorks() {
        // A locked device makes setting changes show a not-verified toast, and no command reaches
        // the device.
        open(true);
        rig.click(GOB, R.id.device_fused_enabled_label);
        assertEquals(s(R.string.gob_msg_not_verified_yet), ShadowToast.getTextOfLatestToast());
        assertFalse(gob.fusedEnabled);

        // Unlocking and reporting must mark the config item authorized before the same tap sends
        // fusedEnabled.
        gob.locked = false;
        gob.report();
        PagerRig.idle();
        GobApplication app = (GobApplication) rig.app;
        assertTrue(app.getConfig().getItem(gob.getDevice().getAddress()).isAuthorized());
        rig.click(GOB, R.id.device_fused_enabled_label);
        assertTrue(gob.fusedEnabled);
        assertTrue(checked(R.id.device_fused_enabled_button));

        // Unregistering removes the device from both the manager and the config, and returns to
        // the list page.
        rig.click(GOB, R.id.btn_unregister);
        assertEquals(0, rig.manager().getDevices().size());
        assertEquals(0, app.getConfig().getItems().size());
        assertEquals(0, rig.currentIndex());
    }

    @Test
    public void quickVersionTapsUnlockTheDebugAreaThenHiddenFeatures() throws Exception {
        open(false);
        View debug = rig.view(GOB, R.id.debug_list);
        // A single tap followed by a pause longer than two seconds does not count toward the next
        // run of taps.
        rig.click(GOB, R.id.device_version_text);
        Thread.sleep(2100);
        for (int i = 0; i < 4; i++) {
            rig.click(GOB, R.id.device_version_text);
        }
        assertEquals(View.GONE, debug.getVisibility());
        // Only the fifth quick tap unlocks: the four before it leave the debug list hidden.
        rig.click(GOB, R.id.device_version_text);
        assertEquals(s(R.string.gob_msg_unlock_mode), ShadowToast.getTextOfLatestToast());
        PagerRig.idleFor(1000);
        assertEquals(View.VISIBLE, debug.getVisibility());
        // The first unlock shows the debug list but keeps compensate hidden.
        assertEquals(View.GONE, rig.view(GOB, R.id.device_compensate_label).getVisibility());

        // A second run of five taps turns on manager debug mode, and that reveals the compensate
        // label.
        for (int i = 0; i < 5; i++) {
            rig.click(GOB, R.id.device_version_text);
        }
        assertTrue(rig.manager().isDebugMode());
        assertEquals(View.VISIBLE, rig.view(GOB, R.id.device_compensate_label).getVisibility());
    }
}
