// Stand-in for the BLE library's connect manager (connect, obfuscated "b"), over Android's GATT API:
// connects one device at a time by address (BluetoothDevice.connectGatt), hands every GATT callback on to the callback
// the app sets, reports CONNECTING / CONNECTED / NORMAL to the state listener, discovers services once
// connected, and runs the queued read / write / notify requests (BluetoothSubScribeData) one at a time
// on the characteristics of the service set with d(String).
package com.blakequ.bluetooth_manager_lib.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class b {

    private static final String TAG = "BleConnectManager";
    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private BluetoothGattCallback callback;
    private UUID serviceUuid;
    private e listener;
    private final List<BluetoothSubScribeData> subscribeData = new ArrayList<>();
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, ConnectState> states = new HashMap<>();
    /** Requests still to run on queueGatt; busy while one waits for its callback. */
    private final LinkedList<BluetoothSubScribeData> queue = new LinkedList<>();
    private BluetoothGatt queueGatt;
    private boolean busy;

    public b(Context context) {
        this.context = context;
    }

    /**
     * The app's GATT callback: every callback is handed on to it.
     */
    public void a(BluetoothGattCallback gattCallback) {
        this.callback = gattCallback;
    }

    /**
     * The UUID of the service whose characteristics the requests use.
     */
    public void d(String serviceUuidString) {
        this.serviceUuid = UUID.fromString(serviceUuidString);
    }

    /**
     * The connection state listener.
     */
    public void a(e stateListener) {
        this.listener = stateListener;
    }

    /**
     * Clears the requests.
     */
    public synchronized void g() {
        subscribeData.clear();
    }

    /**
     * Adds a request.
     */
    public synchronized void a(BluetoothSubScribeData data) {
        subscribeData.add(data);
    }

    /**
     * Runs the requests added so far on this connection, in order (a null gatt does nothing).
     */
    public void d(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        synchronized (this) {
            queue.clear();
            queue.addAll(subscribeData);
            queueGatt = gatt;
        }
        runNext();
    }

    /**
     * The connection to the device with this address, null when there is none.
     */
    public synchronized BluetoothGatt a(String address) {
        return gatts.get(address);
    }

    /**
     * Starts connecting the device with this address, after ending the connections to any other device (one device
     * at a time). False when Bluetooth is off or the address is not valid.
     */
    public boolean e(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        List<String> others;
        synchronized (this) {
            others = new ArrayList<>(states.keySet());
        }
        others.remove(address);
        for (String other : others) {
            g(other);
        }
        BluetoothGatt old;
        synchronized (this) {
            old = gatts.remove(address);
        }
        if (old != null) {
            old.close();
        }
        setState(address, ConnectState.CONNECTING);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
        if (gatt == null) {
            setState(address, ConnectState.NORMAL);
            return false;
        }
        synchronized (this) {
            // The callback may already have run (and stored or dropped it).
            if (states.containsKey(address) && !gatts.containsKey(address)) {
                gatts.put(address, gatt);
            }
        }
        return true;
    }

    /**
     * Disconnects and closes every connection.
     */
    public void f() {
        List<BluetoothGatt> all;
        List<String> addresses;
        synchronized (this) {
            all = new ArrayList<>(gatts.values());
            addresses = new ArrayList<>(states.keySet());
            gatts.clear();
            resetQueue();
        }
        for (BluetoothGatt gatt : all) {
            gatt.disconnect();
            gatt.close();
        }
        for (String address : addresses) {
            setState(address, ConnectState.NORMAL);
        }
    }

    /**
     * Disconnects and closes the connection to the device with this address.
     */
    public void g(String address) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = gatts.remove(address);
            if (gatt != null && gatt == queueGatt) {
                resetQueue();
            }
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        setState(address, ConnectState.NORMAL);
    }

    /**
     * The current state: CONNECTED when a device is connected, else CONNECTING when one is connecting,
     * else NORMAL.
     */
    public synchronized ConnectState j() {
        if (states.containsValue(ConnectState.CONNECTED)) {
            return ConnectState.CONNECTED;
        }
        return states.containsValue(ConnectState.CONNECTING) ? ConnectState.CONNECTING : ConnectState.NORMAL;
    }

    /**
     * The connected devices.
     */
    public synchronized List<BluetoothDevice> i() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Map.Entry<String, BluetoothGatt> entry : gatts.entrySet()) {
            if (states.get(entry.getKey()) == ConnectState.CONNECTED) {
                devices.add(entry.getValue().getDevice());
            }
        }
        return devices;
    }

    private void setState(String address, ConnectState state) {
        ConnectState old;
        synchronized (this) {
            old = state == ConnectState.NORMAL ? states.remove(address) : states.put(address, state);
        }
        if (old == state || (old == null && state == ConnectState.NORMAL)) {
            return;
        }
        if (listener != null) {
            listener.a(address, state);
        }
    }

    private void resetQueue() {
        queue.clear();
        queueGatt = null;
        busy = false;
    }

    private void closeGatt(String address, BluetoothGatt gatt) {
        synchronized (this) {
            if (gatts.get(address) == gatt) {
                gatts.remove(address);
            }
            if (queueGatt == gatt) {
                resetQueue();
            }
        }
        gatt.close();
    }

    /**
     * Starts the next request unless one waits for its callback. A request that cannot start (missing
     * service or characteristic, refused by the stack) is skipped.
     */
    private void runNext() {
        while (true) {
            BluetoothSubScribeData data;
            BluetoothGatt gatt;
            synchronized (this) {
                if (busy || queue.isEmpty()) {
                    return;
                }
                data = queue.poll();
                gatt = queueGatt;
                busy = true;
            }
            if (!start(gatt, data)) {
                Log.w(TAG, "Skipped " + data.type + " of " + data.characteristicUuid);
                synchronized (this) {
                    busy = false;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean start(BluetoothGatt gatt, BluetoothSubScribeData data) {
        BluetoothGattService service = serviceUuid == null ? null : gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(data.characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        switch (data.type) {
            case READ:
                return gatt.readCharacteristic(characteristic);
            case WRITE:
                characteristic.setValue(data.value);
                return gatt.writeCharacteristic(characteristic);
            default:
                if (!gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
                if (descriptor == null) {
                    return false;
                }
                int properties = characteristic.getProperties();
                descriptor.setValue((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
        }
    }

    private void requestDone(BluetoothGatt gatt) {
        synchronized (this) {
            if (gatt == queueGatt) {
                busy = false;
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (callback != null) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (b.this) {
                    gatts.put(address, gatt);
                }
                setState(address, ConnectState.CONNECTED);
                gatt.discoverServices();
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt(address, gatt);
                setState(address, ConnectState.NORMAL);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (callback != null) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            requestDone(gatt);
            if (callback != null) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
            runNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            requestDone(gatt);
            if (callback != null) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            runNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            requestDone(gatt);
            if (callback != null) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            runNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (callback != null) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }
    };
}
