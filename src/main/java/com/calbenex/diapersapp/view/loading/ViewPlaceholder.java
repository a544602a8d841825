/*
 * Swaps another view into the exact slot a given view occupies in its parent, reusing that view's
 * index and layout params, and can swap the original back. The parent and slot are captured on the
 * first show, so the original view should be attached by then.
 */
package com.calbenex.diapersapp.view.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewPlaceholder implements LoadingContainer {
	
	private ViewGroup parentView;
	private ViewGroup.LayoutParams layoutParams;

	private int childIndex;
	
	private View currentView;
	
	private View view;
	
	public ViewPlaceholder(View view){
		this.view = view;
	}
	private void captureParent(){
		layoutParams = view.getLayoutParams();
		// A view without a parent falls back to the content frame of its root view; if it is not
		// found among the children, childIndex stays 0.
		parentView = (ViewGroup) (view.getParent() != null ? view.getParent() : view.getRootView().findViewById(android.R.id.content));
		
		int childCount = parentView.getChildCount();
		
		for(int index = 0; index < childCount; index++){
			if(view == parentView.getChildAt(index)){
				childIndex = index;
				break;
			}
		}
		currentView = view;
	}
	@Override
	public View inflateView(int res) {
		// Inflated with no parent, so the new view takes the original's layout params when it is
		// shown.
		return LayoutInflater.from(view.getContext()).inflate(res, null);
	}

	@Override
	public void show(View view) {
		
		if(parentView == null){
			captureParent();
		}
		currentView = view;
		
		// Nothing changes if this view already fills the slot; otherwise it is detached from any
		// other parent first, since addView rejects a view that has one, and the current occupant
		// is removed.
		if(parentView.getChildAt(childIndex) != view){
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null)
				parent.removeView(view);
			parentView.removeViewAt(childIndex);
			parentView.addView(view, childIndex, layoutParams);
		}
	}

	@Override
	public void restore() {
		// Restoring just shows the original view again in its captured slot.
		show(view);
	}
	

}
