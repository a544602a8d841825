/*
 * Lists BluetoothLeDevice scan results as sidebar rows, each keyed by the string the device
 * returns from b(). addItem drops null items and keys that are already listed, then re-sorts the
 * list in descending order of f(). getView inflates or reuses a row, and bindView fills it and
 * attaches the shared itemClickListener to its state view. A tap stores the row's key through
 * setSelectedAddress and then forwards it to the registered DeviceClickListener; the selected row
 * shows the connect label and hides the state view.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.device.BluetoothLeDevice;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.algorithm.SignalLevel;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;

public class DeviceAdapter extends DataAdapter<BluetoothLeDevice> {
    private DeviceClickListener clickListener;
    /**
     * Key of the row drawn as selected; it stays null until setSelectedAddress gets a non-empty
     * value, and this class never sets it back to null.
     */
    private String selectedAddress = null;
    /**
     * The constructor's Context, kept for the colour lookups in bindView.
     */
    private Context context2;

    public DeviceAdapter(Context context) {
        super(context);
        context2 = context;
    }

    static class DeviceViewHolder {
        @ViewInject(id = R.id.sidebar_tv_device_name)
        TextView nameView;
        @ViewInject(id = R.id.sidebar_tv_connect)
        TextView connectView;
        @ViewInject(id = R.id.sidebar_tv_state)
        TextView stateView;
        @ViewInject(id = R.id.sidebar_tv_device_signal)
        ImageView signalView;

        public DeviceViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }

    /**
     * Rows whose key from b() is empty get none of the setters below, so they keep whatever the
     * reused or newly inflated view already shows.
     */
    private void bindView(DeviceViewHolder holder, int position) {
        BluetoothLeDevice device = (BluetoothLeDevice) getItem(position);
        String address = device.b();
        if (!StringUtils.isEmpty(address)) {
            holder.nameView.setText(address);
            try {
                // If the icon lookup throws, the stack trace is printed and binding goes on, so
                // the row keeps its previous icon.
                int code = SignalLevel.getSignalIconId(context2, device.f());
                holder.signalView.setImageResource(code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Resets the row to the unselected look first, because a recycled view may still carry
            // the selected styling from another device.
            holder.connectView.setVisibility(View.INVISIBLE);
            // The key travels to itemClickListener in this tag; the position tag is also set but
            // is not read anywhere in this class.
            holder.stateView.setTag(R.id.tag_data, address);
            holder.stateView.setTag(R.id.tag_id, position);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setOnClickListener(itemClickListener);
            holder.nameView.setTextColor(context2.getResources().getColor(R.color.text_deep_gray));

            // With no selection set, every row keeps the unselected look applied above.
            if (!StringUtils.isEmpty(selectedAddress)) {
                if (selectedAddress.equals(address)) {
                    holder.connectView.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(context2.getResources().getColor(R.color.common_color));
                    holder.stateView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void addItem(BluetoothLeDevice item) {
        if (item != null) {
            if (!containsAddress(item.b())) {
                super.addItem(item);
                // Sorting after each insertion keeps rows in descending f() order; for example,
                // values 3, 7 and 5 end up as 7, 5, 3.
                Collections.sort(getItems(), signalComparator);
            }
            // Runs even when a duplicate key was rejected, so every non-null item causes a redraw.
            notifyDataSetChanged();
        }
    }

    public void setClickListener(DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null or empty key is ignored, so the current selection cannot be cleared through this
     * method.
     */
    public void setSelectedAddress(String address) {
        if (StringUtils.isEmpty(address)) {
            return;
        }
        selectedAddress = address;
        notifyDataSetChanged();
    }

    public boolean containsAddress(String address) {
        if (StringUtils.isEmpty(address)) {
            return false;
        }
        // Linear scan over the current rows; it returns true at the first row whose b() equals the
        // key.
        int size = getCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                BluetoothLeDevice device = (BluetoothLeDevice) getItem(i);
                if (device.b().equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView != null) {
            holder = (DeviceViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_sidebar_device, null);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(holder, position);
        return convertView;
    }

    /**
     * One listener shared by all state views; it reads the key from the tag that bindView set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String address = (String) v.getTag(R.id.tag_data);
            // The selection is stored and a redraw is requested before the callback runs, so the
            // listener finds the adapter already holding this row as selected.
            setSelectedAddress(address);

            if (clickListener != null) {
                clickListener.onClick(address);
            }
        }
    };

    /**
     * Orders rows by f() from largest to smallest: rhs minus lhs is negative when lhs is larger,
     * so lhs goes first.
     */
    private Comparator<BluetoothLeDevice> signalComparator = new Comparator<BluetoothLeDevice>() {
        @Override
        public int compare(BluetoothLeDevice lhs, BluetoothLeDevice rhs) {
            return compareSignal(lhs, rhs);
        }

        public int compareSignal(BluetoothLeDevice lhs, BluetoothLeDevice rhs) {
            return rhs.f() - lhs.f();
        }
    };

    public interface DeviceClickListener {
        void onClick(String address);
    }
}
