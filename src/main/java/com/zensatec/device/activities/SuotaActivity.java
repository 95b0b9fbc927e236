package com.zensatec.device.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;

import com.zensatec.device.R;

/**
 * Base of the scan app's screens: the action bar with its title and the options menu, whose items
 * stay hidden unless a screen shows them.
 */
public class SuotaActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_suota, menu);
        return true;
    }

    public void changeActionbarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
