/*
 * Writes the layout's wave_view into AboutFragment.mWaveView, failing if it is missing or not a
 * WaveView; unbind clears it again, and a second unbind throws IllegalStateException because the
 * target is already null.
 */
package com.zensatec.device.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;
import com.zensatec.widgets.WaveView;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;

    public AboutFragment_ViewBinding(AboutFragment target, View source) {
        this.target = target;

        target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    }

    @Override
    public void unbind() {
        AboutFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWaveView = null;
    }
}
