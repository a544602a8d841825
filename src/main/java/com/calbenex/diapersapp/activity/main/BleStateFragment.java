/*
 * Hosts three pages in a locked pager: the connect page, HomeFragment and RemoteSyncFragment,
 * moving between them on tab-switch events, BLE events, resume and becoming visible. currentPage
 * is public and is read by BleInitFragment to decide whether its animation may run. Each page
 * change posts HOME_TAB_INDEX for the children. switchPage sends onHiddenChanged to the outgoing
 * and incoming fragments before moving without smooth scroll.
 */
package com.calbenex.diapersapp.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.lib.adapter.TabPagerAdapter;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.view.ScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BleStateFragment extends BaseFragment {

    @ViewInject(id = R.id.home_iv_tag)
    private ImageView mIvTag;
    @ViewInject(id = R.id.common_viewpager)
    private ScrollViewPager mPager;

    private TabPagerAdapter mAdapter;
    private List<BaseFragment> fragments;

    /**
     * Tabs: 0: ble init page 1: ble data page 2: remote sync page
     */
    public int currentPage = 0;
    private View rootView;

    /**
     * Updates currentPage before posting, so subscribers that read it see the new index. mIvTag
     * shows only on pages 0 and 1 when AppConfig.isUpgraded is true.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            currentPage = arg0;
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.HOME_TAB_INDEX, currentPage));
            if ((currentPage == 0 || currentPage == 1) && AppConfig.isUpgraded(getAppContext())) {
                mIvTag.setVisibility(View.VISIBLE);
            } else {
                mIvTag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void switchPage(int index) {
        // Skips with a warning when the pager is missing, the page is already showing, or index is
        // past the last fragment (for example 3 with three fragments).
        if (mPager == null || index == currentPage || index >= fragments.size()) {
            LogUtils.warn(TAG, "Can not switch pager to " + index +
                    " currentPage:" + currentPage + " size:" + mAdapter.getCount());
            return;
        }

        // The hidden notices use currentPage's old value; onPageSelected then updates it after
        // setCurrentItem.
        fragments.get(currentPage).onHiddenChanged(true);
        fragments.get(index).onHiddenChanged(false);
        mPager.setCurrentItem(index, false);
    }

    public static BleStateFragment newInstance() {
        return new BleStateFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_baby_home, null);
        return rootView;
    }

    @Override
    public void initData() {
        // The order of this list fixes the page indexes used in this class: 0 connect, 1
        // HomeFragment, 2 RemoteSyncFragment.
        fragments = new ArrayList<>();
        fragments.add(new BleInitFragment());
        fragments.add(new HomeFragment());
        fragments.add(new RemoteSyncFragment());

        mAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        mPager.setLocked(true);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void onMessage(TaskMessage msg, Object... objects) {

    }

    @Override
    public void initListeners() {

    }

    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            int tabIndex;

            switch (event.type) {
                case HOME_TAB_SWITCH:
                    // The target page comes from event.count and is checked in switchPage.
                    tabIndex = event.count;
                    break;
                case APP_VERSION_ERROR:
                    // Switch tab index to BleInitFragment on an app version error when not connected.
                    if (!AppConfig.isRemoteMode) {
                        tabIndex = 0;
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }

            switchPage(tabIndex);
        }
    }

    public void onEventMainThread(BleEvent bleEvent) {
        // While AppConfig.isRemoteMode is set, BLE events never move the pager.
        if (AppConfig.isRemoteMode) {
            LogUtils.debug(TAG, "Can not switch to page, current is remote page. BleState:" + bleEvent.state);
            return;
        }

        // Goes to page 1 only when connected with data and no data error; every other state,
        // including CONNECTING, goes back to page 0.
        if (ConnectState.CONNECTED == bleEvent.state && bleEvent.getData() != null && !bleEvent.isDataError) {
            switchPage(1);
        } else {
            switchPage(0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updatePageState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageState();
    }

    /**
     * Derives the page from the service. Page 2 is kept. A connected device with no data error
     * goes to page 1 when the state is CONNECTED and the last event is null or carries data. Such
     * a device in another state keeps the current page. Everything else goes to page 0; for
     * example, CONNECTED with a last event lacking data falls through to page 0.
     */
    private void updatePageState() {
        BlueToothService service = BlueToothService.getInstance();
        if (service != null) {
            LogUtils.info(TAG, "do page action,connected:" + service.isDeviceConnected() + ", no power:" + service.isNoPower() +
                    " " + service.getConnectState() + " " + currentPage +
                    " error:" + hasBleError());
        }

        // Checked after the log, so the service state is logged even before the view exists.
        if (mPager == null) {
            return;
        }

        // The remote sync page is never switched away from here
        if (currentPage == 2) {
            return;
        }

        if (service != null && service.isDeviceConnected() && !hasBleError()) {
            if (service.getConnectState() != ConnectState.CONNECTED) {
                return;
            }
            if (service.getLastEvent() == null || service.getLastEvent().getData() != null) {
                switchPage(1);
                return;
            }
        }

        switchPage(0);
    }

    private boolean hasBleError() {
        BlueToothService service = BlueToothService.getInstance();
        // False when no service instance exists.
        return service != null && service.isDataError();
    }
}
