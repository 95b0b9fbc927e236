/*
 * Shows one pose device on a page: detail rows, five summary figures and an hourly chart.
 * onDataUpdated keeps only PoseDevice values, and updateViews copies the stored device into the
 * views, but only while the connection is Connected. When the page turns inactive, clearViews
 * blanks the detail rows and sets the summary labels to a dash. The view fields are filled by
 * PoseFragment_ViewBinding before these methods touch them.
 */
package com.zensatec.device.poses;

import android.view.View;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.ui.DeviceFragment;
import com.zensatec.device.widget.SettingBar;

import lib.common.device.ConnectionState;

public class PoseFragment extends DeviceFragment {

    SettingBar mModeText;
    SettingBar mVersionText;
    SettingBar mMacText;
    SettingBar mRtText;
    SettingBar mStateText;
    SettingBar mDelayText;
    SettingBar mTimeText;
    SettingBar mStateLabel;
    SettingBar mBatteryLabel;

    TextView effectLabel;
    TextView normalLabel;
    TextView violateLabel;
    TextView sportLabel;
    TextView quietLabel;
    View mListView;
    PoseChatView poseChart;

    /**
     * Last PoseDevice received; it stays null until onDataUpdated sees one, and updateViews skips
     * every device field while it is null.
     */
    private PoseDevice poseData;

    @Override
    protected boolean onDataUpdated(Object data) {
        if (data instanceof PoseDevice) {
            poseData = (PoseDevice) data;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_pose;
    }

    @Override
    protected int getTitleId() {
        return R.id.device_title;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            clearViews();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_unregister) {
            super.unregisterDevice();
        }
    }

    @Override
    protected void updateViews() {
        mStateLabel.setRightText(getStateText(connectionState));
        if (poseData != null && connectionState == ConnectionState.Connected) {
            mModeText.setRightText(poseData.getModel());
            mVersionText.setRightText(String.format("%s %s",
                    poseData.version, poseData.info.locked == 1 ? "(locked)" : ""));
            mStateText.setRightText(poseData.mode);
            mRtText.setRightText(poseData.getRt());
            mDelayText.setRightText(poseData.getDelay());
            mTimeText.setRightText(poseData.getTimes());
            // %d needs an integral battery value; any other type would make String.format throw.
            mBatteryLabel.setRightText(String.format("%d", poseData.battery));
            mMacText.setRightText(device.mac);
            // A fresh summary is built from the records on each update, so no totals carry over
            // between calls.
            PoseSummary status = new PoseSummary();
            status.update(poseData.records);
            effectLabel.setText(status.getEffect());
            violateLabel.setText(status.getViolate());
            normalLabel.setText(status.getNormal());
            sportLabel.setText(status.getSport());
            quietLabel.setText(status.getQuiet());
            // setPoses copies the list under the chart's lock and posts a redraw, so later changes
            // to records are not drawn until the next update.
            poseChart.setPoses(poseData.records);
        }
    }

    /**
     * Neither the state row nor the chart is reset here, so the chart keeps its last bars.
     */
    protected void clearViews() {
        mModeText.setRightText("");
        mVersionText.setRightText("");
        mStateText.setRightText("");
        mRtText.setRightText("");
        mDelayText.setRightText("");
        mTimeText.setRightText("");
        mBatteryLabel.setRightText("");
        mMacText.setRightText("");
        effectLabel.setText("-");
        normalLabel.setText("-");
        violateLabel.setText("-");
        sportLabel.setText("-");
        quietLabel.setText("-");
    }
}
