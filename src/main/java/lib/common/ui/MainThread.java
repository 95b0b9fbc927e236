package lib.common.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread, for work posted from anywhere.
 */
public class MainThread {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
