/*
 * Shows one scanned device as a row with its name and MAC, inflated into the view itself. The
 * bound DeviceHolder is kept so a click handler can tell which device the row stands for.
 */
package com.zensatec.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.ble.core.DeviceHolder;

import com.zensatec.device.R;

public class FoundItemView extends LinearLayout {

    TextView mNameText;

    TextView mMacText;

    TextView mStrengthText;

    private DeviceHolder device;

    public FoundItemView(Context context) {
        this(context, null);
    }

    public FoundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_found_item, this);

        mNameText = findViewById(R.id.device_name_text);
        mMacText = findViewById(R.id.device_mac_text);
        mStrengthText = findViewById(R.id.device_strength_text);
    }

    /**
     * Shows the raw name field, not a display name; the strength text is never filled here.
     */
    public void bindDevice(DeviceHolder dev) {
        device = dev;

        mNameText.setText(dev.name);
        mMacText.setText(dev.mac);
    }

    /**
     * Returns null before bindDevice; RegisterFragment reads the MAC from it and so needs every
     * row to be bound.
     */
    public DeviceHolder getHolder() {
        return device;
    }

}
