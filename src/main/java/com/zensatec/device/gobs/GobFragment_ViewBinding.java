/*
 * Connects a GobFragment to its inflated layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields, and for fifteen views it installs a listener that
 * forwards clicks to the fragment's single onClick(View). Eleven of those clicked views also
 * become fragment fields, while the unregister button, the fused-enabled label and the auto and
 * broke panes only get listeners. The binding keeps its own reference to every clicked view so
 * unbind can detach the listeners later. unbind runs at most once per binding and leaves both the
 * fragment fields and the binding's view references null.
 */
package com.zensatec.device.gobs;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;
import com.zensatec.device.widget.SettingBar;
import com.zensatec.widgets.SwitchButton;

public class GobFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. The constructor sets it and unbind clears it first, so a null value
   * marks a binding that has already been released.
   */
  private GobFragment target;

  /**
   * This field and the View fields that follow exist so unbind can reach the same views again to
   * remove their click listeners; nothing else reads them.
   */
  private View versionView;

  private View downVoltageView;

  private View nameView;

  private View holdButtonView;

  private View brokeButtonView;

  private View autoButtonView;

  private View compensateView;

  private View advertisedView;

  private View fusedEnabledView;

  private View resetView;

  private View holdPaneView;

  private View unregisterView;

  private View fusedEnabledLabelView;

  private View autoPaneView;

  private View brokePaneView;

  /**
   * Each lookup fails fast. Butterknife's findRequiredView throws if the id is absent from source,
   * and castView or findRequiredViewAsType throws if the view is not of the requested class; the
   * quoted description names the field or method in the message. The fragment's fields are
   * assigned in order, so a failure part way leaves the earlier fields set and the later ones
   * untouched.
   */
  public GobFragment_ViewBinding(GobFragment target, View source) {
    this.target = target;

    // Scratch holder reused for each view that needs both a field and a click listener, so one
    // lookup serves the cast, the stored reference and setOnClickListener.
    View view;
    target.mDeviceModeTitle = Utils.findRequiredViewAsType(source, R.id.device_mode_title, "field 'mDeviceModeTitle'", TextView.class);
    target.mDeviceVoltageTitle = Utils.findRequiredViewAsType(source, R.id.device_voltage_title, "field 'mDeviceVoltageTitle'", TextView.class);
    target.mDeviceRelayLabel = Utils.findRequiredViewAsType(source, R.id.device_relay_title, "field 'mDeviceRelayLabel'", TextView.class);
    target.mDeviceSetVolLabel = Utils.findRequiredViewAsType(source, R.id.device_set_voltage_title, "field 'mDeviceSetVolLabel'", TextView.class);
    // Bound without a type check, so mListView receives the plain View for list_view whatever
    // class the layout uses.
    target.mListView = Utils.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mModelText = Utils.findRequiredViewAsType(source, R.id.device_model_text, "field 'mModelText'", SettingBar.class);
    // Looked up untyped first because the same instance must be cast into mVersionText, remembered
    // in versionView and given the listener. Every clickable field below repeats this four-line
    // pattern.
    view = Utils.findRequiredView(source, R.id.device_version_text, "field 'mVersionText' and method 'onClick'");
    target.mVersionText = Utils.castView(view, R.id.device_version_text, "field 'mVersionText'", SettingBar.class);
    versionView = view;
    // The listener holds the fragment rather than this binding, so a click calls
    // GobFragment.onClick with the clicked view as its argument.
    view.setOnClickListener(new VersionClickListener(this, target));
    target.mMacText = Utils.findRequiredViewAsType(source, R.id.device_mac_text, "field 'mMacText'", SettingBar.class);
    target.mVoltageText = Utils.findRequiredViewAsType(source, R.id.device_voltage_text, "field 'mVoltageText'", SettingBar.class);
    target.mRelayText = Utils.findRequiredViewAsType(source, R.id.device_relay_text, "field 'mRelayText'", SettingBar.class);
    target.mHoldTimesText = Utils.findRequiredViewAsType(source, R.id.device_hold_times_text, "field 'mHoldTimesText'", SettingBar.class);
    view = Utils.findRequiredView(source, R.id.device_down_voltage_text, "field 'mDownVoltageText' and method 'onClick'");
    target.mDownVoltageText = Utils.castView(view, R.id.device_down_voltage_text, "field 'mDownVoltageText'", SettingBar.class);
    downVoltageView = view;
    view.setOnClickListener(new DownVoltageClickListener(this, target));
    target.mStateText = Utils.findRequiredViewAsType(source, R.id.device_mode_text, "field 'mStateText'", SettingBar.class);
    target.mStateLabel = Utils.findRequiredViewAsType(source, R.id.state_label, "field 'mStateLabel'", SettingBar.class);
    target.mRebootTimesLabel = Utils.findRequiredViewAsType(source, R.id.device_reboot_times_text, "field 'mRebootTimesLabel'", SettingBar.class);
    target.mDownTimesLabel = Utils.findRequiredViewAsType(source, R.id.device_down_times_text, "field 'mDownTimesLabel'", SettingBar.class);
    target.mDownCodeLabel = Utils.findRequiredViewAsType(source, R.id.device_down_code_text, "field 'mDownCodeLabel'", SettingBar.class);
    target.mHoldLabel = Utils.findRequiredViewAsType(source, R.id.device_hold_label, "field 'mHoldLabel'", SettingBar.class);
    view = Utils.findRequiredView(source, R.id.device_name_label, "field 'mNameLabel' and method 'onClick'");
    target.mNameLabel = Utils.castView(view, R.id.device_name_label, "field 'mNameLabel'", SettingBar.class);
    nameView = view;
    view.setOnClickListener(new NameClickListener(this, target));
    // The three mode switches are bound as SwitchButton, so the layout must use that class for
    // these ids or castView throws.
    view = Utils.findRequiredView(source, R.id.device_mode_hold_button, "field 'mDeviceHoldButton' and method 'onClick'");
    target.mDeviceHoldButton = Utils.castView(view, R.id.device_mode_hold_button, "field 'mDeviceHoldButton'", SwitchButton.class);
    holdButtonView = view;
    view.setOnClickListener(new HoldButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_mode_broke_button, "field 'mDeviceBrokeButton' and method 'onClick'");
    target.mDeviceBrokeButton = Utils.castView(view, R.id.device_mode_broke_button, "field 'mDeviceBrokeButton'", SwitchButton.class);
    brokeButtonView = view;
    view.setOnClickListener(new BrokeButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_mode_auto_button, "field 'mDeviceAutoButton' and method 'onClick'");
    target.mDeviceAutoButton = Utils.castView(view, R.id.device_mode_auto_button, "field 'mDeviceAutoButton'", SwitchButton.class);
    autoButtonView = view;
    view.setOnClickListener(new AutoButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_compensate_label, "field 'mDeviceCompensateLabel' and method 'onClick'");
    target.mDeviceCompensateLabel = Utils.castView(view, R.id.device_compensate_label, "field 'mDeviceCompensateLabel'", SettingBar.class);
    compensateView = view;
    view.setOnClickListener(new CompensateClickListener(this, target));
    // The charge-voltage, fused-down and fused-up labels are display-only: they become fields but
    // receive no listener.
    target.mDeviceChargeVoltageLabel = Utils.findRequiredViewAsType(source, R.id.device_charge_voltage_label, "field 'mDeviceChargeVoltageLabel'", SettingBar.class);
    view = Utils.findRequiredView(source, R.id.device_advertised_label, "field 'mDeviceAdvertisedLabel' and method 'onClick'");
    target.mDeviceAdvertisedLabel = Utils.castView(view, R.id.device_advertised_label, "field 'mDeviceAdvertisedLabel'", SettingBar.class);
    advertisedView = view;
    view.setOnClickListener(new AdvertisedClickListener(this, target));
    target.mDeviceFusedDownVoltageLabel = Utils.findRequiredViewAsType(source, R.id.device_fused_down_label, "field 'mDeviceFusedDownVoltageLabel'", SettingBar.class);
    target.mDeviceFusedUpVoltageLabel = Utils.findRequiredViewAsType(source, R.id.device_fused_up_label, "field 'mDeviceFusedUpVoltageLabel'", SettingBar.class);
    view = Utils.findRequiredView(source, R.id.device_fused_enabled_button, "field 'mDeviceFusedEnabledButton' and method 'onClick'");
    target.mDeviceFusedEnabledButton = Utils.castView(view, R.id.device_fused_enabled_button, "field 'mDeviceFusedEnabledButton'", SwitchButton.class);
    fusedEnabledView = view;
    view.setOnClickListener(new FusedEnabledClickListener(this, target));
    // Like mListView, the debug list is stored as a plain View with no type check.
    target.mDebugView = Utils.findRequiredView(source, R.id.debug_list, "field 'mDebugView'");
    // The major content pane must be a support-library NestedScrollView for this cast to succeed.
    target.mContentMajorPane = Utils.findRequiredViewAsType(source, R.id.content_major_pane, "field 'mContentMajorPane'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.device_reset_settings_button, "field 'mResetButton' and method 'onClick'");
    target.mResetButton = Utils.castView(view, R.id.device_reset_settings_button, "field 'mResetButton'", SettingBar.class);
    resetView = view;
    view.setOnClickListener(new ResetClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_mode_hold_pane, "field 'mHoldPane' and method 'onClick'");
    target.mHoldPane = Utils.castView(view, R.id.device_mode_hold_pane, "field 'mHoldPane'", SettingBar.class);
    holdPaneView = view;
    view.setOnClickListener(new HoldPaneClickListener(this, target));
    // The last four ids are bound only for their clicks. No fragment field receives them, so the
    // binding's own fields are the only references kept to them.
    view = Utils.findRequiredView(source, R.id.btn_unregister, "method 'onClick'");
    unregisterView = view;
    view.setOnClickListener(new UnregisterClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_fused_enabled_label, "method 'onClick'");
    fusedEnabledLabelView = view;
    view.setOnClickListener(new FusedEnabledLabelClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_mode_auto_pane, "method 'onClick'");
    autoPaneView = view;
    view.setOnClickListener(new AutoPaneClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.device_mode_broke_pane, "method 'onClick'");
    brokePaneView = view;
    view.setOnClickListener(new BrokePaneClickListener(this, target));
  }

  @Override
  public void unbind() {
    // The local copy of target is taken and the field nulled before any other work, so a second
    // call throws IllegalStateException instead of clearing the views twice.
    GobFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are nulled in the order the constructor assigned them; the fifteen listener
    // views are handled afterwards.
    target.mDeviceModeTitle = null;
    target.mDeviceVoltageTitle = null;
    target.mDeviceRelayLabel = null;
    target.mDeviceSetVolLabel = null;
    target.mListView = null;
    target.mModelText = null;
    target.mVersionText = null;
    target.mMacText = null;
    target.mVoltageText = null;
    target.mRelayText = null;
    target.mHoldTimesText = null;
    target.mDownVoltageText = null;
    target.mStateText = null;
    target.mStateLabel = null;
    target.mRebootTimesLabel = null;
    target.mDownTimesLabel = null;
    target.mDownCodeLabel = null;
    target.mHoldLabel = null;
    target.mNameLabel = null;
    target.mDeviceHoldButton = null;
    target.mDeviceBrokeButton = null;
    target.mDeviceAutoButton = null;
    target.mDeviceCompensateLabel = null;
    target.mDeviceChargeVoltageLabel = null;
    target.mDeviceAdvertisedLabel = null;
    target.mDeviceFusedDownVoltageLabel = null;
    target.mDeviceFusedUpVoltageLabel = null;
    target.mDeviceFusedEnabledButton = null;
    target.mDebugView = null;
    target.mContentMajorPane = null;
    target.mResetButton = null;
    target.mHoldPane = null;

    // Removing each listener breaks the view's link to a listener object that holds the fragment.
    // Nulling the field afterwards means the binding keeps no views either.
    versionView.setOnClickListener(null);
    versionView = null;
    downVoltageView.setOnClickListener(null);
    downVoltageView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    holdButtonView.setOnClickListener(null);
    holdButtonView = null;
    brokeButtonView.setOnClickListener(null);
    brokeButtonView = null;
    autoButtonView.setOnClickListener(null);
    autoButtonView = null;
    compensateView.setOnClickListener(null);
    compensateView = null;
    advertisedView.setOnClickListener(null);
    advertisedView = null;
    fusedEnabledView.setOnClickListener(null);
    fusedEnabledView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    holdPaneView.setOnClickListener(null);
    holdPaneView = null;
    // The four listener-only views are released the same way, even though the fragment never held
    // them.
    unregisterView.setOnClickListener(null);
    unregisterView = null;
    fusedEnabledLabelView.setOnClickListener(null);
    fusedEnabledLabelView = null;
    autoPaneView.setOnClickListener(null);
    autoPaneView = null;
    brokePaneView.setOnClickListener(null);
    brokePaneView = null;
  }

  /** Routes a click of a bound view to the fragment's onClick. */
  static class VersionClickListener implements View.OnClickListener {
    /**
     * Holds only the fragment. Every subclass below shares this field and the forwarding onClick.
     */
    private final GobFragment target;

    VersionClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      this.target = target;
    }

    @Override
    public void onClick(View v) {
      // Passes the clicked view itself, so the fragment receives whichever of the fifteen views
      // was pressed.
      target.onClick(v);
    }
  }

  /**
   * This subclass and each one after it only pass their arguments to the VersionClickListener
   * constructor and add no behaviour, so every bound click ends in the same fragment method.
   */
  static class DownVoltageClickListener extends VersionClickListener {
    DownVoltageClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class NameClickListener extends VersionClickListener {
    NameClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class HoldButtonClickListener extends VersionClickListener {
    HoldButtonClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class BrokeButtonClickListener extends VersionClickListener {
    BrokeButtonClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class AutoButtonClickListener extends VersionClickListener {
    AutoButtonClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class CompensateClickListener extends VersionClickListener {
    CompensateClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class AdvertisedClickListener extends VersionClickListener {
    AdvertisedClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class FusedEnabledClickListener extends VersionClickListener {
    FusedEnabledClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class ResetClickListener extends VersionClickListener {
    ResetClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class HoldPaneClickListener extends VersionClickListener {
    HoldPaneClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class UnregisterClickListener extends VersionClickListener {
    UnregisterClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class FusedEnabledLabelClickListener extends VersionClickListener {
    FusedEnabledLabelClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  static class AutoPaneClickListener extends VersionClickListener {
    AutoPaneClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }

  /**
   * Last of the fifteen listener classes. It is attached to the broke pane, which, like the auto
   * pane, has no fragment field.
   */
  static class BrokePaneClickListener extends VersionClickListener {
    BrokePaneClickListener(GobFragment_ViewBinding binding, GobFragment target) {
      super(binding, target);
    }
  }
}
