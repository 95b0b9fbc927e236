package lib.common.ble;

/**
 * Something changed on a device: it was found, registered, (dis)connected or reported data.
 * desc is its mac.
 */
public class DeviceEvent {
    public final String desc;

    public DeviceEvent(String desc) {
        this.desc = desc;
    }
}
