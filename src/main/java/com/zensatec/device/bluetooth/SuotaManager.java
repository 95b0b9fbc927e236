package com.zensatec.device.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.zensatec.device.global.Broadcaster;
import com.zensatec.device.global.Helper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The one GATT client: connects to a device, discovers and checks its services, reads the device
 * information service and routes the GATT callbacks to the overridable hooks. Subclasses talk to
 * their vendor service through onBind, onDeviceData and the write hooks.
 */
public class SuotaManager {
    private static final String TAG = "SuotaManager";

    private final Context owner;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private final DeviceInfo info = new DeviceInfo();
    private final LinkedList<BluetoothGattCharacteristic> infoReads = new LinkedList<>();

    public SuotaManager(Context context) {
        this.owner = context;
    }

    public Context getOwner() {
        return owner;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public void connect(BluetoothDevice device) {
        Log.d(TAG, "## connect to " + device.getAddress());
        this.device = device;
        gatt = device.connectGatt(owner, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /** The services every device of this app has: the SUOTA service. */
    protected boolean checkValidServices() {
        return gatt != null && gatt.getService(Helper.SPOTA_SERVICE_UUID) != null;
    }

    /** Called once the services are discovered and valid. */
    protected void onBind() {
    }

    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "## descriptor written " + descriptor.getUuid() + " status " + status);
    }

    protected void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        Broadcaster.broadcastGattWrite(owner, characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
    }

    /** A notification from the device. */
    public void onDeviceData(BluetoothGattCharacteristic characteristic) {
    }

    private void readDeviceInfo() {
        infoReads.clear();
        BluetoothGattService service = gatt.getService(Helper.DIS_SERVICE_UUID);
        if (service != null) {
            UUID[] uuids = {Helper.DIS_MANUFACTURER_UUID, Helper.DIS_MODEL_UUID,
                    Helper.DIS_FIRMWARE_UUID, Helper.DIS_SOFTWARE_UUID};
            for (UUID uuid : uuids) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    infoReads.add(characteristic);
                }
            }
        }
        readNextInfo();
    }

    private void readNextInfo() {
        if (infoReads.isEmpty() || !gatt.readCharacteristic(infoReads.peek())) {
            infoReads.clear();
            Broadcaster.broadcastDeviceInfo(owner, 0);
        }
    }

    private void onInfoRead(BluetoothGattCharacteristic characteristic) {
        String value = characteristic.getStringValue(0);
        UUID uuid = characteristic.getUuid();
        if (Helper.DIS_MANUFACTURER_UUID.equals(uuid)) {
            info.manufacture = value;
        } else if (Helper.DIS_MODEL_UUID.equals(uuid)) {
            info.model = value;
        } else if (Helper.DIS_FIRMWARE_UUID.equals(uuid)) {
            info.firmware = value;
        } else if (Helper.DIS_SOFTWARE_UUID.equals(uuid)) {
            info.software = value;
        }
        infoReads.remove(characteristic);
        if (!infoReads.isEmpty()) {
            Broadcaster.broadcastDeviceInfo(owner, infoReads.size());
        }
        readNextInfo();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "## connection state " + newState + " status " + status);
            Broadcaster.broadcastState(owner, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && checkValidServices()) {
                onBind();
                readDeviceInfo();
            } else {
                Log.w(TAG, "## the device lacks the expected services");
                Broadcaster.broadcastGattError(owner, ERROR_SERVICES);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (infoReads.contains(characteristic)) {
                onInfoRead(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            SuotaManager.this.onCharacteristicWrite(characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            SuotaManager.this.onDescriptorWrite(descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onDeviceData(characteristic);
        }
    };

    /** Error code for a device without the expected services (outside the SUOTA status codes). */
    public static final int ERROR_SERVICES = 0xff01;
}
