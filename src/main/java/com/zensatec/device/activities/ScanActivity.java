/*
 * Lists nearby Bluetooth LE devices that advertise the SPOTA service and carry a GOB- or KAD-
 * name, merged with the devices already registered in the application's config, and opens a device
 * screen when one is picked. Each scan clears the list, reloads the registered entries, starts
 * whichever scanner fits the OS level and arms a 60-second stop timer. Scan reports are filtered
 * on the UI thread and merged into the same list by address. Permissions must be granted before
 * initAndStartActions sets up the adapter, scanner and timer, and scanDevices does nothing until
 * then. Unregistered devices are registered after a confirm dialog, and with exactly one
 * registered device the first sighting of it opens it automatically, once per application check.
 */
package com.zensatec.device.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatec.device.GobApplication;
import com.zensatec.device.R;
import com.zensatec.device.global.Helper;
import com.zensatec.device.global.Messager;
import com.zensatec.device.global.ScanAdapter;
import com.zensatec.device.global.ScanItem;
import com.zensatec.device.global.Uuid;
import com.zensatec.device.widgets.BounceScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ScanActivity extends SuotaActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "ScanActivity";
    /**
     * Scan length in milliseconds: 60*1000 = 60000, so stopScanTimer ends a scan after one minute
     * unless it is stopped or restarted earlier.
     */
    private final static int SCAN_DURATION = 60*1000;

    /**
     * Advertised names must start with one of these, matched case-sensitively with startsWith:
     * "GOB-01" passes, while "gob-01" and "XGOB-01" do not.
     */
    private static final String[] VALID_DEVICE_PREFIX = {
            "GOB-",
            "KAD-"
    };

    private BluetoothAdapter mBluetoothAdapter;
    private Handler handler;
    private Runnable stopScanTimer;
    private boolean isScanning;
    private TextView scanNoteLabel;
    private BounceScroller scanBouncer;
    private ListView deviceListView;
    private ScanAdapter bluetoothScanAdapter;
    /**
     * Chosen once in initAndStartActions and null until permissions are granted, which is what
     * scanDevices checks before doing anything.
     */
    private ScannerApi scannerApi;
    /**
     * Backing list shared with bluetoothScanAdapter; registered devices are loaded first, so
     * indexes 0..storedDeviceCount-1 hold them and newly scanned devices follow.
     */
    private ArrayList<ScanItem> deviceList;
    /**
     * Number of registered devices loaded at the start of the current scan; updateDevice uses it
     * to decide whether to auto-open the single registered device.
     */
    private int storedDeviceCount;

    private boolean isValidDevice(String advName) {
        // devices without an advertised name can't match any prefix
        if (advName == null) {
            return false;
        }
        for (int i = 0; i < VALID_DEVICE_PREFIX.length; i++) {
            String prefix = VALID_DEVICE_PREFIX[i];
            if (advName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Shared sink for both scanner paths: the legacy API calls it directly and the API-21 callback
     * forwards each result into it.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Parsing and list updates run on the UI thread, since updateDevice changes deviceList
            // and notifies the list adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<UUID> uuids = Uuid.parseFromAdvertisementData(scanRecord);
                    boolean suotaServiceAllowed = false;
                    // A device is kept only if one of its advertised service UUIDs is the SPOTA
                    // service and its name passes the prefix check; the loop exits on the first
                    // match.
                    for(UUID uuid : uuids) {
                       if (uuid.equals(Helper.SPOTA_SERVICE_UUID) && isValidDevice(device.getName())) {
                           suotaServiceAllowed = true;
                           break;
                       }
                    }
                    if (suotaServiceAllowed) {
                        updateDevice(device, rssi);
                    }
                }
            });
        }
    };

    private interface ScannerApi {
        void startScanning();
        void stopScanning();
    }

    /**
     * Scanner for API 21 and later; the scanner, settings and callback are created lazily on the
     * first start and reused for later starts and stops.
     */
    private ScannerApi scannerApi21 = new ScannerApi() {
        BluetoothLeScanner scanner;
        ScanSettings settings;
        ScanCallback callback;

        @Override
        public void startScanning() {
            if (scanner ==null) {
                scanner = mBluetoothAdapter.getBluetoothLeScanner();
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0L)
                        .build();
                // Single and batched results are both forwarded to mLeScanCallback; with a report
                // delay of 0 they arrive one at a time.
                callback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        mLeScanCallback.onLeScan(result.getDevice(),result.getRssi(),result.getScanRecord().getBytes());
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        for (ScanResult sr : results) {
                            mLeScanCallback.onLeScan(sr.getDevice(),sr.getRssi(),sr.getScanRecord().getBytes());
                        }
                    }
                };
            }
            // No platform filters, so every advertisement is reported and mLeScanCallback does the
            // UUID and name filtering.
            List<ScanFilter> filters = null;
            // With the adapter off there is no LE scanner yet; the next start looks again.
            if (scanner != null) {
                scanner.startScan(filters, settings, callback);
            }
        }

        @Override
        public void stopScanning() {
            // The stop call is only issued when a scanner was obtained and the adapter is still
            // enabled.
            if (scanner!=null && mBluetoothAdapter.isEnabled()) {
                scanner.stopScan(callback);
            }
        }
    };

    /**
     * Pre-21 path using the adapter's legacy LE scan; the same callback instance is passed to stop
     * as to start.
     */
    private ScannerApi scannerApi19 = new ScannerApi() {
        @Override
        public void startScanning() {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        @Override
        public void stopScanning() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

    /**
     * Pull-to-refresh: when the scroller reports it was pulled past its limit, a fresh scan
     * starts; offset changes are ignored.
     */
    private BounceScroller.BounceListener scanBouncerListener = new BounceScroller.BounceListener() {
        @Override
        public void onOffset(boolean over, int offset) {

        }
        @Override
        public void onState(boolean over, BounceScroller.State state) {
            if (state == BounceScroller.State.STATE_OVER) {
                scanDevices();
            }
        }
    };

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        Log.d(TAG, "## onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "## ScanActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        scanNoteLabel = (TextView)findViewById(R.id.scan_note_label);
        scanBouncer = (BounceScroller)findViewById(R.id.scanBouncer);
        scanBouncer.setListener(scanBouncerListener);

        deviceList = new ArrayList<>();
        bluetoothScanAdapter = new ScanAdapter(this, R.layout.widget_scan_item_row, deviceList);
        deviceListView = (ListView)findViewById(R.id.device_list);
        deviceListView.setAdapter(bluetoothScanAdapter);
        deviceListView.setOnItemClickListener(this);
        deviceListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, R.string.gob_unregister);
            }
        });

        // Check permission before accessing any Bluetooth feature
        if (Helper.checkFullPermission(this)) {
            initAndStartActions();
        } else {
            // Permissions are requested in PermissionActivity; onActivityResult re-checks them and
            // finishes setup if they were granted.
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivityForResult(intent, 17);
        }
    }

    private void initAndStartActions() {
        setTitle(getResources().getString(R.string.app_devices_title));

        // The adapter, scanner choice, handler and stop timer are created once; later calls, for
        // example after returning from another screen, only start a new scan.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // BluetoothLeScanner exists from API 21, so older systems fall back to the adapter's
            // legacy scan.
            scannerApi = (Build.VERSION.SDK_INT < 21) ? scannerApi19 : scannerApi21;
            handler = new Handler();
            stopScanTimer = new Runnable() {
                @Override
                public void run() {
                    stopDeviceScan();
                }
            };
        }
        scanDevices();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "## unregister a device item.");
        // The only context item is the unregister entry added in onCreate, so any selection
        // unregisters the long-pressed row's address and rescans, which reloads the list without
        // it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ScanItem scanItem = bluetoothScanAdapter.getItem(info.position);
        if (scanItem != null) {
            Log.d(TAG, "## unregister "+scanItem.getAddress());
            GobApplication application = (GobApplication)getApplication();
            application.unregister(scanItem.getAddress());
            scanDevices();
        }
        return super.onContextItemSelected(item);
    }

    private void scanDevices() {
        // Nothing to scan with until the permissions are granted and the setup has run.
        if (scannerApi == null) {
            return;
        }
        // Restarting stops the running scan first, which also cancels its pending stop timer so
        // that timer can't cut the new scan short.
        if (isScanning) {
            stopDeviceScan();
        }
        isScanning = true;
        // The list is rebuilt from the config each time, so devices seen in earlier scans vanish
        // until they advertise again, and registered entries have no device until seen.
        bluetoothScanAdapter.clear();
        deviceList.clear();
        deviceList.addAll(loadDeviceFromConfig());
        storedDeviceCount = deviceList.size();
        bluetoothScanAdapter.notifyDataSetChanged();

        Log.d(TAG, "Start scanning");
        scannerApi.startScanning();
        // After SCAN_DURATION the scan ends through stopDeviceScan, unless it was stopped or
        // restarted first.
        handler.postDelayed(stopScanTimer, SCAN_DURATION);
        // Rebuilds the options menu so the scan item's title switches to its stop text.
        invalidateOptionsMenu();
        scanNoteLabel.setText(R.string.device_scanning);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Runs for any request code, including the return from DeviceActivity (code 1), so coming
        // back from there with permissions granted starts a new scan.
        if (Helper.checkFullPermission(this)) {
            initAndStartActions();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "## ScanActivity.onDestroy");
        // Stopping here cancels the pending timer and ends the scanner callback before the
        // activity goes away.
        stopDeviceScan();
        deviceListView.setOnItemClickListener(null);
        deviceListView.setOnCreateContextMenuListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_scan);
        // The title follows isScanning; scanDevices and stopDeviceScan call invalidateOptionsMenu
        // so this runs again after each change.
        item.setTitle(isScanning ? R.string.menu_stop_scan : R.string.menu_scan);
        item.setVisible(true);
        item = menu.findItem(R.id.menu_info);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                // The scan item toggles: it stops a running scan, otherwise it starts a new one.
                if (isScanning) {
                    stopDeviceScan();
                } else {
                    scanDevices();
                }
                break;
            case R.id.menu_info:
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        connectToDeviceByIndex(position);
    }

    private void connectToDeviceByIndex(int index) {
        // Any running scan is stopped before connecting or showing a dialog.
        stopDeviceScan();
        final ScanItem activeItem = deviceList.get(index);
        // Registered entries loaded from config have no device object until this scan has seen
        // them, so those show a message instead of opening.
        if (activeItem.getDevice() != null) {
            Log.d(TAG, "## verify device "+activeItem.getName());
            if (activeItem.isRegistered()) {
                Log.d(TAG, "## open device "+activeItem.getName());
                startDeviceActivity(activeItem.getDevice());
            } else {
                Log.d(TAG, "## device is not registered yet. ");
                // Unregistered devices are registered only after the user confirms, and the device
                // screen opens right after.
                Messager.processConfirm(this,
                        getResources().getString(R.string.device_register_title),
                        getResources().getString(R.string.device_register_confirm),
                        new Messager.ConfirmCallback() {
                            @Override
                            public void confirm() {
                                GobApplication application = (GobApplication)getApplication();
                                application.register(activeItem.getDevice());
                                startDeviceActivity(activeItem.getDevice());
                            }
                        });
            }
        } else {
            Messager.processShow(this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.gob_msg_not_connected_yet),
                    null);
        }
    }

    private void startDeviceActivity(BluetoothDevice device) {
        Log.d(TAG, "startDeviceActivity for "+device.getName());
        Intent intent = new Intent(this, DeviceActivity.class);
        // BluetoothDevice is Parcelable, so it travels as the "device" extra; request code 1 makes
        // onActivityResult run on return.
        intent.putExtra("device", device);
        startActivityForResult(intent, 1);
    }

    private void updateDevice(BluetoothDevice device,int rssi) {
        ScanItem scanItem = null;
        // Matches by address, so a registered entry from config and a scan report for the same
        // device share one row; repeated reports only refresh signal and device.
        for (ScanItem si : deviceList ) {
            if (si.getAddress().equals(device.getAddress())) {
                scanItem = si;
                break;
            }
        }
        if (scanItem == null) {
            Log.d(TAG, "## Found an new device "+device.getAddress());
            scanItem = new ScanItem(device);
            deviceList.add(scanItem);
        }
        scanItem.setSignal(rssi);
        scanItem.setDevice(device);

        bluetoothScanAdapter.notifyDataSetChanged();
        GobApplication application = (GobApplication)getApplication();

        // The auto-open check runs until the application is marked checked. With exactly one
        // registered device, the first report for it opens it: that entry sits at index 0 and was
        // just given this same device object by setDevice, so the reference comparison succeeds.
        // With zero or several registered devices the flag is set on the first report and nothing
        // opens.
        if (!application.isChecked()) {
            if (storedDeviceCount == 1) {
                ScanItem firstItem = deviceList.get(0);
                if (device==firstItem.getDevice()) {
                    // just found that device and set app status to checked
                    application.setChecked(true);
                    connectToDeviceByIndex(0);
                }
            } else {
                application.setChecked(true);
            }
        }
    }

    private List<ScanItem> loadDeviceFromConfig() {
        Log.d(TAG, "## Load devices from config.");
        List<ScanItem> itemList = new ArrayList<>();
        GobApplication application = (GobApplication)getApplication();
        List<GobApplication.DeviceItem> items = application.getConfig().getItems();
        for (GobApplication.DeviceItem item : items) {
            // Config entries become registered rows with only a name and an address; their device
            // is filled in when a scan sees them.
            ScanItem scanItem = new ScanItem(item.getName(), item.getAddress());
            scanItem.setRegistered(true);
            itemList.add(scanItem);
        }
        return itemList;
    }

    private void stopDeviceScan() {
        // Guarded by isScanning, so repeated calls from the timer, menu, item clicks or onDestroy
        // do nothing, and handler and scannerApi are only touched after setup.
        if (isScanning) {
            Log.d(TAG, "Stop scanning");
            isScanning = false;
            handler.removeCallbacks(stopScanTimer);
            scannerApi.stopScanning();
            invalidateOptionsMenu();
            scanNoteLabel.setText(R.string.device_process_scan);
        }
    }
}
