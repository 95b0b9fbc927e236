/*
 * Builds a settings row in code. The constructor copies android:text from the XML attributes into
 * a left label and adds an empty right-aligned value view, which setRightText fills later. Both
 * children get zero width and weight 1, so each takes half of the row.
 */
package com.zensatec.device.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: its label (android:text) on the left and a value on the right.
 */
public class SettingBar extends LinearLayout {

    private final TextView rightText;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        rightText = new TextView(context);
        rightText.setGravity(Gravity.END);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setPadding(24, 16, 24, 16);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }
}
