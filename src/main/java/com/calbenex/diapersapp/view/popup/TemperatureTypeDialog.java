/*
 * Shows a confirm dialog that lists the two temperature units, with a check mark on the selected
 * one. The constructor fills a TemperatureAdapter with one TemperatureItem per entry in units,
 * using the array index as the item's value, so ℃ is 0 and ℉ is 1. showWithSelection and
 * setSelection check the item whose value matches. Clicks go to the listener passed to
 * setOnItemClickListener, and getItemText turns a position back into its unit symbol.
 */
package com.calbenex.diapersapp.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.view.ConfirmDialog;

import java.util.List;

public class TemperatureTypeDialog extends ConfirmDialog {
	private ListView listView;

	/**
	 * The order of this array fixes each unit's value, because the constructor uses the index as
	 * the value.
	 */
	private String[] units = { "℃", "℉" };

	private static class TemperatureItem {
		boolean checked;
		String text;
		int value;

		public TemperatureItem(boolean checked, String text, int value) {
			super();
			this.checked = checked;
			this.text = text;
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean isChecked() {
			return checked;
		}

		public String getText() {
			return text;
		}
	}

	private class TemperatureAdapter extends DataAdapter<TemperatureItem> {
		/**
		 * A single holder field is reassigned on every getView call and is only valid for the row
		 * being bound.
		 */
		private ItemViewHolder holder;

		class ItemViewHolder {
			@ViewInject(id = R.id.language_iv_check)
			ImageView checkIcon;
			@ViewInject(id = R.id.language_tv_text)
			TextView text;

			public ItemViewHolder(View convertView) {
				// The holder and the row view are passed to ViewInjector; this is the only code
				// here that sets the @ViewInject fields.
				ViewInjector.inject(this, convertView);
			}
		}

		public TemperatureAdapter(final Context context) {
			super(context);
		}

		private void bindView(final int position,
				final ItemViewHolder itemViewHolder) {
			TemperatureItem item = (TemperatureItem) getItem(position);
			if (item != null) {
				itemViewHolder.text.setText(item.getText());
				// INVISIBLE rather than GONE keeps the icon's space, so unchecked rows keep their
				// text in line with the checked row.
				itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
				if (!item.isChecked()) {
					itemViewHolder.checkIcon.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Clears every item and then checks those whose value equals the argument, so a value with
		 * no match leaves nothing checked; notifyDataSetChanged redraws the rows.
		 */
		public void setSelection(int value) {
			List<TemperatureItem> items = getItems();
			for (TemperatureItem temperatureItem : items) {
				temperatureItem.setChecked(false);
				if (temperatureItem.getValue() == value) {
					temperatureItem.setChecked(true);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new row is inflated and tagged with its holder only when there is no recycled
			// view; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_language, null);

				holder = new ItemViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			bindView(position, holder);
			return convertView;
		}
	}

	private TemperatureAdapter adapter;

	public TemperatureTypeDialog(Context context) {
		super(context);

		setContentLayout(R.layout.dialog_temperature_type);
		setTitle(R.string.setting_hardware_type_temperature);
		setThemeColor(R.color.common_color);

		listView = (ListView) findViewById(R.id.common_listview);
		adapter = new TemperatureAdapter(context);

		for (int i = 0; i < units.length; i++) {
			adapter.addItem(new TemperatureItem(false, units[i], i));
		}

		listView.setAdapter(adapter);
	}

	public void showWithSelection(int selection) {
		adapter.setSelection(selection);
		show();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	public void setSelection(int selection) {
		adapter.setSelection(selection);
	}

	/**
	 * selection is a list position, which equals the item's value here because values are array
	 * indexes, for example 1 gives "℉".
	 */
	public String getItemText(int selection) {
		TemperatureItem item = (TemperatureItem) adapter.getItem(selection);
		return item.getText();
	}
}
