/*
 * Holds the memory type, image bank and bus pin settings for a SUOTA transfer. The getMemParams
 * methods pack these fields into single 32-bit words.
 */
package com.zensatec.device.bluetooth;

public class SuotaConfig {
    /**
     * All fields are package-private and start at zero, so an unset pin contributes zero bits to
     * the packed words.
     */
    int I2CDeviceAddress = 0x0;
	int SCL_GPIO=0x0;
    int SDA_GPIO=0x0;
    int CS_GPIO=0x0;
    int SCK_GPIO=0x0;
    int MOSI_GPIO=0x0;
    int MISO_GPIO=0x0;
    int patchBaseAddress = 0x0;

    int memoryType = 0x0;

    public int getMemoryType() {
        return this.memoryType;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    int imageBank=0x0; 

    public int getImageBank() {
        return this.imageBank;
    }

    public void setImageBank(int currentImageBank) {
        this.imageBank = currentImageBank;
    }

    public void setPatchBaseAddress(int patchBaseAddress) {
        this.patchBaseAddress = patchBaseAddress;
    }

    public void setMISO_GPIO(int mISO_GPIO) {
        this.MISO_GPIO = mISO_GPIO;
    }

    public void setMOSI_GPIO(int mOSI_GPIO) {
        this.MOSI_GPIO = mOSI_GPIO;
    }

    public void setCS_GPIO(int cS_GPIO) {
        this.CS_GPIO = cS_GPIO;
    }

    public void setSCK_GPIO(int sCK_GPIO) {
        this.SCK_GPIO = sCK_GPIO;
    }

    public void setSCL_GPIO(int sCL_GPIO) {
        this.SCL_GPIO = sCL_GPIO;
    }

    public void setSDA_GPIO(int sDA_GPIO) {
        this.SDA_GPIO = sDA_GPIO;
    }

    public void setI2CDeviceAddress(int i2CDeviceAddress) {
        this.I2CDeviceAddress = i2CDeviceAddress;
    }

    /**
     * Packs MISO into bits 24 to 31, MOSI into 16 to 23, CS into 8 to 15 and SCK into 0 to 7. Each
     * value must fit in 8 bits, or it ORs into its neighbour. For example, MISO=5, MOSI=6, CS=3,
     * SCK=0 gives 0x05060300.
     */
    public int getMemParamsSPI() {
        int val = 0;

        val |= MISO_GPIO << 24;
        val |= MOSI_GPIO << 16;
        val |= CS_GPIO << 8;
        val |= SCK_GPIO;

        return val;
    }
    
    /**
     * Packs the device address into bits 16 and up, SCL into 8 to 15 and SDA into 0 to 7. For
     * example, 0x50, 2, 3 gives 0x00500203.
     */
    public int getMemParamsI2C() {
        int val = 0;

        val |= I2CDeviceAddress << 16;
        val |= SCL_GPIO << 8;
        val |= SDA_GPIO;
        
        return val;
    }    
}
