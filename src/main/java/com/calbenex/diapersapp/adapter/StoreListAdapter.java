/*
 * Lists goods rows, optionally preceded by a single header view at position 0. When pagerView is
 * set, every position shifts by offset: getCount reports one extra row, getItem maps position p to
 * data item p-1, and row 0 returns the header itself with type VIEW_PAGER. Without a header,
 * positions map directly and only VIEW_LIST is used. getView inflates and binds goods rows through
 * StoreViewHolder and returns the header unchanged.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.entity.GoodsEntity;

public class StoreListAdapter extends com.calbenex.lib.adapter.DataAdapter<GoodsEntity> {

	public enum ViewType {
		VIEW_PAGER(0),
		VIEW_LIST(1);
		
		int value;
		private ViewType(int value) {
			this.value = value;
		}
		
		/**
		 * 0 maps to VIEW_PAGER; 1 and any other value map to VIEW_LIST.
		 */
		public static ViewType fromValue(int value) {
			ViewType type = VIEW_LIST;
			switch (value) {
			case 0:
				type = VIEW_PAGER;
				break;
			case 1:
				type = VIEW_LIST;
			default:
				break;
			}
			return type;
		}
	}

	/**
	 * With 5 goods, getCount gives 5+2-1 = 6 rows with a header and 5+2-2 = 5 without;
	 * getViewTypeCount gives 2 or 1.
	 */
	private static int pagerSlots = 2;
	private int offset = 1;
	private View pagerView;
	/**
	 * Shared field overwritten on each getView call with the holder of the row being bound.
	 */
	private StoreViewHolder holder;

	public StoreListAdapter(Context context) {
		super(context);
	}

	private void bindView(StoreViewHolder holder, int position) {
		Object object = getItem(position);
		// The header position yields a View, not a GoodsEntity, so binding stops there.
		if (object == null || !(object instanceof GoodsEntity)) {
			return;
		}
		GoodsEntity result = (GoodsEntity) getItem(position);
		MainApplication.getInstance().getImageLoader().displayImage(result.getPic(), holder.picImage,
				com.calbenex.diapersapp.common.AppConfig.buildRoundedOptions());
		holder.nameText.setText(result.getName());
		holder.priceText.setText(context.getResources().getString(2131231237) + result.getPrice());
		
		// Any other symbol sets GONE so a reused row does not keep the mark.
		if (result.getSymbol() != null && result.getSymbol().equals("新")) {
			holder.newMark.setVisibility(View.VISIBLE);
		} else {
			holder.newMark.setVisibility(View.GONE);
		}
	}

	public void setPagerView(View pagerView) {
		this.pagerView = pagerView;
	}

	@Override
	public int getCount() {
		super.getCount();
        if (pagerView != null) {
        	return super.getCount() + pagerSlots -1;
        } else {
        	return super.getCount() + pagerSlots -2;
        }
	}

	@Override
	public Object getItem(int position) {
		if (position == 0 && pagerView != null) {
			return pagerView;
		}
		// Example with a header: position 3 reads data index 2.
		return super.getItem(pagerView != null ? position - offset : position);
	}

	@Override
	public long getItemId(int position) {
		if (position == 0 && pagerView != null) {
			return -1;
		}
		return super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		ViewType type = ViewType.VIEW_LIST;
		if (position == 0) {
			type = pagerView != null ? ViewType.VIEW_PAGER : ViewType.VIEW_LIST;
		}
		return type.value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (ViewType.fromValue(type)) {
			case VIEW_PAGER:
				// The header row uses the single pagerView instance as its row view.
				convertView = pagerView;
				break;
			case VIEW_LIST:
				convertView = inflater.inflate(2130968700,
						null);
				holder = new StoreViewHolder(this,
						convertView);
				convertView.setTag(holder);
				break;
			}
		} else {
			// Only list rows carry a holder tag.
			if (type == ViewType.VIEW_LIST.value) {
				holder = (StoreViewHolder) convertView.getTag();
			}
		}
		if (type == ViewType.VIEW_LIST.value) {
			bindView(holder, position);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		this.getCount();
		return pagerView != null ? pagerSlots : pagerSlots - 1;
	}
}
