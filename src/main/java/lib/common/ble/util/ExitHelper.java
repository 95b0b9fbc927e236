package lib.common.ble.util;

import android.os.SystemClock;
import android.widget.Toast;

import lib.common.data.DataModule;

/**
 * Exit needs two backs: the first only warns, a second within EXIT_WINDOW_MS confirms.
 */
public class ExitHelper {

    static final long EXIT_WINDOW_MS = 2000;
    private static long lastBack;

    public static boolean isExitConfirmed() {
        long now = SystemClock.uptimeMillis();
        if (lastBack != 0 && now - lastBack < EXIT_WINDOW_MS) {
            lastBack = 0;
            return true;
        }
        lastBack = now;
        Toast.makeText(DataModule.getApplication(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        return false;
    }
}
