/*
 * Shows four text fields (voltage, down voltage, work mode and relay state) from a layout inflated
 * into this LinearLayout. Each field is filled from an XML attribute at construction and can be
 * replaced later through its setter. Most setters only set text. setRelay also colours the relay
 * text by comparing it with the localized "on" string resource.
 */
package com.zensatec.device.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatec.device.R;

public class DashboardView extends LinearLayout {

    private TextView voltageView;
    private TextView downVoltageView;
    private TextView modeView;
    private TextView relayView;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_dashboard, this);
        voltageView = (TextView) findViewById(R.id.dashboard_voltage);
        modeView = (TextView) findViewById(R.id.dashboard_work_mode);
        downVoltageView = (TextView) findViewById(R.id.dashboard_down_voltage);
        relayView = (TextView) findViewById(R.id.dashboard_relay);

        // An attribute left out of the XML yields null here, and that null is passed straight to
        // the matching setter.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        setVoltage(a.getString(R.styleable.DashboardView_dashVoltage));
        setDownVoltage(a.getString(R.styleable.DashboardView_dashDownVoltage));
        setMode(a.getString(R.styleable.DashboardView_dashMode));
        // This goes through setRelay so the initial XML relay text also gets its red or black
        // colour.
        setRelay(a.getString(R.styleable.DashboardView_dashRelay));

        // Recycled only after all four attributes have been read and applied.
        a.recycle();
    }

    public void setVoltage(String voltage) {
        voltageView.setText(voltage);
    }

    public void setDownVoltage(String voltage) {
        downVoltageView.setText(voltage);
    }

    public void setMode(String mode) {
        modeView.setText(mode);
    }

    public void setRelay(String relay) {
        relayView.setText(relay);
        // Highlight the relay state in red when it is on
        String onText = getResources().getString(R.string.gob_info_on);
        // The match must be exact and case-sensitive: text equal to the "on" string turns red,
        // while any other text, including null, turns black.
        int color = onText.equals(relay) ? Color.RED : Color.BLACK;
        relayView.setTextColor(color);
    }
}
