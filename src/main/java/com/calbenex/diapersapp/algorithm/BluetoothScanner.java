/*
 * Runs timed Bluetooth LE scans through one shared instance and collects the matching devices it
 * hears. The scan callback drops repeats and accepts only devices whose name equals targetName.
 * Each accepted device goes into the static devices map and is reported to the listener. When the
 * scan stops, by the timer from startScan or by a direct stopScan call, the listener receives the
 * whole map. autoBind builds on this: with no saved "mac_address" preference, it saves the address
 * with the largest f() value after the scan and posts a RefreshEvent.
 */
package com.calbenex.diapersapp.algorithm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.blakequ.bluetooth_manager_lib.device.BluetoothLeDevice;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class BluetoothScanner {

    private Context context;

    private boolean scanning = false;

    private static BluetoothScanner instance = null;
    private final com.blakequ.bluetooth_manager_lib.util.a manager;
    private String targetName = null;
    private final Handler handler;

    /**
     * Static and shared; emptied when the instance is built and each time a scan starts, so it
     * holds only the latest scan's results.
     */
    private static ArrayMap<String, BluetoothLeDevice> devices = new ArrayMap<>();
    private ScanListener listener;

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only the first report of each address is kept, so a stored entry keeps the values
            // from that first sighting.
            if ((device != null) && (devices.containsKey(device.getAddress()) == false)) {

                BluetoothLeDevice deviceLe = new BluetoothLeDevice(
                        device, rssi, scanRecord, System.currentTimeMillis());
                String deviceName = deviceLe.a().a();
                // The constructor sets targetName, so as shown only the equality branch runs; an
                // empty name would let every device through.
                if (StringUtils.isEmpty(targetName)) {
                    addDevice(deviceLe, deviceName);
                } else {
                    if (deviceName.equals(targetName)) {
                        LogUtils.debug("BluetoothLeScanner", "scan device:" + device.getAddress());
                        addDevice(deviceLe, deviceName);
                    }
                }

            }
        }
    };

    /**
     * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
     * from a thread that has one; that first context is kept for the singleton's life.
     */
    private BluetoothScanner(Context _context) {
        this.context = _context;
        manager = com.blakequ.bluetooth_manager_lib.util.a.a(context);
        targetName = "OnlyBaby";
        handler = new Handler();
        devices.clear();
    }

    public synchronized static BluetoothScanner getInstance(Context _context) {
        if (instance == null) {
            instance = new BluetoothScanner(_context);
        }
        return instance;
    }

    private void addDevice(BluetoothLeDevice deviceLe, String deviceName) {
        devices.put(deviceLe.b(), deviceLe);
        if (listener != null) {
            listener.onDeviceFound(deviceLe);
        }
    }

    private void setScanning(boolean setEnable, long time) {
        BluetoothAdapter adapter = manager.a();
        // Without a usable adapter the request is only logged; no scan starts and the listener
        // hears nothing.
        if (!manager.b() || adapter == null) {
            LogUtils.error("BluetoothLeScanner", "ScanDevice: Scanning fail! BluetoothAdapter is null");
            return;
        }
        if (setEnable) {
            // A second start while scanning is ignored, so the running scan keeps its devices and
            // its timer.
            if (scanning) {
                LogUtils.info("BluetoothLeScanner", "ScanDevice: Scanning is running now !");
                return;
            }
            LogUtils.info("BluetoothLeScanner", "ScanDevice: Starting Scanning");
            scanning = setEnable;
            devices.clear();
            adapter.startLeScan(scanCallback);
            // Drops any auto-stop still pending from an earlier scan so it cannot end this one
            // early; startScan passes 15000, so the scan stops after 15 s, while a time of 0 or
            // less leaves it running until stopScan.
            handler.removeCallbacksAndMessages(null);
            if (time > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }

                }, time);
            }
        } else {
            stopScan();
        }

    }

    /**
     * Keeps the entry with the largest f(), the first one met winning ties; entries with -70 and
     * -55 give the second's address, and an empty map gives null.
     */
    public String getStrongestDeviceAddress() {
        int maxRssi = Integer.MIN_VALUE;
        String address = null;
        for (BluetoothLeDevice deviceLe : devices.values()) {
            if (deviceLe.f() > maxRssi) {
                maxRssi = deviceLe.f();
                address = deviceLe.e().getAddress();
            }
        }
        return address;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        setScanning(true, 15 * 1000);
    }

    public void stopScan() {
        // Cleared before any check, so a later startScan can run even if stopping fails.
        boolean wasScanning = scanning;
        scanning = false;
        BluetoothAdapter adapter = manager.a();
        if (!manager.b() || adapter == null) {
            LogUtils.error("BluetoothLeScanner", "ScanDevice: Stop scan fail! BluetoothAdapter is null");
            // The listener still hears the scan finished when the adapter is unavailable, so a
            // caller waiting on onScanFinished is not left hanging.
            if (listener != null) {
                listener.onScanFinished(devices);
            }
            return;
        }
        LogUtils.info("BluetoothLeScanner", "ScanDevice: Stopping Scan");
        if (listener != null) {
            listener.onScanFinished(devices);
        }
        if (wasScanning) {
            try {
                adapter.stopLeScan(scanCallback);
            } catch (Exception e) {
                LogUtils.warn("BluetoothLeScanner", "Internal Android exception scanning for beacons " + e.toString());
            }
        }
    }

    /**
     * Does nothing once "mac_address" is stored; otherwise replaces any existing listener and
     * starts a 15-second scan.
     */
    public void autoBind() {
        String addressS = PrefsUtils.getString(context, "mac_address", "");
        if (StringUtils.isEmpty(addressS)) {
            setListener(new ScanListener() {
                @Override
                public void onScanFinished(Map<String, BluetoothLeDevice> devices) {
                    if (devices != null && devices.size() > 0) {
                        String address = getStrongestDeviceAddress();
                        LogUtils.info("BluetoothLeScanner", "First bind device " + address);
                        if (!StringUtils.isEmpty(address)) {
                            PrefsUtils.putString(context, "mac_address", address);
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BIND_DEVICE, address));
                        }
                    }
                }

                @Override
                public void onDeviceFound(BluetoothLeDevice device) {
                }
            });
            startScan();
        }
    }

    public interface ScanListener {
        void onScanFinished(Map<String, BluetoothLeDevice> devices);

        void onDeviceFound(BluetoothLeDevice device);
    }


}
