/*
 * Shows a statistics screen with a day page and a week page under tabs, or an overlay asking the
 * user to add a baby when none is stored. initData builds the pages and links the tab strip to the
 * pager, and the page-change listener restarts the animation of whichever page gets selected. The
 * overlay's visibility comes from the stored "baby_id" preference each time the fragment is shown,
 * and from baby-info refresh events. Every show or hide change is also posted on the event bus.
 */
package com.calbenex.diapersapp.activity.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.lib.adapter.TabPagerAdapter;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment {

    @ViewInject(id = R.id.statistic_no_baby_view)
    private View mViewNotBaby;
    @ViewInject(id = R.id.statistic_add_baby)
    private Button mBtAddBaby;

    @ViewInject(id = R.id.common_indicator)
    private TabLayout mTabIndicator;
    @ViewInject(id = R.id.common_page)
    private ScrollViewPager mViewPager;
    private TabPagerAdapter mAdapter;
    private List<BaseFragment> fragments;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_statistics, null);
    }

    @Override
    public void initData() {
        fragments = new ArrayList<>();
        fragments.add(new DayFragment());
        fragments.add(new WeekFragment());
        mAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        mAdapter.setTitles(getResources().getStringArray(R.array.statistics_tab));
        mViewPager.setAdapter(mAdapter);
        // Setting the limit to the page count (two) keeps both pages retained even when they are
        // off screen.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mTabIndicator.setupWithViewPager(mViewPager);
        mBtAddBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(BabyAddActivity.class);
            }
        });
    }

    @Override
    protected void initView(View view) {

        // Runs the "shown" path once when the view is set up, so the overlay matches the stored
        // baby id from the start.
        onHiddenChanged(false);

    }

    @Override
    public void onMessage(TaskMessage msg, Object... args) {

    }

    @Override
    public void initListeners() {

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is cast to WeekFragment and any other position to DayFragment. This
                // relies on the order in which initData adds the pages, so reordering them would
                // make these casts fail.
                if (position == 1) {
                    ((WeekFragment) fragments.get(1)).replayAnimation();
                } else {
                    ((DayFragment) fragments.get(0)).playPulseAnimation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case UPDATE_BABY_INFO:
                BabyEntity entity = (BabyEntity) event.data;
                // The overlay is hidden only for a non-null baby with a positive id. For example,
                // a null entity or an id of 0 shows it again.
                mViewNotBaby.setVisibility(entity != null && entity.getId() > 0 ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // A missing preference reads as 0, which is treated as having no baby.
            if (PrefsUtils.getInt(getAppContext(), "baby_id", 0) == 0) {
                mViewNotBaby.setVisibility(View.VISIBLE);
            } else {
                mViewNotBaby.setVisibility(View.GONE);

                // fragments stays null until initData has run, so this check skips the hint for
                // earlier calls.
                if (fragments != null) {
                    fragments.get(mViewPager.getCurrentItem()).setUserVisibleHint(true);
                }
            }
        }
        // Posted on both showing and hiding, with the data set to true when the fragment becomes
        // visible.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.FRAGMENT_VISIABLE, !hidden));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same class name.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
