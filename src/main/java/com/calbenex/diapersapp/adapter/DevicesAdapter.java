/*
 * Lists Bluetooth devices keyed by hardware address, with two maps holding each address's signal
 * strength and connection state beside the adapter's item list. addItem and addDevice add each
 * address only once and seed its state as NORMAL; later calls only refresh the signal value.
 * setState records a state, and CONNECTING or CONNECTED resets every other address to NORMAL,
 * leaving that address as the only one not NORMAL. getView reuses rows through DeviceViewHolder,
 * and bindView picks the visible views from the stored state.
 */
package com.calbenex.diapersapp.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.algorithm.SignalLevel;

import java.util.HashMap;
import java.util.Map;

public class DevicesAdapter extends com.calbenex.lib.adapter.DataAdapter<BluetoothDevice> {

	public enum CurState {
		NORMAL, CONNECTING, CONNECTED
	}
	
	/**
	 * Holds the address last set to CONNECTED; it is cleared when that same address is set to
	 * NORMAL or CONNECTING.
	 */
	private String connectedAddress = null;
	
	private Map<String, Integer> rssiMap = new HashMap<String, Integer>();
	
	/**
	 * addDevice gives every added address an entry here, so the switch in bindView finds a state
	 * for each listed device.
	 */
	private Map<String, CurState> stateMap = new HashMap<String, CurState>();

	private Context context;
	
	DeviceListener listener;

	public DevicesAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * One listener serves every row; it finds the row through the holder and position tags that
	 * bindView sets on the button.
	 */
	private View.OnClickListener clickListener = new DeviceClickListener(
			this);

	private void bindView(final DeviceViewHolder holder, int position) {
		BluetoothDevice d = (BluetoothDevice) getItem(position);
		if (d != null) {
			holder.addressText.setText(d.getAddress());
			// 取地址最后两位
			String	addr = d.getAddress();
			// Example: "AA:BB:CC:DD:EE:7F" gives "7F", which is appended to the string resource to
			// form the displayed name.
			String addr0 = addr.substring(addr.length()-2, addr.length());
			
			holder.nameText.setText(context.getString(2131230835) +addr0);
			holder.connectButton.setTag(R.id.hold, holder);
			holder.connectButton.setTag(R.id.position, position);
			holder.connectButton.setOnClickListener(clickListener);

			try {
				// The icon changes only when a signal value is known; if the lookup throws, the
				// trace is printed and a reused row keeps its old icon.
				if (rssiMap.containsKey(d.getAddress())) {					
					int rssi = rssiMap.get(d.getAddress());
					int res = SignalLevel.getSignalIconId(context, rssi);
					holder.signalImage.setImageResource(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each state makes exactly one of the connect button, the progress view and the state
			// text visible.
			switch (stateMap.get(d.getAddress())) {
			case NORMAL:
				holder.connectButton.setVisibility(View.VISIBLE);// 连接
				holder.progressView.setVisibility(View.INVISIBLE);// 圆圈不显示
				holder.stateText.setVisibility(View.INVISIBLE);
				break;
			case CONNECTING:
				holder.connectButton.setVisibility(View.INVISIBLE);
				holder.progressView.setVisibility(View.VISIBLE);// 圆圈显示
				holder.stateText.setVisibility(View.INVISIBLE);
				break;
			case CONNECTED:
				holder.connectButton.setVisibility(View.INVISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);// 圆圈不显示
				holder.stateText.setVisibility(View.VISIBLE); // 已连接显示
				holder.stateText.setText("已连接");
				break;
			}
		}
	}
	
	/**
	 * Returns null for an address that was never added.
	 */
	public CurState getState(String addr) {
		if (stateMap.containsKey(addr)) {
			return stateMap.get(addr);
		} else {
			return null;
		}
	}

	@Override
	public void addItem(BluetoothDevice d) {
		// 未知信号强度时使用默认值
		addDevice(d, -54);
	}

	/**
	 * A null device is ignored; a known address only gets its signal value updated, without
	 * notifyDataSetChanged, so the new icon appears at the next redraw.
	 */
	public void addDevice(BluetoothDevice d, int rssi) {
		if (d != null) {
			if (!containsAddress(d.getAddress())) {
				super.addItem(d);
				stateMap.put(d.getAddress(), CurState.NORMAL);
				rssiMap.put(d.getAddress(), rssi);
				notifyDataSetChanged();
			} else {
				rssiMap.put(d.getAddress(), rssi);
			}
		}
	}

	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}
	
	public void setState(String addr, CurState state) {
		stateMap.put(addr, state);
		switch (state) {
		case NORMAL:
			if (connectedAddress != null && connectedAddress.equals(addr))
				connectedAddress = null;
			break;
		case CONNECTING:
			if (connectedAddress != null && connectedAddress.equals(addr))
				connectedAddress = null;
			resetOthers(addr);
			break;
		case CONNECTED:
			connectedAddress = addr;
			resetOthers(addr);
			break;
		default:
			break;
		}
		// Notifies after the maps are updated so rows rebind with the new states, while holding
		// the context's monitor.
		synchronized (context) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Values are overwritten only for keys already present, which is not a structural change to
	 * the HashMap, so iterating its key set stays valid.
	 */
	public void resetOthers(String addr) {
		for (String m : stateMap.keySet()) {
			if (!addr.equals(m)) {	
				stateMap.put(m, CurState.NORMAL);
			}
		}
	}
	
	/**
	 * Linear scan comparing the address of each item in the list.
	 */
	public boolean containsAddress(String addr) {
		final int length = getCount();
		if (length <= 0)
			return false;
		for (int i = 0; i < length; i++) {
			BluetoothDevice d = (BluetoothDevice) getItem(i);
			if (d.getAddress().equals(addr))
				return true;
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder = null;
		if (convertView != null) {
			holder = (DeviceViewHolder) convertView.getTag();
		} else {
			// With no recycled view, a row is inflated and its holder is stored as the tag that
			// later calls read back.
			convertView = inflater.inflate(2130968699,
					null);
			holder = new DeviceViewHolder(this,
					convertView);
			convertView.setTag(holder);
		}
		bindView(holder, position);
		return convertView;
	}
}
