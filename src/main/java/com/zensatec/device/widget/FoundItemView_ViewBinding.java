/*
 * Binds FoundItemView's name, MAC and strength text views from a source view into its fields, and
 * clears them again on unbind.
 */
package com.zensatec.device.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class FoundItemView_ViewBinding implements Unbinder {
    private FoundItemView target;

    /**
     * The three ids match the ones the FoundItemView constructor looks up, and each must refer to
     * a TextView.
     */
    public FoundItemView_ViewBinding(FoundItemView target, View source) {
        this.target = target;

        target.mNameText = Utils.findRequiredViewAsType(source, R.id.device_name_text, "field 'mNameText'", TextView.class);
        target.mMacText = Utils.findRequiredViewAsType(source, R.id.device_mac_text, "field 'mMacText'", TextView.class);
        target.mStrengthText = Utils.findRequiredViewAsType(source, R.id.device_strength_text, "field 'mStrengthText'", TextView.class);
    }

    @Override
    public void unbind() {
        FoundItemView target = this.target;
        // A second unbind on the same binding throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameText = null;
        target.mMacText = null;
        target.mStrengthText = null;
    }
}
