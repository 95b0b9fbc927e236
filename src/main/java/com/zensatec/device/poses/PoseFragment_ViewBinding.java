/*
 * Connects PoseFragment's view fields and click handlers to its inflated layout, and undoes that
 * on request. The constructor looks up each view by id in the source view, casting where a type is
 * given, and writes it straight into the fragment's package-visible fields; Butter Knife's Utils
 * throws if a required view is missing or of the wrong type. Both clickable views forward to the
 * fragment's onClick, which decides by view id. unbind may run once: it nulls the fragment's
 * fields and detaches the listeners it set.
 */
package com.zensatec.device.poses;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;
import com.zensatec.device.widget.SettingBar;

public class PoseFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private PoseFragment target;

    /**
     * Kept only so unbind can remove the listeners set on these views.
     */
    private View unregisterButton;
    private View logoView;

    public PoseFragment_ViewBinding(final PoseFragment target, View source) {
        this.target = target;

        View view;
        target.mModeText = Utils.findRequiredViewAsType(source, R.id.device_model_text, "field 'mModeText'", SettingBar.class);
        target.mVersionText = Utils.findRequiredViewAsType(source, R.id.device_version_text, "field 'mVersionText'", SettingBar.class);
        target.mMacText = Utils.findRequiredViewAsType(source, R.id.device_mac_text, "field 'mMacText'", SettingBar.class);
        target.mRtText = Utils.findRequiredViewAsType(source, R.id.device_rt_text, "field 'mRtText'", SettingBar.class);
        target.mStateText = Utils.findRequiredViewAsType(source, R.id.device_mode_text, "field 'mStateText'", SettingBar.class);
        target.mDelayText = Utils.findRequiredViewAsType(source, R.id.device_delay_text, "field 'mDelayText'", SettingBar.class);
        target.mTimeText = Utils.findRequiredViewAsType(source, R.id.device_times_text, "field 'mTimeText'", SettingBar.class);
        target.mStateLabel = Utils.findRequiredViewAsType(source, R.id.state_label, "field 'mStateLabel'", SettingBar.class);
        target.mBatteryLabel = Utils.findRequiredViewAsType(source, R.id.device_battery_label, "field 'mBatteryLabel'", SettingBar.class);
        target.effectLabel = Utils.findRequiredViewAsType(source, R.id.effectLabel, "field 'effectLabel'", TextView.class);
        target.normalLabel = Utils.findRequiredViewAsType(source, R.id.normalLabel, "field 'normalLabel'", TextView.class);
        target.violateLabel = Utils.findRequiredViewAsType(source, R.id.violateLabel, "field 'violateLabel'", TextView.class);
        target.sportLabel = Utils.findRequiredViewAsType(source, R.id.sportLabel, "field 'sportLabel'", TextView.class);
        target.quietLabel = Utils.findRequiredViewAsType(source, R.id.quiteLabel, "field 'quietLabel'", TextView.class);
        target.mListView = Utils.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.poseChart = Utils.findRequiredViewAsType(source, R.id.poseChart, "field 'poseChart'", PoseChatView.class);
        view = Utils.findRequiredView(source, R.id.btn_unregister, "method 'onClick'");
        unregisterButton = view;
        // The listener is given this binding and the fragment but keeps only the fragment.
        view.setOnClickListener(new UnregisterClickListener(this, target));
        // The logo is routed to the same onClick, which acts only on btn_unregister, so a logo
        // click reaches onClick but matches no branch there.
        view = Utils.findRequiredView(source, R.id.device_logo, "method 'onClick'");
        logoView = view;
        view.setOnClickListener(new LogoClickListener(this, target));
    }

    @Override
    public void unbind() {
        PoseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are touched, so a second call fails at the check above with
        // IllegalStateException.
        this.target = null;

        target.mModeText = null;
        target.mVersionText = null;
        target.mMacText = null;
        target.mRtText = null;
        target.mStateText = null;
        target.mDelayText = null;
        target.mTimeText = null;
        target.mStateLabel = null;
        target.mBatteryLabel = null;
        target.effectLabel = null;
        target.normalLabel = null;
        target.violateLabel = null;
        target.sportLabel = null;
        target.quietLabel = null;
        target.mListView = null;
        target.poseChart = null;

        // Removing the listeners drops the references they hold to the fragment.
        unregisterButton.setOnClickListener(null);
        unregisterButton = null;
        logoView.setOnClickListener(null);
        logoView = null;
    }

    /** Routes a click of a bound view to the fragment's onClick. */
    static class UnregisterClickListener implements View.OnClickListener {
        private final PoseFragment target;

        UnregisterClickListener(PoseFragment_ViewBinding binding, PoseFragment target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.onClick(v);
        }
    }

    /**
     * Adds nothing to its parent; it is a separate listener type used for the logo view.
     */
    static class LogoClickListener extends UnregisterClickListener {
        LogoClickListener(PoseFragment_ViewBinding binding, PoseFragment target) {
            super(binding, target);
        }
    }
}
