/*
 * Inflates the row layout into itself, looks up its title and value text views and makes the row
 * clickable. It then sets the title from the valueTitle XML attribute, and setValue replaces the
 * value text afterwards.
 */
package com.zensatec.device.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatec.device.R;

/**
 * One row of the device screen: a title and its value; the row is clickable.
 */
public class ValueItemView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    public ValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_value_item, this);
        titleView = (TextView) findViewById(R.id.valueTitle);
        valueView = (TextView) findViewById(R.id.valueText);
        setClickable(true);

        // The attributes are read after inflation because the title view must exist to receive the
        // text; recycle hands the array back.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueItemView);
        titleView.setText(a.getString(R.styleable.ValueItemView_valueTitle));
        a.recycle();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}
