/*
 * Manages one BLE device over its GOB service, on top of the SUOTA handling inherited from
 * SuotaManager. Outgoing frames are written to the GOB write characteristic. Control frames carry
 * the device MAC bytes taken in onBind. Update frames carry a modified copy of a cached
 * configuration packet. Incoming notifications on the read characteristic are fed byte by byte to
 * a stateful PacketParser, and each complete packet is dispatched by command code into the shared
 * GobDeviceInfo, followed by an update broadcast. Setting writes and isReady depend on the convert
 * or setting packet having arrived through that path first.
 */
package com.zensatec.device.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zensatec.device.GobApplication;
import com.zensatec.device.global.Broadcaster;
import com.zensatec.device.global.Helper;
import com.zensatec.device.gob.GobConvertPacket;
import com.zensatec.device.gob.GobDeviceInfo;
import com.zensatec.device.gob.GobRemotePacket;
import com.zensatec.device.gob.GobRtPacket;
import com.zensatec.device.gob.GobSettingPacket;
import com.zensatec.device.gob.GobStatusPacket;
import com.zensatec.device.gob.GobVersionPacket;
import com.zensatec.device.gob.GobVibratePacket;
import com.zensatec.device.gob.PacketParser;
import com.zensatec.device.gob.RawPacket;

import java.util.UUID;

public class GobManager extends SuotaManager {
    private static final String TAG = "GobManager";
    /**
     * First byte of every frame built by control(). The second byte is one of the Control*
     * subcommands below.
     */
    public static final byte CommandControl = (byte) 0xd2;

    public static final byte ControlReport = 0x14;
    private static final byte ControlSwitch = 0x10;
    private static final byte ControlSetMode = 0x11;

    /**
     * Params byte for ControlSetMode frames.
     */
    public static final byte CONTROL_MODE_AUTO = 0x01;
    public static final byte CONTROL_MODE_OFF  = 0x02;
    public static final byte CONTROL_MODE_ON  = 0x03;

    /**
     * First byte of frames built by postCommand. The DataType byte that follows says which packet
     * layout the payload uses.
     */
    private static final byte CommandUpdate             = (byte)0xf2;

    private static final byte DataTypeConfig            = 0x04;
    private static final byte DataTypeConverting        = 0x03;

    private static final int DISABLE_REPORT_VALUE = 0x0;
    private static final int ENABLE_REPORT_VALUE = 0x1;


    /**
     * MAC bytes filled by onBind. Until then all six are zero, so control frames sent earlier
     * carry zero address bytes.
     */
    private byte[] address = new byte[6];

    private PacketParser parser = new PacketParser();
    private GobDeviceInfo gobInfo = new GobDeviceInfo();

    /**
     * Last convert and setting packets reported by the device. Each stays null until a type 3 or
     * type 4 packet arrives, and the setters copy these rather than edit them.
     */
    private GobConvertPacket mConvertPacket;
    private GobSettingPacket mSettingPacket;

    public GobManager(Context context) {
        super(context);
    }

    /**
     * The firmware generation picks which cached packet counts, so a device at V2.10 or later is
     * not ready until a setting packet has arrived, however many convert packets came in.
     */
    public Boolean isReady(){
        if(gobInfo.isV210Later()){
            return mSettingPacket != null;
        } else {
            return mConvertPacket != null;
        }
    }

    @Override
    protected void onBind() {
        address = Helper.parseMAC(getDevice().getAddress());
        gobInfo.mac = getDevice().getAddress();

        // A name already held, for example one set by updateDeviceName, is kept across rebinds.
        // Otherwise the configured name wins over the advertised one.
        if(gobInfo.name == null){
            gobInfo.name = getDeviceDisplayName(getDevice().getAddress());
            if(gobInfo.name == null) {
                gobInfo.name = getDevice().getName();
            }
        }
    }

    /**
     * Linear scan of the configured items using exact string equality, so the address must match
     * in the same letter case. Returns null when nothing matches, which makes onBind fall back to
     * the advertised name.
     */
    private String getDeviceDisplayName(String address){
        GobApplication app = (GobApplication)getOwner().getApplicationContext();

        // look up the name in the configured device items.
        for(GobApplication.DeviceItem item : app.getConfig().getItems()){
            if(item.getAddress().equals(address)){
                return item.getName();
            }
        }

        return null;
    }

    public void updateDeviceName(String newName){
        Log.d(TAG, "## update device name with" + newName);
        GobApplication app = (GobApplication)getOwner().getApplicationContext();
        // The application persists the name and the cached info is updated too, so a later onBind
        // keeps it.
        app.changeName(getDevice(), newName);
        gobInfo.name = newName;
    }

    /**
     * Get one characteristic of the GOB service with specific uuid, or null when the device has
     * no GOB service
     */
    public BluetoothGattCharacteristic getGobCharacteristic(UUID characteristicUuid){
        BluetoothGattService gattService = getGatt().getService(Helper.GOB_SERVICE_UUID);

        return gattService == null ? null : gattService.getCharacteristic(characteristicUuid);
    }

    /**
     * Enabling notification for the GOB report characteristic based on specific flag.
     */
    public void enableNotification(boolean enable) {
        // Two steps are needed: enabling notifications locally and writing the client
        // configuration descriptor to the device. Completion arrives in onDescriptorWrite. The
        // characteristic and descriptor are used without null checks, so checkValidServices must
        // have passed first.
        BluetoothGattCharacteristic characteristic =
                getGobCharacteristic(Helper.GOB_CHARACTERISTIC_READ_UUID);

        getGatt().setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(Helper.CLIENT_CONFIG_DESCRIPTOR);
        descriptor.setValue(enable
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        getGatt().writeDescriptor(descriptor);
    }

    @Override
    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(descriptor, status);

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // Only the descriptor of the report characteristic triggers the configured broadcast.
        // Other descriptors, such as SUOTA ones, are left to the superclass.
        if(characteristic.getUuid().equals(Helper.GOB_CHARACTERISTIC_READ_UUID)){
            Log.d(TAG, "#### GOB report characteristic configured. ####");
            Broadcaster.broadcastGobConfigured(getOwner());
        }
    }

    @Override
    protected void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // Write completions on the GOB write characteristic stop here. All other characteristics
        // keep the SUOTA flow in the superclass.
        if(characteristic.getUuid().equals(Helper.GOB_CHARACTERISTIC_WRITE_UUID)){
            Log.d(TAG, "## onCharacteristicWrite handled.");
        } else {
            super.onCharacteristicWrite(characteristic, status);
        }
    }

    public void writeCommand(byte[] command){
        BluetoothGattCharacteristic characteristic =
                getGobCharacteristic(Helper.GOB_CHARACTERISTIC_WRITE_UUID);

        characteristic.setValue(command);

        getGatt().writeCharacteristic(characteristic);
    }

    /**
     * Frame layout is [0xd2, command, address[5], address[3], address[1], params]. Both ints are
     * cast to their low 8 bits. For example, enableReport produces {0xd2, 0x14, a5, a3, a1, 0x01},
     * and a params value of 0x101 would be sent as 0x01.
     */
    public void control(int command, int params){
        // build the controlling command bytes.
        byte[] cmd = new byte[]
                {
                        CommandControl,
                        (byte)command,
                        address[5],
                        address[3],
                        address[1],
                        (byte)params
                };

        writeCommand(cmd);
    }

    /**
     * Ensures that the required GOB characteristics are present on the gatt of device
     */
    @Override
    protected boolean checkValidServices() {
        // The SUOTA requirements are checked first. The GATT null check must come before
        // getGobCharacteristic, which dereferences getGatt().
        if(!super.checkValidServices()){
            return false;
        }

        return getGatt() != null
                && getGobCharacteristic(Helper.GOB_CHARACTERISTIC_READ_UUID) != null
                && getGobCharacteristic(Helper.GOB_CHARACTERISTIC_WRITE_UUID) != null;
    }

    public void enableReport(){
        Log.d(TAG, "#### enable report ###");
        control(ControlReport, ENABLE_REPORT_VALUE);
    }

    public void disableReport(){
        control(ControlReport, DISABLE_REPORT_VALUE);
    }

    /**
     * Dispatches on the packet command code. Codes other than 1 to 5, 16 and 17 are ignored. Only
     * codes 3 and 4 are also cached, which is what enables isReady and the setting writes.
     */
    protected void update(RawPacket packet){
        byte command = packet.getCommand();
        switch (command){
            case 1:
                gobInfo.setVersion(new GobVersionPacket(packet));
                break;
            case 2:
                gobInfo.setStatus(new GobStatusPacket(packet));
                break;
            case 3:
                GobConvertPacket convertConfig = new GobConvertPacket(packet);
                gobInfo.setConvertConfig(convertConfig);

                // cache the convert packet
                mConvertPacket = convertConfig;
                break;
            case 4:
                GobSettingPacket settingPacket = new GobSettingPacket(packet);
                gobInfo.setSettingConfig(settingPacket);

                // cache the setting packet
                mSettingPacket = settingPacket;
                break;
            case 5:
                gobInfo.setRt(new GobRtPacket(packet));
                break;
            case 16:
                gobInfo.setVibrate(new GobVibratePacket(packet));
                break;
            case 17:
                gobInfo.setRemote(new GobRemotePacket(packet));
                break;
        }
    }

    /**
     * Calibrating the device with the given voltage.
     */
    public void recalibrate(float batteryVoltage) {
        Log.d(TAG, String.format("## re-calibrate with voltage = %.2f", batteryVoltage));
        GobDeviceInfo info = getGobInfo();

        // Removes the current offset from the reported voltage and takes the difference to the
        // measured value, scaled by 1000 and truncated. Example: 12.5f gives 12500; with voltage
        // 12400 and offset 100, v = 12500 - (12400 - 100) = 200.
        int v = (int) (batteryVoltage * 1000) - (info.voltage - info.getOffset());

        setCalibrateValue(v);
    }

    /**
     * Set the converting offset value.
     */
    public void setCalibrateValue(int offset){
        // The layout follows the firmware generation. The matching cached packet must be non-null
        // here, which isReady reports. The copy is sent, so the cache keeps the device's last
        // report until the device sends a new one.
        if(getGobInfo().isV210Later()){
            GobSettingPacket packet = mSettingPacket.copy();
            packet.offset = offset;
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());

            Log.i(TAG, "//// set.offset = " + packet.offset);
        } else {
            GobConvertPacket packet = mConvertPacket.copy();
            packet.compensate = offset;
            postCommand(CommandUpdate, DataTypeConverting, packet.toBytes());

            Log.i(TAG, "//// convert.c = " + packet.compensate);
        }
    }

    public void resetSettings(){
        Log.d(TAG, "## Reset device settings.");
        control(GobDeviceInfo.ResetControl, 0x01);
    }

    public GobDeviceInfo getGobInfo(){
        return this.gobInfo;
    }

    @Override
    public void onDeviceData(BluetoothGattCharacteristic characteristic) {
        // The parser keeps state between calls, so a packet may span several notifications. A
        // notification holding several packets causes one update and one broadcast per packet.
        if(Helper.GOB_CHARACTERISTIC_READ_UUID.equals(characteristic.getUuid())){
            byte[] bytes = characteristic.getValue();

            for(byte b : bytes) {
                RawPacket packet = parser.process(b);
                if(packet != null){
                    this.update(packet);
                    Broadcaster.broadcastGobUpdated(getOwner());
                }
            }
        } else {
            super.onDeviceData(characteristic);
        }
    }

    public void doSwitch(boolean on){
        Log.d(TAG, "//// doSwitch.");
        // The switch params byte is 1 for on and 0 for off.
        control(ControlSwitch, on ? 1 : 0);
    }

    public void setModeAuto(){
        Log.d(TAG, "GobManager.setModeAuto");
        control(ControlSetMode, CONTROL_MODE_AUTO);
    }

    public void setModeOn(){
        Log.d(TAG, "GobManager.setModeOn");
        // Major version 1 takes two writes: mode OFF unless the mode is already manual, then the
        // switch command. The 500 ms delay spaces them apart, since the Android GATT client
        // rejects a write while another is pending. new Handler() needs the calling thread to have
        // a Looper.
        if(gobInfo.major == 1){
            if(gobInfo.mode != GobDeviceInfo.MODE_MANUAL){
                control(ControlSetMode, CONTROL_MODE_OFF);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSwitch(true);
                }
            }, 500);

        } else {
            control(ControlSetMode, CONTROL_MODE_ON);
        }
    }

    public void setModeOff(){
        Log.d(TAG, "GobManager.setModeOff");

        // Mirrors setModeOn. Major version 1 ends with a delayed switch-off, while later firmware
        // needs only the single set-mode OFF frame.
        if(gobInfo.major == 1) {
            if(gobInfo.mode != GobDeviceInfo.MODE_MANUAL) {
                control(ControlSetMode, CONTROL_MODE_OFF);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSwitch(false);
                }
            }, 500);
        } else {
            control(ControlSetMode, CONTROL_MODE_OFF);
        }
    }

    /**
     * Frame layout is [controlling, settingConfig, payload...], two bytes longer than the payload.
     * For example, a 10-byte packet becomes a 12-byte write.
     */
    public void postCommand(byte controlling, byte settingConfig, byte[] bytes) {
        byte[] temp = new byte[bytes.length + 2];
        temp[0] = controlling;
        temp[1] = settingConfig;

        for(int i = 0;i < bytes.length; ++i) temp[i + 2] = bytes[i];

        writeCommand(temp);
    }

    /**
     * Does nothing until a setting packet is cached. Each setter sends the whole packet with one
     * field changed, and the cache is only refreshed by a type 4 report. A second setter called
     * before that report therefore builds on the old cache and sends the earlier field's old
     * value.
     */
    public void setCutOutVoltage(int voltage){
        if(mSettingPacket != null){
            GobSettingPacket packet = mSettingPacket.copy();
            packet.cutOutVoltage = voltage;
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());

            Log.d(TAG, "## setDownVoltage " + voltage);
        }
    }

    public void setCutOutTimeout(int timeout){
        if(mSettingPacket != null){
            GobSettingPacket packet = mSettingPacket.copy();
            packet.cutOutTimeout = timeout;
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());

            Log.d(TAG, "## setDownTimeout " + timeout);
        }
    }

    public void setCutInVoltage(int voltage){
        if(mSettingPacket != null){
            GobSettingPacket packet = mSettingPacket.copy();
            packet.cutInVoltage = voltage;
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());

            Log.d(TAG, "## setChargeVoltage " + voltage);
        }
    }

    public void setCutInTimeout(int timeout){
        if(mSettingPacket != null){
            GobSettingPacket packet = mSettingPacket.copy();
            packet.cutInTimeout = timeout;
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());

            Log.d(TAG, "## setChargeTimeout " + timeout);
        }
    }

    public void switchAdvertised(){
        if(mSettingPacket != null){
            GobSettingPacket packet = mSettingPacket.copy();
            // The toggle is based on gobInfo.advertised, not on the field in the cached packet.
            packet.advertised = (byte)(gobInfo.advertised ? 0 : 1);
            postCommand(CommandUpdate, DataTypeConfig, packet.toBytes());
        }
    }

    /**
     * Unlike the setters, these getters read mSettingPacket without a check, so a setting packet
     * must have been received first.
     */
    public int getCutInVoltage(){
        return mSettingPacket.cutInVoltage;
    }

    public int getCutOutVoltage(){
        return mSettingPacket.cutOutVoltage;
    }
}
