// Stand-in for the BLE library's device.BluetoothLeDevice: a device seen in a scan with its signal
// strength and advertisement. a() the advertisement records, b() address, e() the BluetoothDevice, f() RSSI.
package com.blakequ.bluetooth_manager_lib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final AdRecordStore adRecords;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.adRecords = new AdRecordStore(scanRecord);
    }

    /**
     * The records of the advertisement.
     */
    public AdRecordStore a() {
        return adRecords;
    }

    /**
     * The device address.
     */
    public String b() {
        return device.getAddress();
    }

    public BluetoothDevice e() {
        return device;
    }

    /**
     * The signal strength (RSSI, dBm) of the scan.
     */
    public int f() {
        return rssi;
    }
}
