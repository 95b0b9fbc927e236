/*
 * Binds DeviceListFragment's row container and count text, and routes the register and user-name
 * buttons to its onClick, which tells them apart by id. Lookups fail when a required view is
 * missing or has the wrong type. unbind works once: it nulls the fields and removes both
 * listeners, and a second call throws.
 */
package com.zensatec.device.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
    private DeviceListFragment target;

    /**
     * Held only so unbind can detach their listeners.
     */
    private View registerButton;
    private View userNameButton;

    public DeviceListFragment_ViewBinding(final DeviceListFragment target, View source) {
        this.target = target;

        View view;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mListView'", LinearLayout.class);
        target.mDeviceCountText = Utils.findRequiredViewAsType(source, R.id.device_count_text, "field 'mDeviceCountText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.register_button, "method 'onClick'");
        registerButton = view;
        // The listener keeps the fragment, not the binding it is given.
        view.setOnClickListener(new RegisterClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.user_name_button, "method 'onClick'");
        userNameButton = view;
        view.setOnClickListener(new UserNameClickListener(this, target));
    }

    @Override
    public void unbind() {
        DeviceListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any repeated call fail at the check above.
        this.target = null;

        target.mListView = null;
        target.mDeviceCountText = null;

        registerButton.setOnClickListener(null);
        registerButton = null;
        userNameButton.setOnClickListener(null);
        userNameButton = null;
    }

    /** Routes a click of a bound view to the fragment's onClick. */
    static class RegisterClickListener implements View.OnClickListener {
        private final DeviceListFragment target;

        RegisterClickListener(DeviceListFragment_ViewBinding binding, DeviceListFragment target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.onClick(v);
        }
    }

    /**
     * Behaves exactly like RegisterClickListener; both forward to DeviceListFragment.onClick.
     */
    static class UserNameClickListener extends RegisterClickListener {
        UserNameClickListener(DeviceListFragment_ViewBinding binding, DeviceListFragment target) {
            super(binding, target);
        }
    }
}
