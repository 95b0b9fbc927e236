/*
 * Application subclass that installs MultiDex right after the base context is attached, so
 * secondary dex files are loaded before onCreate runs.
 */
package com.zensatec.device.common;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.zensatec.device.GobApplication;

public class ApplicationEx extends GobApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
