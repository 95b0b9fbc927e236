/*
 * Lists firmware image files and reports the one the user taps. loadFiles asks File.list for
 * ".img" entries, stores the result in filesList and copies each name into the ArrayAdapter that
 * backs the ListView. The click listener maps the tapped row position back into filesList and
 * hands that name to the Callback. This works only because the two stay index-aligned.
 */
package com.zensatec.device.fragments.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zensatec.device.R;
import com.zensatec.device.global.File;

import java.util.ArrayList;

public class FileInfoAdapter {

    private static final String TAG = "FileInfoAdapter";

    private Context context;
    private View view;
    /**
     * Must stay in the same order as mArrayAdapter's rows, because a click looks up the file by
     * row position here.
     */
    private ArrayList<String> filesList = new ArrayList<>();
    private ListView fileListView;
    private Callback callback;

    private ArrayAdapter<String> mArrayAdapter;

    public FileInfoAdapter(Context context, LayoutInflater inflater, Callback callback) {
        this.context = context;
        this.callback = callback;

        view = inflater.inflate(R.layout.view_device_files, null);

        fileListView = (ListView) view.findViewById(R.id.file_list);
        mArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        fileListView.setAdapter(mArrayAdapter);
        fileListView.setOnItemClickListener(fileListViewItemClicked);
    }

    public View getView() {
        return view;
    }

    public void loadFiles() {
        // Clearing first means a failed or empty lookup leaves the list showing no stale rows.
        mArrayAdapter.clear();
        filesList = File.list(".img");
        // A null or empty result shows a long toast and returns with the list empty.
        if(filesList == null || filesList.isEmpty()) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_firmware_found), Toast.LENGTH_LONG).show();
            return;
        }

        for(int i = 0; i < filesList.size(); i++) {
            String file = filesList.get(i);
            mArrayAdapter.add(file);
        }

        mArrayAdapter.notifyDataSetChanged();
    }

    public interface Callback {
        void selected(String file);
    }

    private AdapterView.OnItemClickListener fileListViewItemClicked = new AdapterView.OnItemClickListener() {
        // argument position gives the index of item which is clicked
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The row position indexes filesList directly, relying on loadFiles having added the
            // names in list order.
            String file = filesList.get(position);
            Log.d(TAG, "Selected file: " + file);

            if(callback != null) {
                callback.selected(file);
            }
        }
    };

}
