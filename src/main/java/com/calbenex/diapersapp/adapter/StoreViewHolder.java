/*
 * Caches the picture, name, price and new-mark views of one goods row, each found once by id, so
 * StoreListAdapter can refill a reused row without searching it again.
 */
package com.calbenex.diapersapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;

/**
 * Row views of StoreListAdapter (layout listitem_store_goods).
 */
class StoreViewHolder {
	ImageView picImage;
	TextView nameText;
	TextView priceText;
	View newMark;

	StoreViewHolder(StoreListAdapter adapter, View view) {
		picImage = (ImageView) view.findViewById(R.id.store_item_iv_pic);
		nameText = (TextView) view.findViewById(R.id.store_item_tv_name);
		priceText = (TextView) view.findViewById(R.id.store_item_tv_price);
		newMark = view.findViewById(R.id.store_item_iv_new);
	}
}
