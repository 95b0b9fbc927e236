/*
 * Drives one GATT connection through its callbacks. connect leads to onConnectionStateChange,
 * which broadcasts the state, calls the onStateChanged hook and starts service discovery. Once the
 * SUOTA service is found, onBind runs, and the device information characteristics are read one
 * after another, each read's callback starting the next. The upload is a state machine on step:
 * each write callback, descriptor callback or status notification checks the current step and
 * calls processStep with the next one. Step 0 means no upload is running, and fail returns to it.
 */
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
import com.zensatec.device.global.File;
import com.zensatec.device.global.Helper;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The one GATT client: connects to a device, discovers and checks its services, reads the device
 * information service and routes the GATT callbacks to the overridable hooks. Subclasses talk to
 * their vendor service through onBind, onDeviceData and the write hooks. It also runs the SUOTA
 * firmware upload (setFileName, then processStep(1); each step starts the next when the device has
 * answered) and reports its progress through Broadcaster.
 */
public class SuotaManager {
    private static final String TAG = "SuotaManager";

    private final Context owner;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private final DeviceInfo info = new DeviceInfo();
    /**
     * Queue of information characteristics still to read; its head is the read currently in
     * flight.
     */
    private final LinkedList<BluetoothGattCharacteristic> infoReads = new LinkedList<>();

    // SUOTA upload: memory types, MEM_DEV signals and status codes of the SUOTA protocol
    public static final int MEMORY_TYPE_I2C = 0x12;
    public static final int MEMORY_TYPE_SPI = 0x13;
    private static final int SIGNAL_END = 0xFE000000;
    private static final int SIGNAL_REBOOT = 0xFD000000;
    private static final int STATUS_CMP_OK = 0x02;
    private static final int STATUS_IMG_STARTED = 0x10;
    /** Bytes of the image sent before the device confirms them. */
    private static final int BLOCK_SIZE = 240;
    /** Bytes of one write: the default ATT payload. */
    private static final int CHUNK_SIZE = 20;

    private final SuotaConfig suotaConfig = new SuotaConfig();
    private byte[] image;
    /**
     * Current upload step; 0 makes the write callbacks and status notifications do nothing.
     */
    private int step;
    /**
     * Index of the block being sent; a block counts as sent only when the device answers with the
     * OK status.
     */
    private int blockIndex;
    /**
     * Next chunk within the current block; reset to 0 at the start of each block.
     */
    private int chunkIndex;
    /**
     * Chunks sent over the whole upload, used only for progress.
     */
    private int chunksSent;
    private boolean finished;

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
        // autoConnect false makes this a direct connection attempt; every callback arrives on
        // gattCallback.
        gatt = device.connectGatt(owner, false, gattCallback);
    }

    public void disconnect() {
        // Does nothing before connect; close releases the client after the disconnect request.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /** The services every device of this app has: the SUOTA service. */
    protected boolean checkValidServices() {
        // Subclasses may override this to require more services, since discovery binds only when
        // it returns true.
        return gatt != null && gatt.getService(Helper.SPOTA_SERVICE_UUID) != null;
    }

    /** Called once the services are discovered and valid. */
    protected void onBind() {
    }

    /** Called on each change of this device's connection, after it is broadcast. */
    protected void onStateChanged(int newState) {
    }

    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "## descriptor written " + descriptor.getUuid() + " status " + status);
        // This descriptor write completes the notification step. Only then is the memory type
        // written, so the device's status answers can be heard.
        if (step == Broadcaster.UPGRADE_STEP_ENABLED_NOTIFICATION
                && Helper.SPOTA_SERV_STATUS_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            processStep(Broadcaster.UPGRADE_STEP_INIT_MEMORY_TYPE);
        }
    }

    protected void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // Write callbacks outside an upload, or after the end signal was confirmed, are not part
        // of the chain.
        if (step == 0 || finished) {
            return;
        }
        // Any failed write stops the upload through fail, which returns step to 0 so later
        // callbacks are ignored.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(Helper.ERROR_WRITE);
        } else if (step == Broadcaster.UPGRADE_STEP_SET_SPOTA_GPIO) {
            processStep(Broadcaster.UPGRADE_STEP_SET_SPOTA_PATCH);
        } else if (step == Broadcaster.UPGRADE_STEP_SET_SPOTA_PATCH) {
            processStep(Broadcaster.UPGRADE_STEP_SENDING_BLOCKS);
        } else if (step == Broadcaster.UPGRADE_STEP_SENDING_BLOCKS
                && Helper.SPOTA_PATCH_DATA_UUID.equals(characteristic.getUuid())) {
            // Each completed chunk write sends the next chunk, so only one chunk is queued at a
            // time. Once a block runs out, sendChunk sends nothing and the upload waits for the
            // block's status.
            sendChunk();
        }
    }

    /** A notification from the device: here the SUOTA status. */
    public void onDeviceData(BluetoothGattCharacteristic characteristic) {
        if (!Helper.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid()) || step == 0) {
            return;
        }
        // The status is the first byte, read unsigned.
        int status = characteristic.getValue()[0] & 0xff;
        Log.d(TAG, "## SUOTA status 0x" + Integer.toHexString(status) + " at step " + step);
        // After the memory type is set, the started status moves the upload on to the GPIO
        // parameters.
        if (status == STATUS_IMG_STARTED && step == Broadcaster.UPGRADE_STEP_INIT_MEMORY_TYPE) {
            processStep(Broadcaster.UPGRADE_STEP_SET_SPOTA_GPIO);
        } else if (status == STATUS_CMP_OK && step == Broadcaster.UPGRADE_STEP_SENDING_BLOCKS) {
            blockIndex++;
            Broadcaster.broadcastProgress(owner, Broadcaster.PROGRESS_TYPE_BLOCKS, blockIndex, getBlockCount());
            if (blockIndex == getBlockCount()) {
                processStep(Broadcaster.UPGRADE_STEP_SEND_END_SIGNAL);
            } else if (blockIndex == getBlockCount() - 1 && getBlockLength(blockIndex) != BLOCK_SIZE) {
                processStep(Broadcaster.UPGRADE_STEP_SET_SPOTA_PATCH);
            } else {
                processStep(Broadcaster.UPGRADE_STEP_SENDING_BLOCKS);
            }
        } else if (status == STATUS_CMP_OK && step == Broadcaster.UPGRADE_STEP_SEND_END_SIGNAL) {
            // The reboot is not sent here; sendRebootSignal has to be called for it.
            finished = true;
            Broadcaster.broadcastGattMessage(owner, "The device took the image");
            Broadcaster.broadcastGattSuccess(owner);
        } else if (status != STATUS_CMP_OK && status != STATUS_IMG_STARTED) {
            fail(status);
        }
    }

    private void fail(int code) {
        step = 0;
        Broadcaster.broadcastGattError(owner, code);
    }

    public SuotaConfig getSuotaConfig() {
        return suotaConfig;
    }

    /**
     * Reads the image from the firmware folder and checks its header (at least 64 bytes, starting
     * with the image signature 0x70 0x51); the image is sent with its XOR check byte appended.
     */
    public void setFileName(String name) throws IOException {
        byte[] bytes = File.read(name);
        // The check needs at least 64 bytes, and the two-byte test relies on that length check
        // running first.
        if (bytes.length < 64 || bytes[0] != 0x70 || bytes[1] != 0x51) {
            throw new IOException(name + " is not a firmware image");
        }
        // The copy is one byte longer, so the XOR of all image bytes can go last; the first two
        // bytes alone, 0x70 ^ 0x51, would give 0x21.
        image = Arrays.copyOf(bytes, bytes.length + 1);
        byte check = 0;
        for (byte b : bytes) {
            check ^= b;
        }
        image[bytes.length] = check;
        // Resets the counters for a new upload; chunkIndex is reset when each block starts.
        step = 0;
        blockIndex = 0;
        chunksSent = 0;
        finished = false;
        Broadcaster.broadcastGattMessage(owner, "Image " + name + ": " + bytes.length + " bytes");
    }

    private int getBlockCount() {
        // Ceiling division: 1001 bytes give (1001 + 239) / 240 = 5 blocks.
        return (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    private int getBlockLength(int index) {
        // Only the last block can be shorter: block 4 of 1001 bytes is 1001 - 960 = 41.
        return Math.min(BLOCK_SIZE, image.length - index * BLOCK_SIZE);
    }

    private int getChunkCount() {
        // Recomputed on each call. For 1001 bytes, four blocks of 12 chunks plus (41 + 19) / 20 =
        // 3 give 51 chunks.
        int count = 0;
        for (int i = 0; i < getBlockCount(); i++) {
            count += (getBlockLength(i) + CHUNK_SIZE - 1) / CHUNK_SIZE;
        }
        return count;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Runs one step of the upload; each step starts the next when the device has answered. */
    public void processStep(int step) {
        // step is set before any write starts, so the callbacks that follow compare against the
        // new step.
        this.step = step;
        Broadcaster.broadcastGattStep(owner, step);
        switch (step) {
            // Notifications need both the local setting and the descriptor write on the device;
            // the descriptor's callback continues the upload.
            case Broadcaster.UPGRADE_STEP_ENABLED_NOTIFICATION:
                BluetoothGattCharacteristic status = getSpota(Helper.SPOTA_SERV_STATUS_UUID);
                gatt.setCharacteristicNotification(status, true);
                BluetoothGattDescriptor descriptor = status.getDescriptor(Helper.CLIENT_CONFIG_DESCRIPTOR);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;
            case Broadcaster.UPGRADE_STEP_INIT_MEMORY_TYPE:
                Broadcaster.broadcastProgress(owner, "Setting the memory type");
                // The memory type goes in the top byte, OR-ed with the image bank, and is sent as
                // 4 little-endian bytes.
                write(Helper.SPOTA_MEM_DEV_UUID, (suotaConfig.memoryType << 24) | suotaConfig.imageBank, 4);
                break;
            case Broadcaster.UPGRADE_STEP_SET_SPOTA_GPIO:
                // Any memory type other than I2C gets the SPI parameters.
                write(Helper.SPOTA_GPIO_MAP_UUID, suotaConfig.memoryType == MEMORY_TYPE_I2C
                        ? suotaConfig.getMemParamsI2C() : suotaConfig.getMemParamsSPI(), 4);
                break;
            case Broadcaster.UPGRADE_STEP_SET_SPOTA_PATCH:
                // The patch length is 2 bytes: 240 is sent as 0xF0 0x00.
                write(Helper.SPOTA_PATCH_LEN_UUID, getBlockLength(blockIndex), 2);
                break;
            case Broadcaster.UPGRADE_STEP_SENDING_BLOCKS:
                Broadcaster.broadcastProgress(owner, "Sending block " + (blockIndex + 1) + " of " + getBlockCount());
                chunkIndex = 0;
                sendChunk();
                break;
            case Broadcaster.UPGRADE_STEP_SEND_END_SIGNAL:
                Broadcaster.broadcastProgress(owner, "Ending the upload");
                write(Helper.SPOTA_MEM_DEV_UUID, SIGNAL_END, 4);
                break;
            case Broadcaster.UPGRADE_STEP_SEND_REBOOT_SIGNAL:
                write(Helper.SPOTA_MEM_DEV_UUID, SIGNAL_REBOOT, 4);
                break;
        }
    }

    /** Sends the current block's next chunk; after its last one the device confirms the block. */
    private void sendChunk() {
        int blockLength = getBlockLength(blockIndex);
        int offset = chunkIndex * CHUNK_SIZE;
        // Nothing is left in the block, so the upload now waits for the device's status.
        if (offset >= blockLength) {
            return;
        }
        int start = blockIndex * BLOCK_SIZE + offset;
        // For the 41-byte last block of a 1001-byte image, the third chunk has offset 40, starts
        // at 4 * 240 + 40 = 1000 and carries just the check byte.
        byte[] chunk = Arrays.copyOfRange(image, start, start + Math.min(CHUNK_SIZE, blockLength - offset));
        chunkIndex++;
        chunksSent++;
        Broadcaster.broadcastProgress(owner, Broadcaster.PROGRESS_TYPE_CHUNKS, chunksSent, getChunkCount());
        BluetoothGattCharacteristic characteristic = getSpota(Helper.SPOTA_PATCH_DATA_UUID);
        characteristic.setValue(chunk);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // A write that cannot be started fails the upload at once.
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(Helper.ERROR_WRITE);
        }
    }

    public void sendRebootSignal() {
        processStep(Broadcaster.UPGRADE_STEP_SEND_REBOOT_SIGNAL);
    }

    private BluetoothGattCharacteristic getSpota(UUID uuid) {
        // Assumes the SUOTA service exists, which checkValidServices ensured before binding.
        return gatt.getService(Helper.SPOTA_SERVICE_UUID).getCharacteristic(uuid);
    }

    /** Writes a little-endian value of the given byte count. */
    private void write(UUID uuid, int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Little-endian: value 0x0102 with length 2 becomes 0x02, 0x01.
            bytes[i] = (byte) (value >> (8 * i));
        }
        BluetoothGattCharacteristic characteristic = getSpota(uuid);
        characteristic.setValue(bytes);
        // With the default write type, the write callback comes after the device acknowledges the
        // write, which paces the setup steps.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(Helper.ERROR_WRITE);
        }
    }

    private void readDeviceInfo() {
        // A device without the information service leaves the queue empty, and readNextInfo then
        // reports completion at once.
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
        // An empty queue or a refused read both end the reads with a count of 0, so listeners
        // always get a final 0.
        if (infoReads.isEmpty() || !gatt.readCharacteristic(infoReads.peek())) {
            infoReads.clear();
            Broadcaster.broadcastDeviceInfo(owner, 0);
        }
    }

    private void onInfoRead(BluetoothGattCharacteristic characteristic) {
        // The value is read as a string from offset 0.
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
        // The remaining count is broadcast after each read, and readNextInfo broadcasts the final
        // 0: four reads give 3, 2, 1 and then 0.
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
            // The state is broadcast before the subclass hook runs.
            Broadcaster.broadcastState(owner, newState);
            onStateChanged(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered on every connect, so onBind and the information reads
                // run again after a reconnect.
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery or a missing SUOTA service broadcasts an error, and no onBind
            // happens.
            if (status == BluetoothGatt.GATT_SUCCESS && checkValidServices()) {
                onBind();
                readDeviceInfo();
            } else {
                Log.w(TAG, "## the device lacks the expected services");
                Broadcaster.broadcastGattError(owner, Helper.ERROR_SERVICES);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only reads queued by readDeviceInfo are handled here.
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
            // Every notification goes to onDeviceData, so a subclass that overrides it also
            // receives the SUOTA status.
            onDeviceData(characteristic);
        }
    };
}
