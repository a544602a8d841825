// Stand-in for the BLE library's Bluetooth utilities (util, obfuscated "a"): BLE support, adapter state,
// the enable prompt and the characteristic read check.
package com.blakequ.bluetooth_manager_lib.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class a {

    /** Request code of the enable-Bluetooth prompt (onActivityResult). */
    private static final int REQUEST_ENABLE_BT = 2001;

    private static a instance;

    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    /**
     * The utilities, one per application.
     */
    public static synchronized a a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new a(app);
        }
        return instance;
    }

    /**
     * True when the device has Bluetooth LE (the system feature and an adapter).
     */
    public static boolean b(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null;
    }

    /**
     * True when characteristic properties allow reading.
     */
    public static boolean a(int properties) {
        return (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    /**
     * The Bluetooth adapter, null when there is none.
     */
    public BluetoothAdapter a() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * True when Bluetooth is on.
     */
    public boolean b() {
        BluetoothAdapter adapter = a();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on (result to the activity with request code 2001) when it is off.
     */
    public void a(Activity activity) {
        if (!b()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
