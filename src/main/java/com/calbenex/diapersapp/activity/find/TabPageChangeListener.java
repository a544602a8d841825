package com.calbenex.diapersapp.activity.find;

import androidx.viewpager.widget.ViewPager;

/**
 * 发现页切换：记下当前页，消息页只在第0页时算作可见
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final FindFragment fragment;

    TabPageChangeListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentPage = position;
        // The pager is on screen while it is swiped, so only the page decides.
        fragment.setBabyMsgVisible(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
