/*
 * Binds the launcher's background, icon and name views as plain Views, failing if any required id
 * is missing from the layout; unbind nulls all three fields and throws IllegalStateException if it
 * runs a second time.
 */
package com.zensatec.device.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredView(source, R.id.iv_launcher_bg, "field 'mImageView'");
        target.mIconView = Utils.findRequiredView(source, R.id.iv_launcher_icon, "field 'mIconView'");
        target.mTextView = Utils.findRequiredView(source, R.id.iv_launcher_name, "field 'mTextView'");
    }

    @Override
    public void unbind() {
        LauncherActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mIconView = null;
        target.mTextView = null;
    }
}
