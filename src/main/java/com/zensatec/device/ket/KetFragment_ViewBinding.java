/*
 * Connects a KetFragment to its layout. Eight views are looked up by id into the fragment's
 * fields. The name text, eco button and unregister button get listeners that forward clicks to
 * KetFragment.onClick, which switches on the view id. unbind reverses both steps and may be called
 * only once.
 */
package com.zensatec.device.ket;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class KetFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so a null here marks a released binding.
   */
  private KetFragment target;

  /**
   * This field and the next two are kept only so unbind can remove the listeners from the same
   * three views.
   */
  private View nameView;

  private View ecoView;

  private View unregisterView;

  public KetFragment_ViewBinding(KetFragment target, View source) {
    this.target = target;

    View view;
    // Butterknife throws if knobChart is missing or is not a KnobView, so the layout must declare
    // this custom view under that id.
    target.knobView = Utils.findRequiredViewAsType(source, R.id.knobChart, "field 'knobView'", KnobView.class);
    target.activeValueLabel = Utils.findRequiredViewAsType(source, R.id.active_value_label, "field 'activeValueLabel'", TextView.class);
    target.targetValueLabel = Utils.findRequiredViewAsType(source, R.id.up_value_label, "field 'targetValueLabel'", TextView.class);
    target.versionLabel = Utils.findRequiredViewAsType(source, R.id.device_version_text, "field 'versionLabel'", TextView.class);
    // The name text is both a field and a click source, so it is fetched once, then cast,
    // remembered and given a listener.
    view = Utils.findRequiredView(source, R.id.device_name_text, "field 'nameLabel' and method 'onClick'");
    target.nameLabel = Utils.castView(view, R.id.device_name_text, "field 'nameLabel'", TextView.class);
    nameView = view;
    view.setOnClickListener(new KetNameClickListener(this, target));
    target.unitLabel = Utils.findRequiredViewAsType(source, R.id.unit_label, "field 'unitLabel'", TextView.class);
    target.decLabel = Utils.findRequiredViewAsType(source, R.id.dec_value_label, "field 'decLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eco_button, "field 'ecoButton' and method 'onClick'");
    target.ecoButton = Utils.castView(view, R.id.eco_button, "field 'ecoButton'", TextView.class);
    ecoView = view;
    view.setOnClickListener(new KetEcoClickListener(this, target));
    // The unregister button is bound only for its click; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_unregister, "method 'onClick'");
    unregisterView = view;
    view.setOnClickListener(new KetUnregisterClickListener(this, target));
  }

  @Override
  public void unbind() {
    KetFragment target = this.target;
    // A second unbind throws IllegalStateException because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knobView = null;
    target.activeValueLabel = null;
    target.targetValueLabel = null;
    target.versionLabel = null;
    target.nameLabel = null;
    target.unitLabel = null;
    target.decLabel = null;
    target.ecoButton = null;

    // Detaching the listeners drops the views' references to listener objects that hold the
    // fragment.
    nameView.setOnClickListener(null);
    nameView = null;
    ecoView.setOnClickListener(null);
    ecoView = null;
    unregisterView.setOnClickListener(null);
    unregisterView = null;
  }

  /** Routes a click of a bound view to the fragment's onClick. */
  static class KetNameClickListener implements View.OnClickListener {
    private final KetFragment target;

    /**
     * Holds only the fragment. The two subclasses reuse this forwarding onClick unchanged.
     */
    KetNameClickListener(KetFragment_ViewBinding binding, KetFragment target) {
      this.target = target;
    }

    @Override
    public void onClick(View v) {
      target.onClick(v);
    }
  }

  /**
   * Adds nothing beyond its constructor; it is attached to the eco button.
   */
  static class KetEcoClickListener extends KetNameClickListener {
    KetEcoClickListener(KetFragment_ViewBinding binding, KetFragment target) {
      super(binding, target);
    }
  }

  /**
   * Forwarding listener for the unregister button, identical to its parent.
   */
  static class KetUnregisterClickListener extends KetNameClickListener {
    KetUnregisterClickListener(KetFragment_ViewBinding binding, KetFragment target) {
      super(binding, target);
    }
  }
}
