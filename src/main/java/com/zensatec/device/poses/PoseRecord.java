package com.zensatec.device.poses;

/**
 * One hour of pose statistics as the device reports it: the hour of the day and the seconds spent
 * in effect, violating, sport and normal posture during that hour.
 */
public class PoseRecord {

    public int hour;
    public int effectTime;
    public int violateTime;
    public int sportTime;
    public int normalTime;
}
