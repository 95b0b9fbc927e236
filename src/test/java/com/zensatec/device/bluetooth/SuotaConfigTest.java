/*
 * Checks how SuotaConfig packs pin and address settings into one int for the SPI and I2C memory
 * parameters, one byte per field.
 */
package com.zensatec.device.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SuotaConfigTest {

    @Test
    public void spiParametersPackOneBytePerPinWithMisoHighest() {
        SuotaConfig config = new SuotaConfig();
        config.setMISO_GPIO(5);
        config.setMOSI_GPIO(6);
        config.setCS_GPIO(3);
        config.setSCK_GPIO(0);

        // MISO 5, MOSI 6, CS 3 and SCK 0 give the bytes 05 06 03 00 from high to low.
        assertEquals(0x05060300, config.getMemParamsSPI());
    }

    @Test
    public void i2cParametersPlaceAddressSclAndSda() {
        SuotaConfig config = new SuotaConfig();
        config.setI2CDeviceAddress(0x50);
        config.setSCL_GPIO(2);
        config.setSDA_GPIO(3);

        // Address 0x50 lands in bits 16 to 23, SCL 2 in bits 8 to 15 and SDA 3 in the low byte.
        assertEquals(0x00500203, config.getMemParamsI2C());
    }
}
