/*
 * Builds Intents for in-process notices about Bluetooth connection state, device info, a "GOB"
 * configuration state, progress and low-level GATT events, and sends each one through
 * LocalBroadcastManager, so only receivers registered in the same app get them. Each method
 * creates a fresh Intent, sets one of five action strings and fills extras keyed by the public
 * constants. A receiver filters on the action and then reads the extras with the same constants.
 * Several broadcasts share a "type" extra whose value tells which other extras are present. No
 * state is kept between calls.
 */
package com.zensatec.device.global;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

public class Broadcaster {
    // ble state
    final static public String BLUETOOTH_STATE_UPDATE = "Connection.State";

    // ble info
    final static public String BLUETOOTH_DEVICE_INFO = "Bluetooth.Info";
    /**
     * Extra key for the int passed to broadcastDeviceInfo.
     */
    final static public String DEVICE_INFO_FIELD_MORE = "more";

    // gob update
    final static public String BLUETOOTH_GOB_UPDATE = "GOB.Device";
    /**
     * Its String value is one of the two GOB_STATE_* constants, so receivers compare it with
     * equals.
     */
    final static public String GOB_FIELD_STATE = "state";
    final static public String GOB_STATE_CONFIGURED = "configured";
    final static public String GOB_STATE_UPDATED = "updated";

    // progress
    final static public String BLUETOOTH_PROGRESS_UPDATE = "Bluetooth.Progress";

    /**
     * Progress extras: type is always present, current and total come only with a numeric type,
     * and text comes only with PROGRESS_TYPE_MSG.
     */
    final static public String PROGRESS_FIELD_TYPE = "type";
    final static public String PROGRESS_FIELD_TOTAL = "total";
    final static public String PROGRESS_FIELD_CURRENT = "current";
    final static public String PROGRESS_FIELD_TEXT = "text";

    /**
     * Values for PROGRESS_FIELD_TYPE. The four-argument broadcastProgress does not check its type
     * against these, so any string a caller passes is sent.
     */
    final static public String PROGRESS_TYPE_BLOCKS = "BLOCKS";
    final static public String PROGRESS_TYPE_CHUNKS = "CHUNKS";
    final static public String PROGRESS_TYPE_MSG = "MESSAGE";

    // sending module attributes

    final static public int UPGRADE_STEP_ENABLED_NOTIFICATION = 1;
    /**
     * Int step codes that nothing in this class reads; broadcastGattStep sends whatever int it is
     * given under GATT_FIELD_VALUE. No constant here has the value 6.
     */
    final static public int UPGRADE_STEP_INIT_MEMORY_TYPE = 2;
    final static public int UPGRADE_STEP_SET_SPOTA_GPIO = 3;
    final static public int UPGRADE_STEP_SET_SPOTA_PATCH = 4;
    final static public int UPGRADE_STEP_SENDING_BLOCKS = 5;
    final static public int UPGRADE_STEP_SEND_END_SIGNAL = 7;
    final static public int UPGRADE_STEP_SEND_REBOOT_SIGNAL = 8;

    // low level bluetooth comunication

    final static public String BLUETOOTH_GATT_STATE = "Bluetooth.Gatt";

    /**
     * Holds one of the GATT_TYPE_* values on every BLUETOOTH_GATT_STATE broadcast. It has the same
     * text as PROGRESS_FIELD_TYPE but is only sent with the GATT action.
     */
    final static public String GATT_FIELD_TYPE = "type";

    final static public String GATT_FIELD_ERROR_CODE = "code";
    final static public String GATT_FIELD_SUCCESS = "success";
    /**
     * Holds an int for the status, MTU and step types and a String for the message type, so a
     * receiver must check the type before choosing getIntExtra or getStringExtra.
     */
    final static public String GATT_FIELD_VALUE = "value";
    final static public String GATT_FIELD_UUID = "uuid";

    /**
     * start, success and end carry no extras beyond the type.
     */
    final static public String GATT_TYPE_START = "gatt.start";
    final static public String GATT_TYPE_WRITE = "gatt.write";
    final static public String GATT_TYPE_SUCCESS = "gatt.success";
    final static public String GATT_TYPE_STATUS = "gatt.status";
    final static public String GATT_TYPE_END = "gatt.end";
    final static public String GATT_TYPE_MESSAGE = "gatt.message";
    final static public String GATT_TYPE_MTU = "gatt.mtu";
    final static public String GATT_TYPE_ERROR = "gatt.error";
    final static public String GATT_TYPE_STEP = "gatt.step";

    /**
     * Receivers of this broadcast see GOB_FIELD_STATE equal to GOB_STATE_CONFIGURED.
     */
    public static void broadcastGobConfigured(Context context) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GOB_UPDATE);
        intent.putExtra(GOB_FIELD_STATE, GOB_STATE_CONFIGURED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void broadcastGobUpdated(Context context) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GOB_UPDATE);
        intent.putExtra(GOB_FIELD_STATE, GOB_STATE_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The "state" key is written literally. It has the same text as GOB_FIELD_STATE but belongs to
     * a different action and carries an int rather than a String.
     */
    public static void broadcastState(Context context, int state) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_STATE_UPDATE);
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastDeviceInfo(Context context, int value) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_DEVICE_INFO);
        intent.putExtra(DEVICE_INFO_FIELD_MORE, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // gatt state

    public static void broadcastGattStart(Context context) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_START);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * UUID is Serializable, so it travels as a Serializable extra and is read back with
     * getSerializableExtra and a cast. success is a boolean extra.
     */
    public static void broadcastGattWrite(Context context, UUID uuid, boolean success) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_WRITE);
        intent.putExtra(GATT_FIELD_UUID, uuid);
        intent.putExtra(GATT_FIELD_SUCCESS, success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_SUCCESS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattStatus(Context context, int value) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_STATUS);
        intent.putExtra(GATT_FIELD_VALUE, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattEnd(Context context) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_END);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattMessage(Context context, String value) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_MESSAGE);
        intent.putExtra(GATT_FIELD_VALUE, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattMtu(Context context, int value) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_MTU);
        intent.putExtra(GATT_FIELD_VALUE, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The error code goes under "code", not GATT_FIELD_VALUE, unlike the other int payloads on
     * this action.
     */
    public static void broadcastGattError(Context context, int code) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_ERROR);
        intent.putExtra(GATT_FIELD_ERROR_CODE, code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastGattStep(Context context, int step) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_GATT_STATE);
        intent.putExtra(GATT_FIELD_TYPE, GATT_TYPE_STEP);
        intent.putExtra(GATT_FIELD_VALUE, step);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // progress

    public static void broadcastProgress(Context context, String type, int current, int total) {
        // Numeric progress: type PROGRESS_TYPE_BLOCKS, current 3 and total 10 give the extras
        // type="BLOCKS", current=3 and total=10. Extras are keyed, so the order of the puts does
        // not matter.
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_PROGRESS_UPDATE);
        intent.putExtra(PROGRESS_FIELD_TYPE, type);
        intent.putExtra(PROGRESS_FIELD_TOTAL, total);
        intent.putExtra(PROGRESS_FIELD_CURRENT, current);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Text-only progress. It sets type to PROGRESS_TYPE_MSG and omits current and total, so
     * getIntExtra on those keys returns the receiver's default.
     */
    public static void broadcastProgress(Context context, String message) {
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_PROGRESS_UPDATE);
        intent.putExtra(PROGRESS_FIELD_TYPE, PROGRESS_TYPE_MSG);
        intent.putExtra(PROGRESS_FIELD_TEXT, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
