package lib.common.ble;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.zensatec.device.global.Helper;

/**
 * The runtime permissions Bluetooth LE needs, as Helper lists and checks them for both entries.
 */
public class BlePermissions {

    static final int REQUEST_CODE = 0x0B1E;

    public static boolean isGranted(Context context) {
        return Helper.checkFullPermission(context);
    }

    public static void request(Activity activity) {
        ActivityCompat.requestPermissions(activity, Helper.getBluetoothPermissions(), REQUEST_CODE);
    }
}
