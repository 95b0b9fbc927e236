/*
 * Checks the double-press exit rule on Robolectric's system clock. A first press is refused and
 * shows a toast. A press more than EXIT_WINDOW_MS later is refused again and starts a new window.
 * A press EXIT_WINDOW_MS - 1 after that confirms, and the press after a confirmation is refused.
 */
package lib.common.ble.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lib.common.data.DataModule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

    @Test
    public void exitNeedsASecondBackWithinTheWindow() {
        // ExitHelper shows its toast through the application that DataModule holds.
        DataModule.init(RuntimeEnvironment.getApplication());
        assertFalse(ExitHelper.isExitConfirmed());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ExitHelper.EXIT_WINDOW_MS + 1));
        assertFalse(ExitHelper.isExitConfirmed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ExitHelper.EXIT_WINDOW_MS - 1));
        assertTrue(ExitHelper.isExitConfirmed());
        assertFalse(ExitHelper.isExitConfirmed());
    }
}
