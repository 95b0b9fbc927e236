package lib.common.device;

/**
 * Where a device's link stands.
 */
public enum ConnectionState {
    Disconnected, Connecting, Connected
}
