/*
 * Shows one device as a row with name, MAC, type icon and a connection marker. The layout is
 * inflated into the view itself, and its child views are looked up in the constructor. Optional
 * XML attributes can preset the name, MAC and icon. bindDevice then overwrites these from a
 * DeviceHolder and keeps that holder for getDevice.
 */
package com.zensatec.device.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.ble.core.DeviceHolder;

import com.zensatec.device.R;

public class DeviceItemView extends LinearLayout {

    TextView mNameText;

    TextView mMacText;

    ImageView mIcon;

    ImageView mAction;

    private DeviceHolder device;

    public DeviceItemView(Context context) {
        this(context, null);
    }

    /**
     * Inflates view_device_item with this view as parent, so the child views exist before
     * findViewById runs.
     */
    public DeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_device_item, this);

        mNameText = findViewById(R.id.device_name_text);
        mMacText = findViewById(R.id.device_mac_text);
        mIcon = findViewById(R.id.device_icon);
        mAction = findViewById(R.id.device_action_button);

        if (attrs != null) {
            // Each attribute applies only when set in the XML.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DeviceHolder);
            if (array.hasValue(R.styleable.DeviceHolder_holderName)) {
                mNameText.setText(array.getString(R.styleable.DeviceHolder_holderName));
            }
            if (array.hasValue(R.styleable.DeviceHolder_holderMac)) {
                mMacText.setText(array.getString(R.styleable.DeviceHolder_holderMac));
            }
            if (array.hasValue(R.styleable.DeviceHolder_holderIcon)) {
                mIcon.setImageResource(array.getResourceId(R.styleable.DeviceHolder_holderIcon, 0));
            }
            // The TypedArray is recycled once all three attributes have been read.
            array.recycle();
        }
    }

    /**
     * Picks the icon from the type string, so "device.gob" shows device_gob; any other type keeps
     * whatever icon was set before, from XML or an earlier bind.
     */
    public void bindDevice(DeviceHolder dev) {
        device = dev;

        mNameText.setText(dev.getDisplayName());
        mMacText.setText(dev.mac);
        if ("device.ipose".equals(dev.type)) {
            mIcon.setImageResource(R.mipmap.device_pose);
        } else if ("device.gob".equals(dev.type)) {
            mIcon.setImageResource(R.mipmap.device_gob);
        }
        else if ("device.ket".equals(dev.type)) {
            mIcon.setImageResource(R.mipmap.device_ket);
        }


        // Shows the platform online dot for a connected device and the offline dot otherwise.
        int resId = dev.isConnected() ?
                android.R.drawable.presence_online : android.R.drawable.presence_offline;
        mAction.setImageResource(resId);
    }

    /**
     * Returns null until bindDevice has been called.
     */
    public DeviceHolder getDevice() {
        return device;
    }

}
