/*
 * Binds the wave_view widget of a fragment layout into the fragment's mWaveView field, and clears
 * that field again on unbind; each instance clears its binding only once.
 */
package com.zensatec.device.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;
import com.zensatec.widgets.WaveView;

public class NoBleFragment_ViewBinding implements Unbinder {
    private NoBleFragment target;

    public NoBleFragment_ViewBinding(NoBleFragment target, View source) {
        this.target = target;

        target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    }

    @Override
    public void unbind() {
        NoBleFragment target = this.target;
        // A second unbind finds target already null and throws, so the field cannot be cleared
        // twice through the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWaveView = null;
    }
}
