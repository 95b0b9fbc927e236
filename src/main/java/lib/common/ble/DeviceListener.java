package lib.common.ble;

/**
 * Hears DeviceManager's events; they may come from any thread.
 */
public interface DeviceListener {
    void onEvent(DeviceEvent event);
}
