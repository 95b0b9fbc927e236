/*
 * Builds the SUOTA settings view and, on its Start button, copies the chosen memory type, image
 * bank, patch base address and all GPIO and I2C numbers into the SuotaConfig that the GobManager
 * holds, then calls the Callback. The memory-type spinner's listener only swaps which of the two
 * field groups is visible; the config is written only on Start. A field that fails to parse shows
 * a toast and stops before the callback.
 */
package com.zensatec.device.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zensatec.device.R;
import com.zensatec.device.bluetooth.GobManager;
import com.zensatec.device.bluetooth.SuotaConfig;
import com.zensatec.device.bluetooth.SuotaManager;

/**
 * The SUOTA settings view: memory type (SPI or I2C) with its GPIOs, image bank and patch base
 * address, kept in the manager's SuotaConfig; Start calls back.
 */
public class SettingsAdapter implements View.OnClickListener {

    private final Context context;
    private final View view;
    private final GobManager manager;
    private final Callback callback;
    private final Spinner memoryType;
    private final Spinner imageBank;
    private final View spiGroup;
    private final View i2cGroup;

    public SettingsAdapter(Context context, LayoutInflater inflater, GobManager manager, Callback callback) {
        this.context = context;
        this.manager = manager;
        this.callback = callback;
        view = inflater.inflate(R.layout.view_device_settings, null);
        memoryType = (Spinner) view.findViewById(R.id.suota_memory_type);
        imageBank = (Spinner) view.findViewById(R.id.suota_image_bank);
        spiGroup = view.findViewById(R.id.suota_spi);
        i2cGroup = view.findViewById(R.id.suota_i2c);
        memoryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is SPI, so its pins show and the I2C group hides; any other position
                // does the reverse.
                spiGroup.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                i2cGroup.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.suota_start).setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    private int value(int id) {
        // Integer.decode takes decimal, 0x or # hex and leading-zero octal, so "0x78000" gives
        // 491520 and "010" gives 8; an empty field throws NumberFormatException.
        return Integer.decode(((EditText) view.findViewById(id)).getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        SuotaConfig config = manager.getSuotaConfig();
        try {
            config.setMemoryType(memoryType.getSelectedItemPosition() == 0
                    ? SuotaManager.MEMORY_TYPE_SPI : SuotaManager.MEMORY_TYPE_I2C);
            // The spinner position is used as the bank number itself.
            config.setImageBank(imageBank.getSelectedItemPosition());
            // Every field is parsed whatever the memory type, so a hidden group's fields must
            // still hold numbers; setters that ran before a failing field have already changed the
            // manager's config when the toast shows.
            config.setPatchBaseAddress(value(R.id.suota_patch_base));
            config.setMISO_GPIO(value(R.id.suota_miso));
            config.setMOSI_GPIO(value(R.id.suota_mosi));
            config.setCS_GPIO(value(R.id.suota_cs));
            config.setSCK_GPIO(value(R.id.suota_sck));
            config.setI2CDeviceAddress(value(R.id.suota_i2c_address));
            config.setSCL_GPIO(value(R.id.suota_scl));
            config.setSDA_GPIO(value(R.id.suota_sda));
        } catch (NumberFormatException e) {
            Toast.makeText(context, R.string.suota_msg_bad_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
    }

    public interface Callback {
        void onStart();
    }
}
