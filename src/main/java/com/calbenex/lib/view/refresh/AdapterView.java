package com.calbenex.lib.view.refresh;

import android.view.View;
import android.widget.Adapter;

/**
 * A list of this package whose item clicks are reported without its own header and footer rows.
 */
public interface AdapterView<T extends Adapter> {

	interface OnItemClickListener {
		/**
		 * position counts the adapter's items only: the list's own refresh header is not in it.
		 */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
