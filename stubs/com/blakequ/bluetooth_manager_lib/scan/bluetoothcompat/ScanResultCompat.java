// Stand-in for the BLE library's scan.bluetoothcompat.ScanResultCompat over android.bluetooth.le.ScanResult:
// a() the device as a BluetoothLeDevice (with RSSI and advertisement), b() the BluetoothDevice.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.blakequ.bluetooth_manager_lib.device.BluetoothLeDevice;

public class ScanResultCompat {

    private final ScanResult result;
    private final BluetoothLeDevice leDevice;

    public ScanResultCompat(ScanResult result) {
        this.result = result;
        this.leDevice = new BluetoothLeDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                System.currentTimeMillis());
    }

    public BluetoothLeDevice a() {
        return leDevice;
    }

    public BluetoothDevice b() {
        return result.getDevice();
    }
}
