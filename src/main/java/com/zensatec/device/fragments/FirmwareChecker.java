/*
 * Fetches a JSON release list over the network and queues downloads of app and firmware files
 * through the system DownloadManager. start registers a completion receiver and runs the fetch on
 * a new thread. That thread parses the list into an UpdateSet and posts typed messages to a
 * Handler, which logs text and, on the done message, runs processDownloads. Queued download ids
 * live in a synchronized list; each completion broadcast removes its id, and when the list empties
 * processDownloads runs again. stop unregisters the receiver that start registered.
 */
package com.zensatec.device.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zensatec.device.GobApplication;
import com.zensatec.device.global.File;
import com.zensatec.device.global.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareChecker {
    /**
     * Receives every log line once registered through on("log", ...); without it, lines go to
     * logcat.
     */
    public interface LogHandler {
        void onMessage(String text);
    }

    private static final String TAG = "FirmwareChecker";
    private static final String RELEASE_DIR = "https://www.firmware-host.example/files/";
    private static final String RELEASE_URL = RELEASE_DIR + "releases.json";

    /**
     * One release entry. fromJSON requires all four string fields and throws JSONException if any
     * is missing.
     */
    class UpdateItem {
        public String type;
        public String ver;
        public String file;
        public String time;

        public void fromJSON(JSONObject obj) throws JSONException {
            type = obj.getString("type");
            ver = obj.getString("ver");
            file = obj.getString("file");
            time = obj.getString("time");
        }

        public  String toText() {
            String msg = "type: " + type + ", ver: " + ver + ", file: " + file;
            return msg;
        }
    }

    /**
     * getItem returns the first entry whose type matches exactly, or null, so later entries with
     * the same type are never returned.
     */
    class UpdateSet {
        List<UpdateItem> items;

        public UpdateSet() {
            items = new ArrayList<UpdateItem>();
        }

        public UpdateItem getItem(String type) {
            for (UpdateItem item : items) {
                if (type.equals(item.type))
                    return item;
            }
            return null;
        }

        public void clear() {
            items.clear();
        }

        /**
         * Appends entries from the releases array without clearing first; checkProcess starts from
         * a new set for that reason.
         */
        public void fromJSON(JSONObject obj) throws JSONException {
            JSONArray arr = obj.getJSONArray("releases");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                UpdateItem item = new UpdateItem();
                item.fromJSON(o);
                items.add(item);
            }
        }
    }

    private Activity owner;
    /**
     * Holds download ids as boxed Long values and is touched by the fetch thread, the receiver and
     * the handler.
     */
    private List downloads = Collections.synchronizedList(new ArrayList());
    private UpdateSet set = new UpdateSet();
    private LogHandler logHandler;

    public FirmwareChecker(Activity owner) {
        this.owner = owner;
    }

    private Activity getActivity() {
        return owner;
    }

    /** Interface for detecting the file downloaded. */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids not in downloads are ignored. The remove call casts to Long so that the object
            // overload removes the id instead of treating it as a list index.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != -1) {
                if (downloads.contains(id)) {
                    postMessage(MessageTypeText, "## downloaded a request file. " + id);
                    downloads.remove((Long)id);

                    if (downloads.size() == 0)
                        processDownloads();
                }
            }
        }
    };

    /**
     * Runs on the background thread. It resets the set and the pending ids, fetches the list, and
     * on any exception sets set to null so the done message skips processDownloads. The done
     * message is posted in every case, including when the fetch returns null content.
     */
    private Runnable checkProcess = new Runnable() {
        @Override
        public void run() {
            set = new UpdateSet();
            downloads.clear();

            try {
                String content = Utils.download(RELEASE_URL);
                if (content != null) {
                    JSONObject obj = new JSONObject(content);
                    set.fromJSON(obj);
                    messageHandler.sendMessage(new Message());
                }
            } catch(Exception e) {
                e.printStackTrace();
                set = null;
                postMessage(MessageTypeText, e.toString());
            }

            postMessage(MessageTypeDone, "");
        }
    };

    /**
     * Each call registers the receiver again and starts a new fetch thread, so start and stop are
     * meant to be paired.
     */
    public void start() {
        // register the intent of downloading.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(downloadReceiver, filter);

        logMessage("## check firmwares via internet...");
        new Thread(checkProcess).start();
    }

    public void stop() {
        getActivity().unregisterReceiver(downloadReceiver);
    }

    public void on(String name, LogHandler callback) {
        if ("log".equals(name))
            logHandler = callback;
    }

    private void logMessage(String msg) {
        if (logHandler != null)
            logHandler.onMessage(msg);
        else
            Log.d(TAG, msg);
    }

    /**
     * Runs on the handler's thread. The apk entry is fetched whenever its ver differs from the
     * installed version string, not only when it is newer. The gob20 entry is fetched whenever
     * File.exist does not report its file. If nothing was queued, the all-updated line is logged.
     */
    private void processDownloads() {
        GobApplication app = (GobApplication)getActivity().getApplication();

        // check the release of app.
        UpdateItem item = set.getItem("apk");
        if (item != null && !app.getVersion().equals(item.ver)) {
            if (!File.exist(item.file)) {
                logMessage("## try to download newest app. ver=" + item.ver);
                download(item);
            }
        }

        // check the update of gob.
        item = set.getItem("gob20");
        if (item != null) {
            if (!File.exist(item.file)) {
                logMessage("## try to download newest firmware. ver=" + item.ver);
                download(item);
            }
        }

        if (downloads.size() == 0) {
            postMessage(MessageTypeText, "## all data is updated.");
        }
    }

    private static final String MessageTypeDone = "message.done";
    private static final String MessageTypeText = "message.text";
    private static final String MessageFieldType = "type";
    private static final String MessageFieldValue = "value";

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * checker, and handling runs there rather than on the fetch thread. Messages without a type
     * field, like the bare one sent after parsing, match neither branch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Bundle data = msg.getData();
                if (data != null) {
                    String type = data.getString(MessageFieldType);
                    String value = data.getString(MessageFieldValue);
                    if (MessageTypeDone.equals(type)) {
                        if (downloads.size() == 0)
                            logMessage("## done");
                        if (set != null)
                            processDownloads();
                    }
                    else if (MessageTypeText.equals(type))
                        logMessage(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Type and value travel in the message's data bundle, under the fixed keys that handleMessage
     * reads back.
     */
    private void postMessage(String type, String value) {
        Bundle map = new Bundle();
        map.putString(MessageFieldType, type);
        map.putString(MessageFieldValue, value);
        Message msg = new Message();
        msg.setData(map);
        messageHandler.sendMessage(msg);
    }

    private void download(UpdateItem item) {
        // Only the file name is kept, so the download stays inside the GobKit folder.
        String name = new java.io.File(item.file).getName();
        postMessage(MessageTypeText, "##download " + item.file + " to /GobKit/" + name);
        String url = RELEASE_DIR + item.file;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The URL keeps the full relative path, while the saved file goes to the public GobKit
        // directory under its last path segment; for example, fw/gob20.img is saved as
        // GobKit/gob20.img.
        request.setDestinationInExternalPublicDir("GobKit", name);

        DownloadManager manager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that the completion broadcast later carries, which is what
        // downloadReceiver matches against.
        long queueIndex = manager.enqueue(request);
        downloads.add(queueIndex);
    }
}
