/*
 * Binds the device_list container of the register screen into RegisterFragment's mListView field,
 * and clears that field again on unbind.
 */
package com.zensatec.device.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class RegisterFragment_ViewBinding implements Unbinder {
    private RegisterFragment target;

    public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mListView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        RegisterFragment target = this.target;
        // A repeated unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
