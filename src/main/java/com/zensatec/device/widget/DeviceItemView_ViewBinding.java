/*
 * Binds DeviceItemView's four child views (name text, MAC text, icon and action button) from a
 * source view into its fields, and clears them again on unbind. Each view must exist with the
 * expected type, or the binding fails.
 */
package com.zensatec.device.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class DeviceItemView_ViewBinding implements Unbinder {
    private DeviceItemView target;

    /**
     * Uses the same ids that the DeviceItemView constructor already looks up, so binding against
     * the view itself assigns the same widgets again.
     */
    public DeviceItemView_ViewBinding(DeviceItemView target, View source) {
        this.target = target;

        target.mNameText = Utils.findRequiredViewAsType(source, R.id.device_name_text, "field 'mNameText'", TextView.class);
        target.mMacText = Utils.findRequiredViewAsType(source, R.id.device_mac_text, "field 'mMacText'", TextView.class);
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mIcon'", ImageView.class);
        target.mAction = Utils.findRequiredViewAsType(source, R.id.device_action_button, "field 'mAction'", ImageView.class);
    }

    @Override
    public void unbind() {
        DeviceItemView target = this.target;
        // Throws on a repeated unbind, since target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameText = null;
        target.mMacText = null;
        target.mIcon = null;
        target.mAction = null;
    }
}
