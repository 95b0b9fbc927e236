/*
 * Sums the seconds of every hourly PoseRecord into five totals and formats each as whole minutes;
 * the getters show zero until update has run.
 */
package com.zensatec.device.poses;

import java.util.List;

/**
 * Totals over the hourly records, in minutes. Quiet is the time of each hour in no posture.
 */
public class PoseSummary {
    private int effect;
    private int normal;
    private int violate;
    private int sport;
    private int quiet;

    public void update(List<PoseRecord> records) {
        // Resetting first means that calling update again with the same list does not double the
        // totals.
        effect = normal = violate = sport = quiet = 0;
        for (PoseRecord r : records) {
            effect += r.effectTime;
            normal += r.normalTime;
            violate += r.violateTime;
            sport += r.sportTime;
            // Effect time is not subtracted: normal 1200, violate 600 and sport 300 leave 1500 s,
            // which is 25 min; a sum over 3600 clamps to 0.
            quiet += Math.max(0, 3600 - r.normalTime - r.violateTime - r.sportTime);
        }
    }

    private static String minutes(int seconds) {
        // Integer division truncates, so 119 s shows "1 min".
        return String.format("%d min", seconds / 60);
    }

    public String getEffect() {
        return minutes(effect);
    }

    public String getNormal() {
        return minutes(normal);
    }

    public String getViolate() {
        return minutes(violate);
    }

    public String getSport() {
        return minutes(sport);
    }

    public String getQuiet() {
        return minutes(quiet);
    }
}
