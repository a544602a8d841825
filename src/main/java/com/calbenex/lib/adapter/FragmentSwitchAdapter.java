/*
 * Shows one fragment of a list in a container at a time: showFragment hides the shown one, adds
 * the new one on its first show and only shows it later, which keeps its state.
 */
package com.calbenex.lib.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calbenex.lib.activity.BaseFragment;

import java.util.List;

/**
 * 在一个容器中切换显示Fragment：首次显示时添加，之后只隐藏/显示
 */
public class FragmentSwitchAdapter {
	private FragmentActivity activity;
	private List<BaseFragment> fragments;
	private int containerId;
	/**
	 * -1 until the first showFragment, so there is nothing to hide yet.
	 */
	private int currentIndex = -1;

	public FragmentSwitchAdapter(FragmentActivity activity, List<BaseFragment> fragments, int containerId) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
	}

	public void showFragment(int index) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Asking for the shown index again hides nothing and just shows it.
		if (currentIndex >= 0 && currentIndex != index) {
			ft.hide(fragments.get(currentIndex));
		}
		BaseFragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment);
		}
		ft.commit();
		currentIndex = index;
	}
}
