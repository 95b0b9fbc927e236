/*
 * Writes the layout's vp_home_pager into HomeActivity.mViewPager, failing if it is missing or not
 * a ViewPager; unbind clears the field once, and a repeated call throws IllegalStateException.
 */
package com.zensatec.device.ui;

import android.support.v4.view.ViewPager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensatec.device.R;

public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_home_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
