package com.zensatec.device.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.zensatec.device.global.Helper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE device (not the real device), on Robolectric's Bluetooth shadows.
 * It advertises its name and service UUIDs to the LE scanner, accepts a GATT connection, serves
 * the device information service and the SUOTA service (taking a firmware upload through
 * {@link SuotaReceiver}), and hands writes to its vendor service to the subclass, which answers
 * with notifications, typically frames 0xAD cmd len data 0xDA. One subclass per device type.
 */
public abstract class StandInPeripheral {

    private final BluetoothDevice device;
    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private final List<UUID> advertisedUuids = new ArrayList<>();
    private final SuotaReceiver suota;
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;

    /** deviceInformation: manufacturer, model, firmware and software revision. */
    protected StandInPeripheral(String address, String name, String[] deviceInformation) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        advertisedUuids.add(Helper.SPOTA_SERVICE_UUID);
        services.add(deviceInformation(deviceInformation));
        suota = new SuotaReceiver(this);
        services.add(suota.getService());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public SuotaReceiver getSuota() {
        return suota;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** The UUIDs put into the advertisement (the SUOTA service unless changed). */
    public List<UUID> getAdvertisedUuids() {
        return advertisedUuids;
    }

    /** Called with every value the client writes to a characteristic of the vendor services. */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    /** Called every second while a client is connected. */
    protected void onTick() {
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (gatt != null) {
                onTick();
                handler.postDelayed(this, 1000);
            }
        }
    };

    protected void addService(BluetoothGattService service) {
        services.add(service);
    }

    protected static BluetoothGattService newService(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Adds a characteristic; a notifying one gets its client-config descriptor. */
    protected static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(Helper.CLIENT_CONFIG_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattService deviceInformation(String[] values) {
        BluetoothGattService service = newService(Helper.DIS_SERVICE_UUID);
        UUID[] uuids = {Helper.DIS_MANUFACTURER_UUID, Helper.DIS_MODEL_UUID,
                Helper.DIS_FIRMWARE_UUID, Helper.DIS_SOFTWARE_UUID};
        for (int i = 0; i < uuids.length; i++) {
            addCharacteristic(service, uuids[i], BluetoothGattCharacteristic.PROPERTY_READ)
                    .setValue(values[i].getBytes(StandardCharsets.UTF_8));
        }
        return service;
    }

    /** The advertisement: flags, the complete list of service UUIDs and the complete name. */
    private byte[] getAdvertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        for (UUID uuid : advertisedUuids) {
            long msb = uuid.getMostSignificantBits();
            out.write(3);
            out.write(0x03);
            out.write((int) (msb >> 32) & 0xff);
            out.write((int) (msb >> 40) & 0xff);
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /**
     * Advertises once with the given signal: every scan started later finds this device, and every
     * scan running now gets the report.
     */
    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(getAdvertisement()), rssi, System.nanoTime());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        client = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, 1000);
            }
        });
    }

    /** The device drops the connection. */
    public void disconnect() {
        if (gatt != null) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            gatt = null;
            notifying.clear();
            shadow.notifyDisconnection(device.getAddress());
        }
    }

    /** Sends a notification (when the client has enabled it), after the current callback. */
    protected void notify(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        if (gatt == null || !notifying.contains(characteristic)) {
            return;
        }
        final BluetoothGatt target = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == target) {
                    characteristic.setValue(value);
                    client.onCharacteristicChanged(target, characteristic, value);
                }
            }
        });
    }

    /** A frame as the devices send it: 0xAD, command, length, data, 0xDA. */
    public static byte[] frame(int command, byte[] data) {
        byte[] bytes = new byte[data.length + 4];
        bytes[0] = (byte) 0xAD;
        bytes[1] = (byte) command;
        bytes[2] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 3, data.length);
        bytes[bytes.length - 1] = (byte) 0xDA;
        return bytes;
    }

    /** Passes every callback on to the client; a write is taken by the device before the client hears it is done. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == g) {
                gatt = null;
                notifying.clear();
            }
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            client.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            if (c.getService().getUuid().equals(Helper.SPOTA_SERVICE_UUID)) {
                suota.onWrite(c, value);
            } else {
                onWrite(c, value);
            }
            client.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(Helper.CLIENT_CONFIG_DESCRIPTOR)) {
                if (d.getValue() != null && d.getValue().length > 0 && d.getValue()[0] != 0) {
                    notifying.add(d.getCharacteristic());
                } else {
                    notifying.remove(d.getCharacteristic());
                }
            }
            client.onDescriptorWrite(g, d, status);
        }
    }
}
