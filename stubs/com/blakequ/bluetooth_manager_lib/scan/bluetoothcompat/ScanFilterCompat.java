// Stand-in for the BLE library's scan.bluetoothcompat.ScanFilterCompat over android.bluetooth.le.ScanFilter.
// Builder "a": a(String) the advertised device name, a() build.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.le.ScanFilter;

public class ScanFilterCompat {

    private final ScanFilter filter;

    private ScanFilterCompat(ScanFilter filter) {
        this.filter = filter;
    }

    /**
     * The platform filter (used by the scan manager).
     */
    public ScanFilter toScanFilter() {
        return filter;
    }

    public static class a {
        private final ScanFilter.Builder builder = new ScanFilter.Builder();

        /**
         * Only devices advertising this name.
         */
        public a a(String deviceName) {
            builder.setDeviceName(deviceName);
            return this;
        }

        public ScanFilterCompat a() {
            return new ScanFilterCompat(builder.build());
        }
    }
}
