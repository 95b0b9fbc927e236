/*
 * Inflates the progress screen and exposes its text views, bar and log scroll as public fields
 * that the caller updates directly. The bar starts at 0 out of 100. The close button is wired here
 * and reports taps to the Callback. enableClose only makes the button visible; its starting
 * visibility comes from the layout.
 */
package com.zensatec.device.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensatec.device.R;

public class ProgressAdapter implements View.OnClickListener {

    public TextView progressText;
    public TextView progressChunk;
    public ProgressBar progressBar;
    public TextView progressBarText;
    public ScrollView scroll;
    public TextView logWindow;

    private Button closeButton;

    private Context context;
    private View view;

    private Callback callback;

    public ProgressAdapter(Context context, LayoutInflater inflater, Callback callback) {
        this.context = context;
        this.callback = callback;

        view = inflater.inflate(R.layout.fragment_progress, null);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        progressChunk = (TextView) view.findViewById(R.id.progress_chunk);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBarText = (TextView) view.findViewById(R.id.progress_bar_text);
        scroll = (ScrollView) view.findViewById(R.id.logScroll);

        logWindow = (TextView) view.findViewById(R.id.logWindow);
        // The EDITABLE buffer type makes the view hold an Editable, so log text can be appended in
        // place later.
        logWindow.setText(null, TextView.BufferType.EDITABLE);

        progressBar.setProgress(0);
        // Progress values are treated as percentages from 0 to 100.
        progressBar.setMax(100);

        closeButton = (Button) view.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.buttonClose) {
            if(callback != null) {
                callback.onClose();
            }
        }
    }

    /**
     * Only changes visibility. A later tap is reported through onClick, and only when a callback
     * was supplied.
     */
    public void enableClose() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public interface Callback {
        void onClose();
    }
}
