package com.zensatec.widgets;

import android.app.Application;

/**
 * Screen density for the widgets of this package, which size themselves in dp.
 */
public class WidgetConfig {

    private static float density = 1f;

    public static void init(Application app) {
        density = app.getResources().getDisplayMetrics().density;
    }

    public static float dp(float value) {
        return value * density;
    }
}
