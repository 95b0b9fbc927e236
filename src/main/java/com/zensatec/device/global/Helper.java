/*
 * Gathers the GATT service, characteristic and descriptor UUIDs the app uses, the
 * runtime-permission sets for Bluetooth and storage, and the texts for SUOTA status codes and the
 * app's own error codes. Both permission checks share one loop that needs every permission
 * granted, and the firmware folder is created at File's path. parseMAC turns a colon-separated
 * address into six bytes.
 */
package com.zensatec.device.global;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The GATT identifiers of the devices, the permission checks and the firmware-folder helpers.
 */
public class Helper {

    // SUOTA service and its characteristics (the SUOTA protocol's published identifiers)
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    // the vendor service of GOB devices: reports (notify) and commands (write)
    public static final UUID GOB_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID GOB_CHARACTERISTIC_READ_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID GOB_CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // device information service
    public static final UUID DIS_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_MANUFACTURER_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_MODEL_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_FIRMWARE_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DIS_SOFTWARE_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * Request code sent with the storage request; the activity's permission result is matched on
     * it.
     */
    public static final int REQUEST_STORAGE = 18;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The app's own error codes, beside the SUOTA status codes. */
    public static final int ERROR_SERVICES = 0xff01;
    /**
     * Both own codes lie above every SUOTA status code listed in getError, so the two sets share
     * one switch without clashing.
     */
    public static final int ERROR_WRITE = 0xff02;

    /** The permissions Bluetooth scanning and connecting need on this platform version. */
    public static String[] getBluetoothPermissions() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // From API level 31 Bluetooth scan and connect are separate runtime permissions; older
        // levels need only fine location.
        if (Build.VERSION.SDK_INT >= 31) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return list.toArray(new String[0]);
    }

    public static boolean checkFullPermission(Context context) {
        return hasAll(context, getBluetoothPermissions());
    }

    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Returns on the first permission that is not granted, so an empty array counts as
            // granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkStorage(Context context) {
        return hasAll(context, STORAGE_PERMISSIONS);
    }

    public static void requestStoragePermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult tagged with
        // REQUEST_STORAGE.
        activity.requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
    }

    public static void createFirmwareDirectory(Context context) {
        java.io.File folder = File.getFirmwareDirectory();
        // An existing folder skips mkdirs; a failure to create it is only logged, so a later
        // File.list returns null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w("Helper", "## cannot create " + folder);
        }
    }

    /** The text of a SUOTA status code or of one of the app's own error codes. */
    public static String getError(int errorId) {
        switch (errorId) {
            case 0x03: return "Forced exit of the SUOTA service";
            case 0x04: return "The image CRC check failed";
            case 0x05: return "The patch length does not match the data received";
            case 0x06: return "Writing to the external memory failed";
            case 0x07: return "Not enough internal memory for the image";
            case 0x08: return "Invalid memory type";
            case 0x09: return "Application error";
            case 0x11: return "Invalid image bank";
            case 0x12: return "Invalid image header";
            case 0x13: return "Invalid image size";
            case 0x14: return "Invalid product header";
            case 0x15: return "The device already runs this image";
            case 0x16: return "Reading from the external memory failed";
            case ERROR_SERVICES: return "The device lacks the expected services";
            case ERROR_WRITE: return "A write to the device failed";
            // Any other code gets a hex text, e.g. 0x1a gives "Unknown error 0x1a".
            default: return "Unknown error 0x" + Integer.toHexString(errorId);
        }
    }

    /** "AA:BB:CC:DD:EE:FF" gives the six bytes in that order. */
    public static byte[] parseMAC(String mac) {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < bytes.length; i++) {
            // Each part is parsed as hex and narrowed to a byte, so "FF" gives 255 and then -1;
            // fewer than six parts throws ArrayIndexOutOfBoundsException, extra parts are ignored,
            // and a part that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
