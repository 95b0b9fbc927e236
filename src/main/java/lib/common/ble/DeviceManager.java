/*
 * Keeps one shared list of device holders and tells its listeners about changes by mac. The
 * constructor fills the list from the application's config, and scan results add holders for names
 * that typeOf accepts. register and unregister move a device into or out of the config and the
 * type preferences. start sets started and gives each registered holder a GobController, and
 * register does the same for a new device while started. stop clears started, stops any scan and
 * disconnects every holder, while a main-thread Handler ends each scan.
 */
package lib.common.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zensatec.device.GobApplication;
import com.zensatec.device.gobs.GobController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.ble.core.DeviceHolder;
import lib.common.data.DataModule;

/**
 * The pager's devices: the registered ones, kept in GobApplication's config (verified is their
 * authorised flag), and those a scan found. While started it keeps a GATT link (a GobController)
 * to every registered device.
 */
public class DeviceManager {

    static final long SCAN_PERIOD_MS = 5000;
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_TYPE = "type.";

    private static DeviceManager instance;

    private final GobApplication app;
    private final Handler handler;
    /**
     * These are copy-on-write lists. Loops in start, stop, getDevice and notifyChanged walk a
     * snapshot, so a listener or scan callback that adds or removes entries does not disturb them.
     */
    private final List<DeviceHolder> devices = new CopyOnWriteArrayList<>();
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private DeviceHolder currentDevice;
    private boolean started;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice());
        }
    };

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    DeviceManager(GobApplication app) {
        this.app = app;
        handler = new Handler(app.getMainLooper());
        for (GobApplication.DeviceItem item : app.getConfig().getItems()) {
            // A stored type wins over one derived from the name, so a device keeps the type it had
            // at registration. With no stored entry typeOf decides, and it may yield null.
            String type = settings().getString(KEY_TYPE + item.getAddress(), DeviceHolder.typeOf(item.getName()));
            DeviceHolder holder = new DeviceHolder(item.getAddress(), item.getName(), type);
            holder.registered = true;
            holder.verified = item.isAuthorized();
            devices.add(holder);
        }
    }

    /** One manager per application. */
    public static synchronized DeviceManager getInstance(Context context) {
        // When the application object differs from the one held, a new manager is built from the
        // new application's config.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new DeviceManager((GobApplication) context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences settings() {
        // This is a preferences file of its own, apart from DataModule's settings where the debug
        // flag is kept.
        return app.getSharedPreferences("lib.common.ble", 0);
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public List<DeviceHolder> getDevices() {
        return devices;
    }

    public DeviceHolder getDevice(String mac) {
        for (DeviceHolder device : devices) {
            if (device.mac.equals(mac)) {
                return device;
            }
        }
        return null;
    }

    public boolean contains(String mac) {
        return getDevice(mac) != null;
    }

    public void addListener(DeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(String mac) {
        DeviceEvent event = new DeviceEvent(mac);
        for (DeviceListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public DeviceHolder getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(DeviceHolder device) {
        currentDevice = device;
    }

    /** Starts a scan of SCAN_PERIOD_MS; found devices join the list unregistered. */
    public void startScan() {
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        // The scanning flag keeps a second call from starting another scan or queuing another
        // timeout.
        if (scanner != null && !scanning) {
            scanning = true;
            scanner.startScan(scanCallback);
            handler.postDelayed(scanTimeout, SCAN_PERIOD_MS);
        }
    }

    public void stopScan() {
        // Removing the pending timeout first means a manual stop leaves no later stopScan call
        // queued.
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    void found(BluetoothDevice device) {
        // Advertisers whose names typeOf rejects, including a null name, are ignored.
        String type = DeviceHolder.typeOf(device.getName());
        if (type == null) {
            return;
        }
        DeviceHolder holder = getDevice(device.getAddress());
        if (holder == null) {
            holder = new DeviceHolder(device.getAddress(), device.getName(), type);
            devices.add(holder);
        }
        // A known holder, registered or not, gets the latest BluetoothDevice. Listeners hear about
        // every accepted result, not only about new devices.
        holder.device = device;
        notifyChanged(holder.mac);
    }

    /** Registers a found device: it joins the config and, while started, gets its link. */
    public void register(String mac) {
        DeviceHolder holder = getDevice(mac);
        app.register(holder.device);
        // Stores the type so that the constructor restores it when the manager is next built.
        settings().edit().putString(KEY_TYPE + mac, holder.type).apply();
        holder.registered = true;
        if (started) {
            connect(holder);
        }
        notifyChanged(mac);
    }

    public void unregister(String mac) {
        DeviceHolder holder = getDevice(mac);
        // disconnect runs first, while the holder is still listed. It notifies only when a link
        // existed, so listeners may hear this mac twice.
        disconnect(holder);
        holder.registered = false;
        devices.remove(holder);
        app.unregister(mac);
        settings().edit().remove(KEY_TYPE + mac).apply();
        if (holder == currentDevice) {
            currentDevice = null;
        }
        notifyChanged(mac);
    }

    public void changeName(DeviceHolder holder, String name) {
        holder.displayName = name;
        // With a live controller the name goes over the link; otherwise the application changes it
        // through a remote device built from the mac.
        if (holder.getController() != null) {
            holder.getController().updateDeviceName(name);
        } else {
            app.changeName(getAdapter().getRemoteDevice(holder.mac), name);
        }
        notifyChanged(holder.mac);
    }

    /** The device reported it is unlocked: it is authorised from now on. */
    public void addVerifiedDevice(String mac) {
        // Only devices present in the config can be marked; an unknown mac changes nothing and
        // saves nothing.
        GobApplication.DeviceItem item = app.getConfig().getItem(mac);
        if (item != null) {
            item.setAuthorized(true);
            save();
        }
    }

    public void save() {
        app.getConfig().save();
    }

    public boolean isDebugMode() {
        // Depends on DataModule.init having run, since getSettings uses the stored Application.
        return DataModule.getSettings().getBoolean(KEY_DEBUG, false);
    }

    public void setDebugMode(boolean debug) {
        DataModule.getSettings().edit().putBoolean(KEY_DEBUG, debug).apply();
    }

    /** Links every registered device. */
    public void start() {
        started = true;
        for (DeviceHolder holder : devices) {
            if (holder.registered) {
                connect(holder);
            }
        }
    }

    /** Drops every link and any scan. */
    public void stop() {
        started = false;
        // stopScan asks the adapter for its scanner, so it is called only when an adapter exists.
        if (getAdapter() != null) {
            stopScan();
        }
        for (DeviceHolder holder : devices) {
            disconnect(holder);
        }
    }

    private void connect(DeviceHolder holder) {
        // A holder that already has a controller keeps it, and one with no type gets none. The
        // scanned BluetoothDevice is preferred; a registered device not yet seen gets one built
        // from its mac.
        if (holder.getController() == null && holder.type != null) {
            GobController controller = new GobController(app, holder);
            controller.connect(holder.device != null ? holder.device : getAdapter().getRemoteDevice(holder.mac));
            holder.setController(controller);
        }
    }

    private void disconnect(DeviceHolder holder) {
        if (holder.getController() != null) {
            holder.getController().disconnect();
            holder.setController(null);
            notifyChanged(holder.mac);
        }
    }
}
