/*
 * Keeps the app's settings as one JSON string under a single SharedPreferences key and exposes
 * them through a lazily built AppConfig. AppConfig parses that string once, when it is built.
 * After that, the DeviceItem list and the scalar settings change only in memory, and a change
 * becomes durable only when save() rewrites the whole string. register, unregister and changeName
 * each look a device up by its address and save only when they change something. The checked flag
 * and suotaManager live in memory for as long as the process runs, and DeviceActivity fills
 * suotaManager when it opens.
 */
package com.zensatec.device;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.zensatec.device.bluetooth.GobManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app's config (the registered devices with their names and
 * authorisation, the admin flag and the calibration), kept in SharedPreferences, and the GATT
 * client of the device screen.
 */
public class GobApplication extends Application {

    private static final String PREFS = "gob_config";
    private static final String KEY_CONFIG = "config";

    /** The GATT client of the open device screen. */
    public GobManager suotaManager;

    /**
     * Null until getConfig() first runs; afterwards it is the one instance whose in-memory state
     * every caller shares.
     */
    private AppConfig config;
    /**
     * Not saved: it starts false in each new process.
     */
    private boolean checked;

    public AppConfig getConfig() {
        if (config == null) {
            config = new AppConfig(getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        }
        return config;
    }

    /** Adds the device to the registered ones (once) and saves. */
    public void register(BluetoothDevice device) {
        AppConfig config = getConfig();
        // Registrations are de-duplicated by address, so a second register of the same device adds
        // nothing and writes nothing. A new entry starts unauthorized and carries the device's own
        // name.
        if (config.getItem(device.getAddress()) == null) {
            config.items.add(new DeviceItem(device.getName(), device.getAddress(), false));
            config.save();
        }
    }

    public void unregister(String address) {
        AppConfig config = getConfig();
        DeviceItem item = config.getItem(address);
        if (item != null) {
            config.items.remove(item);
            config.save();
        }
    }

    public void changeName(BluetoothDevice device, String name) {
        // Unregistered devices are ignored; the name is set directly on the shared item, and then
        // the whole config is saved.
        DeviceItem item = getConfig().getItem(device.getAddress());
        if (item != null) {
            item.name = name;
            getConfig().save();
        }
    }

    /** Whether the scan list has already decided on opening the single stored device. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class DeviceItem {
        private String name;
        private String address;
        private boolean authorized;

        public DeviceItem(String name, String address, boolean authorized) {
            this.name = name;
            this.address = address;
            this.authorized = authorized;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public boolean isAuthorized() {
            return authorized;
        }

        public void setAuthorized(boolean authorized) {
            this.authorized = authorized;
        }
    }

    public static class AppConfig {
        private final SharedPreferences prefs;
        /**
         * Keeps registration order. getItems hands out this list itself, so changes made through
         * it stay unsaved until save() runs.
         */
        private final List<DeviceItem> items = new ArrayList<>();
        private boolean admin;
        private int calibrateValue;
        private long calibrateTime;

        AppConfig(SharedPreferences prefs) {
            this.prefs = prefs;
            try {
                // A missing key parses as an empty object, so a first start yields no items, admin
                // false and zero calibration.
                JSONObject json = new JSONObject(prefs.getString(KEY_CONFIG, "{}"));
                admin = json.optBoolean("admin");
                calibrateValue = json.optInt("calibrateValue");
                calibrateTime = json.optLong("calibrateTime");
                JSONArray array = json.optJSONArray("items");
                // A missing or non-array items value leaves the list empty. Each entry needs an
                // address, because getString throws when it is missing, while a missing name is
                // read as null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    items.add(new DeviceItem(o.optString("name", null), o.getString("address"),
                            o.optBoolean("authorized")));
                }
            } catch (JSONException e) {
                // A malformed string drops every item read so far, while admin and the calibration
                // keep whatever values were parsed before the failure.
                items.clear();
            }
        }

        public List<DeviceItem> getItems() {
            return items;
        }

        public DeviceItem getItem(String address) {
            for (DeviceItem item : items) {
                // Exact string match on the address; the first match wins, and null means the
                // device is not registered.
                if (item.address.equals(address)) {
                    return item;
                }
            }
            return null;
        }

        public boolean isAdmin() {
            return admin;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public void setCalibrateValue(int calibrateValue) {
            this.calibrateValue = calibrateValue;
        }

        public void setCalibrateTime(long calibrateTime) {
            this.calibrateTime = calibrateTime;
        }

        public void save() {
            try {
                JSONArray array = new JSONArray();
                for (DeviceItem item : items) {
                    // A null name is left out of the object by put, which is why loading reads
                    // name with a null default.
                    array.put(new JSONObject().put("name", item.name).put("address", item.address)
                            .put("authorized", item.authorized));
                }
                JSONObject json = new JSONObject().put("items", array).put("admin", admin)
                        .put("calibrateValue", calibrateValue).put("calibrateTime", calibrateTime);
                // apply() updates the in-memory preferences at once and writes the file in the
                // background.
                prefs.edit().putString(KEY_CONFIG, json.toString()).apply();
            } catch (JSONException e) {
                // JSONException is checked; rethrowing it unchecked frees callers of save() from
                // handlers.
                throw new IllegalStateException(e);
            }
        }
    }
}
