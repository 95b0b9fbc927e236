package com.zensatec.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch whose checked state the page sets from what the device reports.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinWidth((int) WidgetConfig.dp(48));
    }
}
