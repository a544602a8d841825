/*
 * Serves a fixed list of BaseFragments as ViewPager pages, with optional titles supplied
 * separately.
 */
package com.calbenex.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calbenex.lib.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List<BaseFragment> fragments = null;

	public TabPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		// A null list becomes empty. Otherwise the caller's list is kept by reference, so later
		// changes to it change the page count.
		if (fragments == null)
			this.fragments = new ArrayList<BaseFragment>();
		else
			this.fragments = fragments;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A titles array shorter than the page count falls back to the base title for the rest.
		// For example, two titles and three pages leave page 2 with the base class's title.
		if (titles != null && titles.length > position) {
			return titles[position];
		}else {
			return super.getPageTitle(position);
		}
	}
}
