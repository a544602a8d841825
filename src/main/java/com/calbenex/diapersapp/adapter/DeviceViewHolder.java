/*
 * Caches the six views of one device row, each found once by id from the inflated row.
 * DevicesAdapter can then fill in the name, address, signal, state, connect button and progress
 * view without looking them up again.
 */
package com.calbenex.diapersapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;

/**
 * Row views of DevicesAdapter (layout listitem_ble_device).
 */
class DeviceViewHolder {
	TextView nameText;
	TextView addressText;
	ImageView signalImage;
	View connectButton;
	View progressView;
	TextView stateText;

	DeviceViewHolder(DevicesAdapter adapter, View view) {
		nameText = (TextView) view.findViewById(R.id.device_item_tv_name);
		addressText = (TextView) view.findViewById(R.id.device_item_tv_address);
		signalImage = (ImageView) view.findViewById(R.id.device_item_iv_signal);
		connectButton = view.findViewById(R.id.device_item_btn_connect);
		progressView = view.findViewById(R.id.device_item_progress);
		stateText = (TextView) view.findViewById(R.id.device_item_tv_state);
	}
}
