/*
 * Builds one row per integer in the ringtone_times array, labelled with the number itself or, for
 * 0, with the default sound string. Selection is by value, not position: setSelection and
 * showWithSelection mark the matching rows and redraw the list. The caller's item click listener
 * receives positions and can read a row's label with getItemText. Rows are recycled through a view
 * holder kept in each row's tag.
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

public class RingtoneTimesDialog extends ConfirmDialog{
	
	private ListView listView;
	private RingtoneAdapter adapter;
	
	public RingtoneTimesDialog(Context context) {
		super(context);
		setContentLayout(R.layout.dialog_ringtone_times);
		setTitle(R.string.setting_ringtone_times);
		setThemeColor(R.color.common_color);
		listView = (ListView) findViewById(R.id.common_listview);
		
		adapter = new RingtoneAdapter(context);
		int[] times = context.getResources().getIntArray(R.array.ringtone_times);
		for (int time : times) {
			if (time == 0) {
				adapter.addItem(new RingtoneItem(false, context.getString(R.string.default_sound), time));
			} else {
				adapter.addItem(new RingtoneItem(false, Integer.toString(time), time));
			}
		}
		listView.setAdapter(adapter);
	}
	
	public void showWithSelection(int value) {
		// Marks the row before showing so the check appears on first display.
		adapter.setSelectedValue(value);
		show();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void setSelection(int value) {
		adapter.setSelectedValue(value);
	}
	
	public String getItemText(int index) {
		// The index is a list position, as given to the item click listener, not a ringtone value.
		return ((RingtoneItem) adapter.getItem(index)).getText();
	}
	
	private class RingtoneAdapter extends DataAdapter<RingtoneItem> {
		/**
		 * Holds only the holder of the row bound last, and each getView call reassigns it before
		 * use.
		 */
		private RingtoneViewHolder holder;

		public RingtoneAdapter(Context context) {
			super(context);
		}
		
		private void bindView(int position, RingtoneViewHolder holder) {
			RingtoneItem item = (RingtoneItem) getItem(position);
			if (item != null) {
				holder.textView.setText(item.getText());
				// Both visibility states are set on every bind because a recycled row keeps the
				// state of the item it showed before.
				holder.checkIcon.setVisibility(View.VISIBLE);
				if (!item.isSelected()) holder.checkIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Clears every item first and then marks each item whose value equals the argument. A
		 * value that matches nothing leaves all rows unchecked, and duplicate values in the
		 * resource would all be checked.
		 */
		public void setSelectedValue(int value) {
			List<RingtoneItem> list = getItems();
			for (RingtoneItem item : list) {
				item.setSelected(false);
				if (item.getValue() == value) {
					item.setSelected(true);
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses the language list row layout, whose ids the holder injects.
				convertView = inflater.inflate(R.layout.listitem_language, null);
				holder = new RingtoneViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RingtoneViewHolder) convertView.getTag();
			}
			bindView(position, holder);
			return convertView;
		}
		
		class RingtoneViewHolder {
			@ViewInject(id = R.id.language_tv_text)
			TextView textView;
			@ViewInject(id = R.id.language_iv_check)
			ImageView checkIcon;
			
			public RingtoneViewHolder(View view) {
				ViewInjector.inject(this, view);
			}
		}
	}
	
	private static class RingtoneItem{
		boolean selected;
		String text;
		int value;
		
		public RingtoneItem(boolean selected, String text, int value) {
			this.selected = selected;
			this.text = text;
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		public String getText() {
			return text;
		}
	}
}
