package com.zensatec.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A page's title bar: its first child is the left button, the rest is the title.
 */
public class TitleBar extends LinearLayout {

    public interface OnTitleBarListener {
        void onLeftClick(View v);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTitleBarListener(final OnTitleBarListener listener) {
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick(v);
            }
        });
    }
}
