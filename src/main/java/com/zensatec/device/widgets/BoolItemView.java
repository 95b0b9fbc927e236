/*
 * A labelled on/off switch row inflated from a layout, with its title, starting value and title
 * colour read from XML attributes. The row listens to its own Switch and passes only user-driven
 * changes to one registered Callback. setValue raises the inUpdating flag around setChecked so
 * that changes made in code are not reported. Nothing is reported until setCallback has been
 * called with a non-null callback.
 */
package com.zensatec.device.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zensatec.device.R;

public class BoolItemView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    private Switch switchView;
    private TextView nameView;
    private Callback callback;
    /**
     * True only while setValue runs setChecked, so onCheckedChanged can tell a change made in code
     * from a user tap.
     */
    private boolean inUpdating;

    public BoolItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_bool_item, this);
        nameView = (TextView) findViewById(R.id.switchName);
        switchView = (Switch) findViewById(R.id.switchValue);
        switchView.setOnCheckedChangeListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoolItemView);

        setTitle(a.getString(R.styleable.BoolItemView_boolTitle));
        // The callback is still null here, so the initial value never notifies anyone.
        setValue(a.getBoolean(R.styleable.BoolItemView_boolValue, false));
        nameView.setTextColor(a.getColor(R.styleable.BoolItemView_boolTitleColor, Color.GRAY));

        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // after this.
        a.recycle();
    }

    /**
     * Holds a single listener, so a new one replaces the old and null stops all notifications.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        nameView.setText(title);
    }

    public void setValue(boolean value) {
        // Suppress the callback while the value is set programmatically
        inUpdating = true;
        switchView.setChecked(value);
        inUpdating = false;
        // The switch takes the row's enabled state again on every value change, so a disabled row
        // keeps a disabled switch.
        switchView.setEnabled(isEnabled());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checks must pass: a tap with no callback set, or any change made through setValue,
        // is dropped.
        if (callback != null && !inUpdating) {
            callback.onChanged(this, isChecked);
        }
    }

    public interface Callback {

        void onChanged(BoolItemView v, boolean isOn);
    }
}
