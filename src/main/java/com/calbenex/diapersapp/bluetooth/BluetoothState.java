/*
 * Bluetooth states whose codes rise along the connection path, so isActive (code above 4,
 * connecting onward) and isConnected (code 6 or above) are single threshold checks.
 */
package com.calbenex.diapersapp.bluetooth;

public enum BluetoothState {
	
	STATE_ERROR(-3),
	STATE_UNKNOW(-2),
	STATE_IDEL(-1),
	STATE_DISABLE(0),
	STATE_SCANNING(1),
	STATE_SCAN_DEVICE_SUCCESS(2), 
	STATE_SCAN_DEVICE_FAIL(3),    
	STATE_DISCONNECTED(4),
	STATE_CONNECTING(5),
	STATE_CONNECTED(6),
	STATE_GATT_SERVICES_DISCOVERED(7), 
	STATE_DATA_AVAILABLE(8);
	
	public int code;
	
	private BluetoothState(int id) {
		this.code = id;
	}
	
	public static boolean isActive(BluetoothState s) {
		return s.code > 4;
	}
	
	public static boolean isConnected(BluetoothState s) {
		return s.code >= 6;
	}

}
