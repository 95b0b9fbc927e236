/*
 * Hosts seven fragment pages in one ViewPager and keeps each page told whether it is the visible
 * one. initData builds the adapter in the order that fixes the page indexes, and wires each
 * fragment to a shared PageListener so a page can ask for another by index. selectPage, onResume
 * and onPause call notifyActive on every fragment, and onResume also starts or stops the shared
 * DeviceManager depending on whether Bluetooth is usable. Font scaling is pinned to the default
 * through getResources.
 */
package com.zensatec.device.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zensatec.device.R;
import com.zensatec.device.common.ActivatableFragment;
import com.zensatec.device.common.BaseActivity;
import com.zensatec.device.common.BaseFragment;
import com.zensatec.device.common.PageListener;
import com.zensatec.device.gobs.GobFragment;
import com.zensatec.device.ket.KetFragment;
import com.zensatec.device.poses.PoseFragment;

import lib.common.ble.BlePermissions;
import lib.common.ble.DeviceManager;
import lib.common.ble.util.ExitHelper;
import lib.common.ui.PageAdapter;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewPager mViewPager;

    PageAdapter<BaseFragment> pagerAdapter;
    /**
     * Lets any fragment request a page switch; the request goes through selectPage so the active
     * flags are updated too.
     */
    private PageListener pageListener =
            new PageListener() {
                @Override
                public void onSelectPage(int pageIndex) {
                    selectPage(pageIndex);
                }
            };

    /**
     * True only when an adapter exists, it is enabled and BlePermissions reports a grant; each
     * failure shows a toast, a missing grant also starts a permission request, and any exception
     * yields false.
     */
    final boolean checkBluetooth() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String hint = null;
            if (adapter == null) {
                hint = getResources().getString(R.string.gob_msg_no_ble_device);
            } else if (!adapter.isEnabled()) {
                hint = getResources().getString(R.string.gob_msg_ble_is_not_enabled);
            } else if (!BlePermissions.isGranted(this)) {
                toast(getResources().getString(R.string.gob_msg_no_ble_permission));
                BlePermissions.request(this);
                return false;
            }
            if (hint != null) {
                toast(hint);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void addFragment(BaseFragment fragment) {
        fragment.setPageListener(pageListener);
        pagerAdapter.addFragment(fragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected void setupView() {
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Switches pages and then tells each fragment whether it sits at index; with index 3, fragment
     * 3 becomes active and the other six inactive.
     */
    final void selectPage(int index) {
        try {
            mViewPager.setCurrentItem(index);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ActivatableFragment fragment = (ActivatableFragment) pagerAdapter.getItem(i);
                fragment.notifyActive(i == index);
            }
        } catch (Exception e) {
            toast("HA.active: " + e.getMessage());
        }
    }

    @Override
    protected void initData() {

        pagerAdapter = new PageAdapter<>(this);
        // The order sets the page index: 0 device list, 1 about, 2 register, 3 pose, 4 gob, 5 ket,
        // 6 no-BLE.
        addFragment(new DeviceListFragment());
        addFragment(new AboutFragment());
        addFragment(new RegisterFragment());
        addFragment(new PoseFragment());
        addFragment(new GobFragment());
        addFragment(new KetFragment());
        addFragment(new NoBleFragment());
        mViewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all seven pages retained rather than destroyed
        // when off screen.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Only attaches this activity to the new page's title bar; unlike selectPage it does not
        // call notifyActive.
        BaseFragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment.getTitleBar() != null) {
            fragment.getTitleBar().setOnTitleBarListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    // Keeps the font scale at its default regardless of the system setting.
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1 is replaced by applying a freshly defaulted Configuration to
        // the resources.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onBackPressed() {
        try {
            // When exit is not confirmed, back returns to page 0 only if the Bluetooth checks pass
            // and another page is showing.
            if (ExitHelper.isExitConfirmed()) {
                moveTaskToBack(false);
            } else if (checkBluetooth()) {
                if (mViewPager.getCurrentItem() != 0){
                    selectPage(0);
                }
            }
        } catch (Exception e) {
            toast(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // Returns to page 0 through selectPage, so every page hears whether it is active.
        selectPage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Every page is marked inactive while paused; onResume reactivates only the current
            // one.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ActivatableFragment fragment = (ActivatableFragment) pagerAdapter.getItem(i);
                fragment.notifyActive(false);
            }
        } catch (Exception e) {
            toast(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ActivatableFragment fragment = (ActivatableFragment) pagerAdapter.getItem(i);
            fragment.notifyActive(mViewPager.getCurrentItem() == i);
        }
        // Runs after the pages are notified, so they see their state before the manager is started
        // or stopped.
        if (checkBluetooth()){
            DeviceManager.getInstance(this).start();
        } else {
            DeviceManager.getInstance(this).stop();
        }
    }
}
