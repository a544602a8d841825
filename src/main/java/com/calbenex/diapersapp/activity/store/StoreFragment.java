/*
 * Shows the store screen as a fragment: cached adverts and goods appear first, pull-to-refresh and
 * load-more ask RequestHelper for adverts and goods pages, and onMessage applies each reply to the
 * carousel, the adapter and the DAO caches. createView inflates the layout, initData builds the
 * header and adapter from the cache, and initListeners wires the list and starts the first
 * refresh. The fields currentPage and size decide which page comes next, whether a reply replaces
 * or extends the rows, and which state showEmptyState picks. A RefreshEvent can also restart the
 * load.
 */
package com.calbenex.diapersapp.activity.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.adapter.StoreListAdapter;
import com.calbenex.diapersapp.db.dao.AdvertDao;
import com.calbenex.diapersapp.db.dao.GoodsDao;
import com.calbenex.diapersapp.entity.AdvertEntity;
import com.calbenex.diapersapp.entity.GoodsEntity;
import com.calbenex.diapersapp.entity.GoodsListEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.helper.PageTracker;
import com.calbenex.diapersapp.view.EmptyView;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.refresh.AdapterView;
import com.calbenex.lib.view.refresh.IXListViewBottomListener;
import com.calbenex.lib.view.refresh.IXListViewRefreshListener;
import com.calbenex.lib.view.refresh.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BaseFragment {

    @ViewInject(id = R.id.refresh_list)
    private RefreshListView mListView;
    @ViewInject(id = R.id.view_empty)
    private EmptyView mEmptyView;
    /**
     * Both DAOs are read from MainApplication when the fragment is constructed, so the application
     * instance must exist by then.
     */
    private GoodsDao mGoodsDao = MainApplication.getInstance().getGoodsDao();
    private AdvertDao mAdDao = MainApplication.getInstance().getAdvertDao();
    private List<com.calbenex.diapersapp.entity.GoodsEntity> mList;
    StoreListAdapter mListAdapter;
    /**
     * Next goods page to request; refresh and the error-view tap reset it to 1, and each goods
     * reply with items adds one.
     */
    int currentPage = 1;
    /**
     * Advert count from the last carousel build, checked by showEmptyState on page 1.
     */
    int size = 0;
    private InfiniteIndicatorLayout indicator;
    private View mHeaderView;


    /**
     * If no app takes ACTION_VIEW and startActivity throws, the URL opens in BrowserActivity
     * inside the host activity.
     */
    private void openUrl(String url) {
        try {
            // try android default
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            BrowserActivity.launch(getActivity(), url);
        }
    }

    /**
     * Non-empty input clears and refills the carousel; null or empty input keeps the old slides.
     * Slides are made only for adverts with a picture, though size counts every advert.
     */
    private void showAds(List<AdvertEntity> ads) {
        if (!ListUtil.isEmpty(ads)) {
            size = ads.size();
            indicator.a();
            for (AdvertEntity ad : ads) {
                if (!StringUtils.isEmpty(ad.getPic())) {
                    cn.lightsky.infiniteindicator.slideview.f sliderView = new cn.lightsky.infiniteindicator.slideview.f(
                            getActivity());
                    sliderView.a(ad.getPic())
                            .a(BaseSliderView.ScaleType.Fit)
                            .a(2130837636).a(adListener);
                    // The URL is stored in the slider's bundle under "extra" so adListener can
                    // read it on click.
                    Bundle bundle = sliderView.f();
                    bundle.putString("extra", ad.getUrl());
                    indicator.a(sliderView);
                }
            }
            indicator
                    .setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        }

    }

    /**
     * Created at construction, before initData calls showAds, so every slide gets a non-null
     * listener.
     */
    private cn.lightsky.infiniteindicator.slideview.e adListener = new cn.lightsky.infiniteindicator.slideview.e() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            String url = slider.f().getString("extra");
            if (!StringUtils.isEmpty(url)) {
                openUrl(url);
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // No parent is given, so the layout is not attached to the container here.
        return inflater.inflate(2130968649, null);
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    public void initData() {
        mEmptyView.setCurrentState(EmptyView.STATE.LOADING, 2131230908);
        mList = new ArrayList<com.calbenex.diapersapp.entity.GoodsEntity>();
        mListAdapter = new StoreListAdapter(getActivity());
        mListView.setDropDownStyle(true);
        mListView.setOnBottomStyle(false);
        // The header is inflated on its own and given to the adapter through setPagerView.
        mHeaderView = LayoutInflater.from(getAppContext()).inflate(
                2130968685, null);
        indicator = (InfiniteIndicatorLayout) mHeaderView
                .findViewById(R.id.indicator_1);
        indicator.setScrollDurationFactor(9.0);

        // Cache first: adverts and goods from the DAOs fill the screen until the page-1 reply
        // replaces them.
        List<AdvertEntity> adAll = mAdDao.getAll();
        showAds(adAll);
        mListAdapter.setPagerView(mHeaderView);
        List<GoodsEntity> goodsAll = mGoodsDao.getAll();
        if (!ListUtil.isEmpty(goodsAll)) {
            mListAdapter.addItems(goodsAll);
        }
        mListView.setAdapter(mListAdapter);
        PageTracker.trackPage(this);
    }

    @Override
    public void initListeners() {
        mListView.setOnRefreshListener(new IXListViewRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads the adverts and the first goods page.
                currentPage = 1;
                RequestHelper.getAdverts(StoreFragment.this);
                RequestHelper.getGoodsList(StoreFragment.this, currentPage);
            }
        });

        mListView.setOnBottomListener(new IXListViewBottomListener() {

            @Override
            public void onGetMore() {
                // currentPage already points past the last loaded page, so this fetches the next
                // one.
                RequestHelper.getGoodsList(StoreFragment.this, currentPage);
            }
        });

        // Runs after the refresh listener is registered, so the first load goes through onRefresh.
        mListView.startRefresh();

        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                    }
                });

        mEmptyView
                .setOnEmptyViewClickListener(new EmptyView.onEmptyViewClickListener() {
                    @Override
                    public void onEmptyViewClick(EmptyView.STATE currentState) {
                        // Only a tap on the error state reloads, and always from page 1.
                        if (currentState == EmptyView.STATE.NOT_NORMAL) {
                            currentPage = 1;
                            mListView.startRefresh();
                        }

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart and onResume in onResume for Umeng page tracking.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(getActivity());
        if (indicator != null) {
            indicator.d();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(getActivity());
        if (indicator != null) {
            indicator.c();
        }
    }

    @Override
    public void onMessage(TaskMessage msg, Object... args) {
        // Stops the refresh or load-more animation for every reply before handling it.
        mListView.onRefreshComplete();

        if (msg.resultCode != 1000) {
            // Result codes other than 1000 are failures. While currentPage is still 1 an advert
            // failure is not skipped: it goes on to showEmptyState like a goods failure and can
            // bring up the error view.
            if (msg.taskId == 40 && currentPage != 1) {
                // Goods rows are already loaded; an advert failure leaves the list as it is.
                return;
            }
            if (!NetStateUtils.isNetworkAvailable(getAppContext())) {
                // 显示网络异常
                this.showEmptyState(false, 2131231060);
            } else {
                // 可能是其他原因
                if (StringUtils.isEmpty(msg.errorMsg)) {
                    // 显示未知错误
                    this.showEmptyState(false, 2131231225);
                } else {
                    // 显示服务器报的错
                    this.showEmptyState(false, msg.errorMsg);
                }
            }
        } else {
            // Set to NORMAL first; a goods reply with no usable rows switches it again through
            // showEmptyState.
            mEmptyView.setCurrentState(EmptyView.STATE.NORMAL, "");
            switch (msg.taskId) {
                // A non-empty advert list rebuilds the carousel and overwrites the advert cache;
                // null or empty leaves both.
                case 40: {
                    List<AdvertEntity> result = (List<AdvertEntity>) msg.result;
                    if (result != null && result.size() > 0) {
                        size = result.size();
                        showAds(result);
                        mAdDao.clear();
                        mAdDao.insert(result);
                    }
                }
                break;
                // Goods arrive grouped by category; the loop takes the first category named by the
                // literal and stops there, using its list only when it is non-empty.
                case 41: {
                    List<GoodsListEntity> result;
                    result = (List<GoodsListEntity>) msg.result;
                    if (result == null || result.size() <= 0) {
                        this.showEmptyState(false, 2131231221);
                    } else {
                        List<GoodsEntity> goodList = null;
                        for (GoodsListEntity goodsListEntity : result) {
                            if (goodsListEntity.name.equals("尿不湿")) {
                                if (goodsListEntity.goodList != null
                                        && goodsListEntity.goodList.size() > 0) {
                                    goodList = goodsListEntity.goodList;
                                }
                                break;
                            }
                        }
                        if (goodList != null) {
                            // Page 1 overwrites the rows and the cache; later pages append, so the
                            // cache holds every page loaded. Example: 10 items on page 1 then 8 on
                            // page 2 give 18 rows and currentPage 3.
                            if (currentPage == 1) {
                                mListAdapter.setItems(goodList);
                                mGoodsDao.clear();
                                mGoodsDao.insert(goodList);
                            } else {
                                mListAdapter.addItems(goodList);
                                mGoodsDao.insert(goodList);
                            }
                            if (goodList.size() > 0) {
                                currentPage++;
                            } else {
                                this.showEmptyState(false, 2131231221);
                            }
                        } else {
                            this.showEmptyState(false, 2131231221);
                        }
                    }

                }

                default:
                    break;
            }
        }

    }

    /**
     * A RefreshEvent of type REFRESH_STAT_DATA_RESUME restarts the list refresh; a null event or
     * any other type is ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case REFRESH_STAT_DATA_RESUME:
                    mListView.startRefresh();
                    break;
            }
        }
    }

    /**
     * Turns the resource id into text for the String overload.
     */
    private void showEmptyState(boolean show, int stringId) {
        showEmptyState(show, getString(stringId));
    }

    /**
     * On page 1 the list stays only if adverts were shown and the adapter has rows, otherwise the
     * error view appears with desc; past page 1 the list stays and load-more is stopped. Example:
     * a failure at currentPage 2 gives NORMAL and setNoMore.
     */
    private void showEmptyState(boolean show, String desc) {
        if (currentPage == 1) {
            // 第一页有数据就显示列表
            if (size != 0 && mListAdapter.getCount() != 0) {
                mEmptyView.setCurrentState(EmptyView.STATE.NORMAL, desc);
            } else {
                mEmptyView.setCurrentState(EmptyView.STATE.NOT_NORMAL, desc);
            }
        } else {

            mEmptyView.setCurrentState(EmptyView.STATE.NORMAL, desc);
            mListView.setNoMore();
        }
        // A true show overrides the choice above with the error view; the callers here pass false.
        if (show) {
            mEmptyView.setCurrentState(EmptyView.STATE.NOT_NORMAL, desc);
        }
    }

}
