package com.zensatec.device.activities;

import android.app.Activity;
import android.os.Bundle;

import com.zensatec.device.global.Helper;

/**
 * Asks for the Bluetooth permissions, then returns to the screen that started it, which checks
 * them again.
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Helper.checkFullPermission(this)) {
            finish();
        } else {
            requestPermissions(Helper.getBluetoothPermissions(), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        setResult(Helper.checkFullPermission(this) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
