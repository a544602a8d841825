/*
 * Offers the sensitivity levels from two string arrays as single-choice rows with a title and
 * description, plus a notice string passed in by the caller. Each item's value starts equal to its
 * position, and selection is read and set by that value. showWithSelection and setSelection mark
 * the matching rows, and getSelectedValue returns the first marked one. removeItem can drop rows,
 * after which positions and values no longer line up, so getItemText takes positions while the
 * selection methods take values.
 */
package com.calbenex.diapersapp.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.lib.view.ConfirmDialog;

import java.util.List;

public class SensitivityDialog extends ConfirmDialog{
	
	private ListView listView;
	private SensitivityAdapter adapter;
	
	public SensitivityDialog(Context context, @StringRes int notice) {
		super(context);
		setContentLayout(R.layout.dialog_sensitivity);
		setTitle(R.string.setting_sensitivity);
		setThemeColor(R.color.common_color);
		
		TextView noticeView = (TextView) findViewById(R.id.sensitity_tv_notice);
		noticeView.setText(context.getString(notice));
		listView = (ListView) findViewById(R.id.common_listview);
		
		adapter = new SensitivityAdapter(context);
		
		String[] titles = context.getResources().getStringArray(R.array.sensitivity);
		// The info array is read with the same index as the titles, so it needs at least as many
		// entries or the loop throws ArrayIndexOutOfBoundsException.
		String[] infos = context.getResources().getStringArray(R.array.sensitivity_info);
		
		for (int i = 0; i < titles.length; i++) {
			adapter.addItem(new SensitivityItem(false, titles[i], infos[i], i));
		}
		
		listView.setAdapter(adapter);
	}
	
	public int getSelectedValue() {
		if (adapter != null) return adapter.getSelectedValue();
		return 0;
	}
	
	public void showWithSelection(int value) {
		if (adapter != null) adapter.setSelectedValue(value);
		show();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	public void removeItem(int value){
		// The value is treated as a position, and only positions 1 through count minus 1 are
		// accepted, so the first row is never removed. For example, removing 1 from values 0, 1, 2
		// leaves values 0 and 2 at positions 0 and 1.
		if (value > 0 && value < adapter.getCount()) {
			adapter.removeItem(value);
		}
	}

	public void setSelection(int value) {
		if (adapter != null) adapter.setSelectedValue(value);
	}
	
	public String getItemText(int index) {
		if (adapter == null) return "";
		return ((SensitivityItem) adapter.getItem(index)).getTitle();
	}
	
	private class SensitivityAdapter extends DataAdapter<SensitivityItem> {
		private SensitivityViewHolder holder;

		public SensitivityAdapter(Context context) {
			super(context);
		}
		
		private void bindView(int position, SensitivityViewHolder holder) {
			SensitivityItem item = (SensitivityItem) getItem(position);
			if (item != null) {
				holder.titleView.setText(item.getTitle());
				holder.infoView.setText(item.getInfo());
				// Set both ways on every bind, since recycled rows keep their old visibility.
				holder.checkIcon.setVisibility(View.VISIBLE);
				if (!item.isSelected()) holder.checkIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Returns the first selected item's value, or 0 when none is selected, which reads the
		 * same as selecting the first level.
		 */
		public int getSelectedValue() {
			List<SensitivityItem> list = getItems();
			for (SensitivityItem item : list) {
				if (item.isSelected()) {
					return item.getValue();
				}
			}
			return 0;
		}
		
		/**
		 * Clears every item and then marks those whose value equals the argument, so an unknown
		 * value leaves nothing selected.
		 */
		public void setSelectedValue(int value) {
			List<SensitivityItem> list = getItems();
			for (SensitivityItem item : list) {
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
				convertView = inflater.inflate(R.layout.listitem_sensitity, null);
				holder = new SensitivityViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SensitivityViewHolder) convertView.getTag();
			}
			bindView(position, holder);
			return convertView;
		}
		
		class SensitivityViewHolder {
			@ViewInject(id = R.id.sensitity_tv_title)
			TextView titleView;
			@ViewInject(id = R.id.sensitity_tv_info)
			TextView infoView;
			/**
			 * The check icon id is shared with the language row layout.
			 */
			@ViewInject(id = R.id.language_iv_check)
			ImageView checkIcon;
			
			public SensitivityViewHolder(View view) {
				ViewInjector.inject(this, view);
			}
		}
	}
	
	private static class SensitivityItem{
		boolean selected;
		String title;
		String info;
		int value;
		
		public SensitivityItem(boolean selected, String text, String note, int value) {
			this.selected = selected;
			this.title = text;
			this.info = note;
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

		public String getTitle() {
			return title;
		}
		
		public String getInfo(){
			return info;
		}
	}
}
