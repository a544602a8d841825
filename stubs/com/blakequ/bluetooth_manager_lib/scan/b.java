// Stand-in for the BLE library's scan manager (scan, obfuscated "b"), over android.bluetooth.le.BluetoothLeScanner:
// a timed scan (SCAN_PERIOD) with the set filter; results go to the scan callback, the end of the scan to
// the scan-over listener.
package com.blakequ.bluetooth_manager_lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {

    /** How long one scan runs, in ms. */
    private static final long SCAN_PERIOD = 10 * 1000;

    private static b instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanFilterCompat filter;
    private d scanOverListener;
    private com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.d scanCallback;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private b(Context context) {
        this.context = context;
    }

    /**
     * The scan manager, one per application.
     */
    public static synchronized b a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new b(app);
        }
        return instance;
    }

    /**
     * The scan filter (replaces the one set before).
     */
    public void a(ScanFilterCompat scanFilter) {
        this.filter = scanFilter;
    }

    /**
     * The listener told when a scan has run its time.
     */
    public void a(d listener) {
        this.scanOverListener = listener;
    }

    /**
     * The callback that gets the results.
     */
    public void a(com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.d callback) {
        this.scanCallback = callback;
    }

    /**
     * True while scanning.
     */
    public boolean a() {
        return scanning;
    }

    /**
     * True when the scan has stopped (or never started).
     */
    public boolean b() {
        return !scanning;
    }

    /**
     * Stops the scan (the scan-over listener is not told).
     */
    public void c() {
        handler.removeCallbacks(scanOver);
        if (scanning) {
            scanning = false;
            stopPlatformScan();
        }
    }

    /**
     * Starts a scan of SCAN_PERIOD ms; does nothing while one runs. When Bluetooth is off the scan
     * callback gets SCAN_FAILED_INTERNAL_ERROR.
     */
    public void e() {
        if (scanning) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            if (scanCallback != null) {
                scanCallback.a(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
            return;
        }
        List<ScanFilter> filters = filter == null ? null : Collections.singletonList(filter.toScanFilter());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanning = true;
        handler.postDelayed(scanOver, SCAN_PERIOD);
        scanner.startScan(filters, settings, platformCallback);
    }

    private void stopPlatformScan() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The platform refuses to stop a scan once Bluetooth is off (the scan is gone then anyway).
        if (scanner != null && adapter != null && adapter.isEnabled()) {
            scanner.stopScan(platformCallback);
        }
    }

    private boolean passes(ScanResult result) {
        return filter == null || filter.toScanFilter().matches(result);
    }

    private final Runnable scanOver = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                scanning = false;
                stopPlatformScan();
            }
            if (scanOverListener != null) {
                scanOverListener.a();
            }
        }
    };

    private final ScanCallback platformCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanning && scanCallback != null && passes(result)) {
                scanCallback.a(callbackType, new ScanResultCompat(result));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (!scanning || scanCallback == null) {
                return;
            }
            List<ScanResultCompat> compat = new ArrayList<>();
            for (ScanResult result : results) {
                if (passes(result)) {
                    compat.add(new ScanResultCompat(result));
                }
            }
            scanCallback.a(compat);
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanCallback != null) {
                scanCallback.a(errorCode);
            }
        }
    };
}
