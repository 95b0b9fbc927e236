/*
 * Fills the info screen's version line from the package's versionName, showing "-" when the
 * package lookup fails.
 */
package com.zensatec.device.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zensatec.device.R;

/**
 * Shows the app's information: name, version and what it does.
 */
public class InfoActivity extends SuotaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle(R.string.menu_info);
        String version;
        try {
            // Flags 0 ask only for the basic package info, which already includes versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "-";
        }
        ((TextView) findViewById(R.id.info_version)).setText(getString(R.string.info_version, version));
    }
}
