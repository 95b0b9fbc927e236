package com.zensatec.device.bluetooth;

/**
 * What the device information service reports.
 */
public class DeviceInfo {
    public String manufacture;
    public String model;
    public String firmware;
    public String software;
}
