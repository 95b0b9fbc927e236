/*
 * Template for FragmentActivity screens. onCreate sets the layout from getLayoutId, binds its
 * views with ButterKnife and then calls initTitle, setupView and initData, so setupView and
 * initData can already use the bound views and the wired title bar. A subclass that returns a
 * title bar id gets this activity as that bar's listener, and onLeftClick does nothing unless
 * overridden.
 */
package com.zensatec.device.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import c.a.a.i;

import com.zensatec.widgets.TitleBar;

/**
 * Sets the layout, binds it, then runs initTitle, setupView and initData in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements TitleBar.OnTitleBarListener {

    private Unbinder unbinder;
    private i statusBar;

    protected abstract int getLayoutId();

    protected int getTitleBarId() {
        return 0;
    }

    protected void initTitle() {
        // An id of 0 means the screen has no title bar, so no listener is set.
        if (getTitleBarId() != 0) {
            ((TitleBar) findViewById(getTitleBarId())).setOnTitleBarListener(this);
        }
    }

    protected void setupView() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, because it looks up views in the inflated layout.
        unbinder = ButterKnife.bind(this);
        initTitle();
        setupView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the bindings made in onCreate before the activity is torn down.
        unbinder.unbind();
        super.onDestroy();
    }

    public i getStatusBar() {
        // Built on the first call and reused for the activity's lifetime.
        if (statusBar == null) {
            statusBar = new i(this);
        }
        return statusBar;
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    public void onLeftClick(View v) {
    }
}
