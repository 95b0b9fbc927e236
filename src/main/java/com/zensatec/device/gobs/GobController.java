/*
 * Extends GobManager to drive one device: connect and disconnect set a ConnectionState, binding
 * marks it connected and turns on notifications, and the finished descriptor write on the report
 * characteristic then asks for reports. Each incoming frame is routed by the holder's type into
 * GobState, KetData or PoseDevice, and every change, including a dropped link, is announced to
 * DeviceManager under the holder's MAC. getData gives the page the object for the device's type,
 * with the model refreshed from the device information.
 */
package com.zensatec.device.gobs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zensatec.device.bluetooth.GobManager;
import com.zensatec.device.global.Helper;
import com.zensatec.device.gob.RawPacket;
import com.zensatec.device.ket.KetData;
import com.zensatec.device.poses.PoseDevice;

import device.ble.core.DeviceHolder;
import lib.common.ble.DeviceManager;
import lib.common.device.ConnectionState;

/**
 * The pager's link to one device of any type, over the vendor service of GobManager: it turns
 * on the reports once bound, keeps the device's state (GobState, KetData or PoseDevice by type)
 * from its frames and tells DeviceManager of each change, a dropped link too.
 */
public class GobController extends GobManager {
    static final byte ControlSetMode = 0x11;
    static final byte ControlFused = 0x15;

    private final DeviceHolder holder;
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private final GobState gobState = new GobState();
    private final KetData ketData = new KetData();
    private final PoseDevice poseDevice = new PoseDevice();

    public GobController(Context context, DeviceHolder holder) {
        super(context);
        this.holder = holder;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void connect(BluetoothDevice device) {
        // Set before the base call, so the state reads Connecting for the whole connect attempt.
        connectionState = ConnectionState.Connecting;
        super.connect(device);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Set after the base call; no changed() is sent here.
        connectionState = ConnectionState.Disconnected;
    }

    @Override
    protected void onBind() {
        super.onBind();
        connectionState = ConnectionState.Connected;
        changed();
        // Enabling notifications starts the descriptor write that onDescriptorWrite answers with
        // enableReport.
        enableNotification(true);
    }

    @Override
    protected void onStateChanged(int newState) {
        // Only a disconnect is acted on here; the Connecting and Connected states are set in
        // connect and onBind.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connectionState = ConnectionState.Disconnected;
            changed();
        }
    }

    @Override
    protected void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(descriptor, status);
        // Reports are requested only after the client config descriptor write on the read
        // characteristic has finished, whatever its status.
        if (Helper.GOB_CHARACTERISTIC_READ_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            enableReport();
        }
    }

    @Override
    protected void update(RawPacket packet) {
        // For GOB devices the base parse runs first, so getGobInfo already reflects this packet
        // when GobState copies from it; any type other than GOB or KET is handled as a pose
        // device.
        if (DeviceHolder.TYPE_GOB.equals(holder.type)) {
            super.update(packet);
            gobState.fill(getGobInfo(), packet);
        } else if (DeviceHolder.TYPE_KET.equals(holder.type)) {
            ketData.update(packet);
        } else {
            poseDevice.update(packet);
        }
        changed();
    }

    private void changed() {
        DeviceManager.getInstance(getOwner()).notifyChanged(holder.mac);
    }

    /** The device's state as its type's page reads it. */
    public Object getData() {
        if (DeviceHolder.TYPE_GOB.equals(holder.type)) {
            // The model is copied from the device information on each call, not on each frame.
            gobState.model = getInfo().model;
            return gobState;
        } else if (DeviceHolder.TYPE_KET.equals(holder.type)) {
            return ketData;
        }
        poseDevice.model = getInfo().model;
        return poseDevice;
    }

    /** CONTROL_MODE_AUTO, CONTROL_MODE_OFF or CONTROL_MODE_ON. */
    public void setMode(byte mode) {
        control(ControlSetMode, mode);
    }

    public void setAdvertised(boolean advertised) {
        // The device takes only a toggle, so the toggle is sent only when the known flag differs
        // from the wanted one.
        if (getGobInfo().advertised != advertised) {
            switchAdvertised();
        }
    }

    public void setFusedEnabled(boolean enabled) {
        // The flag is sent as 1 or 0 in the control command.
        control(ControlFused, enabled ? 1 : 0);
    }

    public void write(byte[] command) {
        writeCommand(command);
    }
}
