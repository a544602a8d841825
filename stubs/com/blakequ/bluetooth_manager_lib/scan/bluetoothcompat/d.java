// Stand-in for the BLE library's scan callback (scan.bluetoothcompat, obfuscated "d"), the counterpart of
// android.bluetooth.le.ScanCallback. Subclasses override what they need.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import java.util.List;

public abstract class d {

    /**
     * A device that passes the filter was seen.
     */
    public void a(int callbackType, ScanResultCompat result) {
    }

    /**
     * Batched results.
     */
    public void a(List<ScanResultCompat> results) {
    }

    /**
     * The scan could not start (ScanCallback.SCAN_FAILED_* code).
     */
    public void a(int errorCode) {
    }
}
