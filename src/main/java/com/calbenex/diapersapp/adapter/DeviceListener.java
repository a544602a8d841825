package com.calbenex.diapersapp.adapter;

import android.bluetooth.BluetoothDevice;

/**
 * Told when the connect button of a DevicesAdapter row is pressed.
 */
public interface DeviceListener {
	void onConnect(BluetoothDevice device);
}
