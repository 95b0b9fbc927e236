/*
 * Shows the about page and runs its wave animation only while the page is active: setActive starts
 * the WaveView on activation and stops it otherwise, and any exception from either call is shown
 * as a toast.
 */
package com.zensatec.device.ui;

import com.zensatec.device.R;
import com.zensatec.device.common.BaseFragment;
import com.zensatec.widgets.WaveView;

public class AboutFragment extends BaseFragment {

    WaveView mWaveView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected int getTitleId() {
        return R.id.device_title;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        try {
            if (active) {
                mWaveView.start();
            } else {
                mWaveView.stop();
            }
        } catch (Exception e) {
            toast("AF.onActive:: " + e.getMessage());
        }
    }

}
