/*
 * Checks PoseSummary, which totals each posture time over a list of hourly records and formats it
 * in whole minutes.
 */
package com.zensatec.device.poses;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PoseSummaryTest {

    private static PoseRecord record(int hour, int effect, int violate, int sport, int normal) {
        PoseRecord r = new PoseRecord();
        r.hour = hour;
        r.effectTime = effect;
        r.violateTime = violate;
        r.sportTime = sport;
        r.normalTime = normal;
        return r;
    }

    @Test
    public void sumsEachPostureOverTheHoursAndQuietIsTheRest() {
        PoseSummary summary = new PoseSummary();
        // Effect is 1500 + 2400 = 3900 s = 65 min, violate 420 s = 7 min, sport 600 s = 10 min and
        // normal 5700 s = 95 min.
        summary.update(Arrays.asList(record(9, 1500, 300, 600, 2100), record(10, 2400, 120, 0, 3600)));
        assertEquals("65 min", summary.getEffect());
        assertEquals("7 min", summary.getViolate());
        assertEquals("10 min", summary.getSport());
        assertEquals("95 min", summary.getNormal());
        assertEquals("10 min", summary.getQuiet());

        // update replaces the earlier totals rather than adding to them. One hour with 60 s of
        // normal leaves 3540 s, which is 59 min quiet.
        summary.update(Arrays.asList(record(9, 0, 0, 0, 60)));
        assertEquals("1 min", summary.getNormal());
        assertEquals("59 min", summary.getQuiet());
    }
}
