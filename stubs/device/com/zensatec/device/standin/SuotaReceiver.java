package com.zensatec.device.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zensatec.device.global.Helper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the device's side of a SUOTA firmware upload (not a real device): the SUOTA
 * service of a {@link StandInPeripheral}. It takes the memory type, GPIO map, patch length and
 * data writes, answers with status notifications as the SUOTA protocol defines them, keeps the
 * image it received (checked against its trailing XOR byte) and reports an error status for a
 * bad request (a memory type, bank or length it does not take, a GPIO map that does not reach its
 * memory, a failed check).
 */
public class SuotaReceiver {
    public static final int STATUS_CMP_OK = 0x02;
    public static final int STATUS_CRC_ERR = 0x04;
    public static final int STATUS_PATCH_LEN_ERR = 0x05;
    public static final int STATUS_EXT_MEM_WRITE_ERR = 0x06;
    public static final int STATUS_INVAL_MEM_TYPE = 0x08;
    public static final int STATUS_IMG_STARTED = 0x10;
    public static final int STATUS_INVAL_IMG_BANK = 0x11;

    private static final int MEM_TYPE_I2C = 0x12;
    private static final int MEM_TYPE_SPI = 0x13;
    private static final int END = 0xFE;
    private static final int REBOOT = 0xFD;
    /** How the stand-in's memory is wired: SPI MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0; I2C 0x50, SCL P0_2, SDA P0_3. */
    private static final int SPI_GPIO_MAP = 0x05060300;
    private static final int I2C_GPIO_MAP = 0x00500203;

    private final StandInPeripheral peripheral;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic status;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int memoryType;
    private int gpioMap;
    private int blockSize;
    private boolean started;
    private byte[] image;
    private boolean rebooted;

    SuotaReceiver(StandInPeripheral peripheral) {
        this.peripheral = peripheral;
        service = StandInPeripheral.newService(Helper.SPOTA_SERVICE_UUID);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ;
        StandInPeripheral.addCharacteristic(service, Helper.SPOTA_MEM_DEV_UUID, write);
        StandInPeripheral.addCharacteristic(service, Helper.SPOTA_GPIO_MAP_UUID, write);
        StandInPeripheral.addCharacteristic(service, Helper.SPOTA_PATCH_LEN_UUID, write);
        StandInPeripheral.addCharacteristic(service, Helper.SPOTA_PATCH_DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        status = StandInPeripheral.addCharacteristic(service, Helper.SPOTA_SERV_STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    BluetoothGattService getService() {
        return service;
    }

    /** The image of a completed upload (without its check byte), or null. */
    public byte[] getImage() {
        return image;
    }

    public int getMemoryType() {
        return memoryType;
    }

    public int getGpioMap() {
        return gpioMap;
    }

    public boolean isRebooted() {
        return rebooted;
    }

    void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (Helper.SPOTA_MEM_DEV_UUID.equals(characteristic.getUuid())) {
            onMemDev(littleEndian(value));
        } else if (Helper.SPOTA_GPIO_MAP_UUID.equals(characteristic.getUuid())) {
            gpioMap = littleEndian(value);
        } else if (Helper.SPOTA_PATCH_LEN_UUID.equals(characteristic.getUuid())) {
            blockSize = littleEndian(value);
            if (!started || blockSize == 0) {
                report(STATUS_PATCH_LEN_ERR);
            }
        } else if (Helper.SPOTA_PATCH_DATA_UUID.equals(characteristic.getUuid())) {
            onData(value);
        }
    }

    private void onMemDev(int value) {
        int type = value >>> 24;
        if (type == END) {
            byte[] bytes = received.toByteArray();
            byte check = 0;
            for (int i = 0; i < bytes.length - 1; i++) {
                check ^= bytes[i];
            }
            if (bytes.length > 1 && check == bytes[bytes.length - 1]) {
                image = Arrays.copyOf(bytes, bytes.length - 1);
                report(STATUS_CMP_OK);
            } else {
                report(STATUS_CRC_ERR);
            }
            started = false;
        } else if (type == REBOOT) {
            rebooted = true;
            peripheral.disconnect();
        } else if (type == MEM_TYPE_I2C || type == MEM_TYPE_SPI) {
            if ((value & 0xff) > 2) {
                report(STATUS_INVAL_IMG_BANK);
                return;
            }
            memoryType = type;
            started = true;
            image = null;
            received.reset();
            block.reset();
            report(STATUS_IMG_STARTED);
        } else {
            report(STATUS_INVAL_MEM_TYPE);
        }
    }

    private void onData(byte[] value) {
        if (!started || blockSize == 0) {
            report(STATUS_PATCH_LEN_ERR);
            return;
        }
        block.write(value, 0, value.length);
        if (block.size() > blockSize) {
            started = false;
            report(STATUS_PATCH_LEN_ERR);
        } else if (block.size() == blockSize) {
            if (gpioMap != (memoryType == MEM_TYPE_SPI ? SPI_GPIO_MAP : I2C_GPIO_MAP)) {
                // the GPIO map does not reach the memory: the block cannot be written
                started = false;
                report(STATUS_EXT_MEM_WRITE_ERR);
                return;
            }
            received.write(block.toByteArray(), 0, block.size());
            block.reset();
            report(STATUS_CMP_OK);
        }
    }

    private void report(int code) {
        peripheral.notify(status, new byte[]{(byte) code});
    }

    private static int littleEndian(byte[] value) {
        int result = 0;
        for (int i = value.length - 1; i >= 0; i--) {
            result = (result << 8) | (value[i] & 0xff);
        }
        return result;
    }
}
