/*
 * A swappable slot: inflate a view, show it in place, or restore the original.
 */
package com.calbenex.diapersapp.view.loading;

import android.view.View;

public interface LoadingContainer {
	View inflateView(int res);
	
	void show(View view);
	
	void restore();
}
