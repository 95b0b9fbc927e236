/*
 * Binds a list of ScanItem entries to list rows, showing a name, an address, signal text and a
 * SignalBarView for each. getView reuses recycled rows through a holder stored in the row's tag,
 * so child views are looked up only when a row is first inflated. It then rewrites every field
 * from the item at that position.
 */
package com.zensatec.device.global;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatec.device.R;
import com.zensatec.device.widgets.SignalBarView;

import java.util.ArrayList;

public class ScanAdapter extends ArrayAdapter<ScanItem> {

    private Context mContext;
    private int layoutResourceId;
    private ArrayList<ScanItem> data = null;

    /**
     * mContext must be an Activity, since getView casts it to get the layout inflater; a plain
     * Context throws ClassCastException on the first new row.
     */
    public ScanAdapter(Context mContext, int layoutResourceId, ArrayList<ScanItem> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ScanItemView holder;

        // A null convertView means no recycled row, so one is inflated and its holder attached.
        // Otherwise the holder from the earlier inflate is reused.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ScanItemView();
            holder.name = (TextView) row.findViewById(R.id.scanItemName);
            holder.description = (TextView) row.findViewById(R.id.scanItemDescription);
            holder.rssi = (TextView) row.findViewById(R.id.scanItemRssi);
            holder.signalBar = (SignalBarView) row.findViewById(R.id.signalBar);
            holder.statusImage = (ImageView) row.findViewById(R.id.pairedIcon);
            row.setTag(holder);
        } else {
            holder = (ScanItemView) row.getTag();
        }

        ScanItem item = data.get(position);

        // Each condition sets a value in both branches because a recycled row still shows the
        // previous item's state. INVISIBLE keeps the icon's layout space.
        holder.statusImage.setVisibility(item.isRegistered()?View.VISIBLE:View.INVISIBLE);
        holder.statusImage.setImageResource(item.getDevice() == null ? R.drawable.cic_inactive: R.drawable.cic_active);

        holder.name.setText(item.getName());
        holder.description.setText(item.getAddress());
        // A signal of exactly -900 leaves the text empty and passes true as setState's first
        // argument. Any other value, such as -67, is shown as "-67dB".
        holder.rssi.setText(item.getSignal() == -900 ? "" : item.getSignal() + "dB");
        holder.signalBar.setState(item.getSignal() == -900, item.isRegistered());
        holder.signalBar.setRssi(item.getSignal());
        holder.name.setTextColor(item.getDevice() == null ? Color.LTGRAY : Color.BLACK);

        return row;
    }

    private static class ScanItemView {
        TextView name;
        TextView description;
        TextView rssi;
        SignalBarView signalBar;
        ImageView statusImage;
    }
}
