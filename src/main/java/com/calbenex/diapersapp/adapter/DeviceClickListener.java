package com.calbenex.diapersapp.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.calbenex.diapersapp.R;

/**
 * Connect button of a DevicesAdapter row: the row's device goes to CONNECTING and the adapter's
 * DeviceListener is told.
 */
class DeviceClickListener implements View.OnClickListener {
	private DevicesAdapter adapter;

	DeviceClickListener(DevicesAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
		adapter.setState(device.getAddress(), DevicesAdapter.CurState.CONNECTING);
		if (adapter.listener != null) {
			adapter.listener.onConnect(device);
		}
	}
}
