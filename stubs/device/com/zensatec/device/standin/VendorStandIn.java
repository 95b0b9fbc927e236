package com.zensatec.device.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zensatec.device.global.Helper;

/**
 * Base of the KET and pose stand-ins (not the real devices): the vendor service they share with
 * GOB (report and write characteristics), reports turned on and off by the control frame
 * 0xD2 0x14 address param, and every other write handed to the subclass.
 */
public abstract class VendorStandIn extends StandInPeripheral {

    private final BluetoothGattCharacteristic report;
    private boolean reporting;

    protected VendorStandIn(String address, String name, String[] deviceInformation) {
        super(address, name, deviceInformation);
        BluetoothGattService service = newService(Helper.GOB_SERVICE_UUID);
        report = addCharacteristic(service, Helper.GOB_CHARACTERISTIC_READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        addCharacteristic(service, Helper.GOB_CHARACTERISTIC_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addService(service);
    }

    /** A write to the vendor service other than the report switch. */
    protected abstract void onCommand(byte[] value);

    /** Sends the whole state as frames. */
    protected abstract void sendState();

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value.length >= 6 && value[0] == (byte) 0xD2 && value[1] == 0x14) {
            reporting = value[5] == 1;
            report();
        } else {
            onCommand(value);
        }
    }

    public void report() {
        if (reporting) {
            sendState();
        }
    }

    protected void send(int command, byte[] data) {
        notify(report, frame(command, data));
    }

    protected static byte[] u16(int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[2 * i] = (byte) values[i];
            bytes[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return bytes;
    }
}
