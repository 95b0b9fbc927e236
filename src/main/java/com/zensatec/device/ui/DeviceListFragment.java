/*
 * Lists devices from the shared DeviceManager as striped rows, keeps the rows in step with manager
 * events and steers the user to another page. The fragment listens to the manager from onCreate to
 * onDestroy; each event is moved onto the UI thread and ends in refreshList, which adds, rebinds
 * and removes rows and updates the count text. Activating the page refreshes the list and, half a
 * second later, may switch page when the manager holds no device or exactly one. Row clicks keep a
 * single row selected.
 */
package com.zensatec.device.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.widget.DeviceItemView;

import device.ble.core.DeviceHolder;
import lib.common.ble.DeviceEvent;
import lib.common.ble.DeviceListener;
import lib.common.ble.DeviceManager;

public class DeviceListFragment extends NavigationFragment implements DeviceListener {

    private static final int evenRowColor = Color.rgb(240, 240, 240);
    private static final int oddRowColor = Color.rgb(255, 255, 255);

    LinearLayout mListView;
    TextView mDeviceCountText;


    boolean registerPending;

    /**
     * With no devices it opens page 4097 and with exactly one it opens page 4098 for that device;
     * two or more leave the page as it is. The count covers all devices the manager returns,
     * registered or not.
     */
    final void showDeviceHint() {
        if (getDeviceManager().getDevices().size() == 0) {
            showPage(4097);
            toast(getResources().getString(R.string.device_msg_start_to_register));
        } else if (getDeviceManager().getDevices().size() == 1) {
            showPage(4098,
                    getDeviceManager().getDevices().get(0));
            toast(getResources().getString(R.string.device_msg_goto_detail));
        }
    }

    final void refreshList() {
        // Rows follow the registered devices: one row each, bound again on every refresh.
        for (DeviceHolder device : getDeviceManager().getDevices()) {
            DeviceItemView row = findDeviceItem(device.mac);
            // A row is created only for a registered device, but an existing row is rebound
            // whatever its device's state, so the removal pass below sees the current flag.
            if (row == null && device.registered) {
                row = new DeviceItemView(getActivity());
                row.setOnClickListener(clickListener);
                mListView.addView(row);
            }
            if (row != null) {
                row.bindDevice(device);
            }
        }
        // Walks backwards so removing a child does not shift the ones still to visit: with rows A,
        // B, C and B unregistered, i=2 keeps C, i=1 removes B, i=0 keeps A.
        for (int i = mListView.getChildCount() - 1; i >= 0; i--) {
            if (!((DeviceItemView) mListView.getChildAt(i)).getDevice().registered) {
                mListView.removeViewAt(i);
            }
        }
        // Stripes are reassigned after removals, so the remaining rows alternate from index 0:
        // gray at 0, white at 1, gray at 2.
        for (int i=0; i<mListView.getChildCount(); i++) {
            int color = i % 2 == 0 ? evenRowColor : oddRowColor;
            mListView.getChildAt(i).setBackgroundColor(color);
        }
        if (mListView.getChildCount() > 0) {
            String format = getResources().getString(R.string.device_msg_device_count);
            mDeviceCountText.setText(
                    String.format(format, mListView.getChildCount()));
        } else {
            mDeviceCountText.setText(
                    getResources().getString(R.string.device_msg_no_device));
        }
    }

    protected DeviceManager getDeviceManager(){
        return DeviceManager.getInstance(getActivity());
    }

    /**
     * Linear scan of the rows by MAC; rows without a device are skipped, and null means no row
     * matches.
     */
    private DeviceItemView findDeviceItem(String mac) {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            DeviceItemView item = (DeviceItemView) mListView.getChildAt(i);
            if (item.getDevice() != null && item.getDevice().mac.equals(mac)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onEvent(final DeviceEvent event) {
        // Events may arrive off the UI thread; they are dropped while the fragment has no
        // activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceItemView item = findDeviceItem(event.desc);
                    if (item != null) {
                        item.invalidate();
                    }
                    refreshList();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered once per fragment creation and removed in onDestroy. A
        // failure is shown as a toast.
        try {
            getDeviceManager().addListener(this);
        } catch (Exception e) {
            toast("DLF.onCreate: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        getDeviceManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_devie_list;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            refreshList();
            // A no-argument Handler posts to the looper of the thread that calls setActive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page may have left its activity in the meantime.
                    if (isAdded()) {
                        showDeviceHint();
                    }
                }
            }, 500);
        }
    }

    /**
     * Keeps exactly one row selected: the clicked row is selected and every other child is
     * deselected.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof DeviceItemView){
                DeviceItemView theView = (DeviceItemView) v;
                theView.setSelected(true);
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View view = mListView.getChildAt(i);
                    if (view != theView) {
                        view.setSelected(false);
                    }
                }
            }
        }
    };

    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.register_button) {
                if (canRegister()) {
                    showPage(4097);
                }
            } else if (id == R.id.user_name_button) {
                showPage(8192);
            }
        } catch (Exception e) {
            toast("DLF.onClick: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
