package device.ble.core;

import android.bluetooth.BluetoothDevice;

import com.zensatec.device.gobs.GobController;

import lib.common.device.ConnectionState;

/**
 * One device the pager knows: registered (GobApplication's config) or found by a scan. Its type
 * comes from the advertised name; its link is its controller while DeviceManager runs.
 */
public class DeviceHolder {
    public static final String TYPE_GOB = "device.gob";
    public static final String TYPE_KET = "device.ket";
    public static final String TYPE_POSE = "device.ipose";

    public final String mac;
    public String name;
    public String displayName;
    public final String type;
    public boolean registered;
    public boolean verified;
    /** As the scan found it; null for a registered device not seen since the start. */
    public BluetoothDevice device;
    private GobController controller;

    public DeviceHolder(String mac, String name, String type) {
        this.mac = mac;
        this.name = name;
        this.type = type;
    }

    /**
     * GOB-.../KAD-..., KET... and ...POSE... names; any other name is no device of this app.
     */
    public static String typeOf(String advertisedName) {
        String name = advertisedName == null ? "" : advertisedName.toUpperCase();
        if (name.startsWith("GOB-") || name.startsWith("KAD-")) {
            return TYPE_GOB;
        } else if (name.startsWith("KET")) {
            return TYPE_KET;
        } else if (name.contains("POSE")) {
            return TYPE_POSE;
        }
        return null;
    }

    public String getName() {
        return displayName != null ? displayName : name;
    }

    public String getDisplayName() {
        return getName();
    }

    public ConnectionState getConnectionState() {
        return controller == null ? ConnectionState.Disconnected : controller.getConnectionState();
    }

    public boolean isConnected() {
        return getConnectionState() == ConnectionState.Connected;
    }

    public GobController getController() {
        return controller;
    }

    public void setController(GobController controller) {
        this.controller = controller;
    }

    public GobController getConnection() {
        return controller;
    }
}
