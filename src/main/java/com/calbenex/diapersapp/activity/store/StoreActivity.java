/*
 * Shows a store screen whose list carries an advert carousel as its header, filled first from the
 * advert and goods DAOs and then replaced by server results. initData builds the header and
 * adapter from the cache, and initListeners wires pull-to-refresh and load-more to RequestHelper
 * and then starts the first refresh. Replies come back through onMessage, which updates the
 * carousel, the adapter and both caches. The fields currentPage and size are shared state:
 * currentPage picks the next goods page and whether a reply replaces or extends the list, and size
 * feeds the empty-state choice in showEmptyState.
 */
package com.calbenex.diapersapp.activity.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.adapter.StoreListAdapter;
import com.calbenex.diapersapp.entity.AdvertEntity;
import com.calbenex.diapersapp.entity.GoodsEntity;
import com.calbenex.diapersapp.entity.GoodsListEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.EmptyView;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.refresh.IXListViewBottomListener;
import com.calbenex.lib.view.refresh.IXListViewRefreshListener;
import com.calbenex.lib.view.refresh.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Store screen: an advert carousel header above a goods list. It shows the local cache first, then
 * replaces it with network results delivered to onMessage().
 */
public class StoreActivity extends BaseActivity {

    @ViewInject(id = R.id.refresh_list)
    private RefreshListView mListView;
    @ViewInject(id = R.id.view_empty)
    private EmptyView mEmptyView;
    private com.calbenex.diapersapp.db.dao.GoodsDao mGoodsDao;
    private com.calbenex.diapersapp.db.dao.AdvertDao mAdDao;
    private List<com.calbenex.diapersapp.entity.GoodsEntity> mList;
    StoreListAdapter mListAdapter;
    /**
     * Next goods page to request, starting at 1; the refresh listener and the error-view tap reset
     * it to 1, and each goods reply that yields items advances it by one.
     */
    int currentPage = 1;
    /**
     * Count of adverts last given to the carousel; showEmptyState keeps the page-1 list visible
     * only while this is non-zero.
     */
    int size = 0;

    private InfiniteIndicatorLayout indicator;
    private View mHeaderView;

    @Override
    public void initContentView() {
        setContentView(2130968649);
    }

    @Override
    public void initData() {
        // The action bar can be absent under a theme without one, so the title and Up arrow are
        // set only when it exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(2131231122));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mGoodsDao = MainApplication.getInstance().getGoodsDao();
        mAdDao = MainApplication.getInstance().getAdvertDao();
        // Loading stays until onMessage sets NORMAL or showEmptyState picks a state from a reply.
        mEmptyView.setCurrentState(EmptyView.STATE.LOADING, 2131230908);
        mList = new ArrayList<com.calbenex.diapersapp.entity.GoodsEntity>();
        mListAdapter = new StoreListAdapter(this);
        mListView.setDropDownStyle(true);
        mListView.setOnBottomStyle(false);
        // Inflated without a parent, so the header is a standalone view that setPagerView hands to
        // the adapter rather than to the list view.
        mHeaderView = LayoutInflater.from(getApplicationContext()).inflate(
                2130968685, null);
        indicator = (InfiniteIndicatorLayout) mHeaderView
                .findViewById(R.id.indicator_1);
        indicator.setScrollDurationFactor(9.0);
        // Cached adverts and goods are shown before any network call, so the screen has content
        // while the first refresh runs; the later page-1 reply replaces both.
        List<AdvertEntity> adAll = mAdDao.getAll();
        showAds(adAll);
        mListAdapter.setPagerView(mHeaderView);
        List<GoodsEntity> goodsAll = mGoodsDao.getAll();
        if (!ListUtil.isEmpty(goodsAll)) {
            mListAdapter.addItems(goodsAll);
        }
        mListView.setAdapter(mListAdapter);
        com.calbenex.diapersapp.helper.PageTracker.trackPage(this);
    }

    @Override
    public void initListeners() {
        mListView.setOnRefreshListener(new IXListViewRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads the adverts and the first goods page.
                currentPage = 1;
                RequestHelper.getAdverts(StoreActivity.this);
                RequestHelper.getGoodsList(StoreActivity.this, currentPage);
            }
        });

        mListView.setOnBottomListener(new IXListViewBottomListener() {

            @Override
            public void onGetMore() {
                // Requests currentPage, which onMessage has already moved past the last loaded
                // page; after page 1 arrives with items it is 2, so this asks for page 2.
                RequestHelper.getGoodsList(StoreActivity.this, currentPage);
            }
        });

        // Called only after the refresh listener above is registered, so the listener is in place
        // when the list starts its first refresh.
        mListView.startRefresh();

        mListView
                .setOnItemClickListener(new com.calbenex.lib.view.refresh.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            com.calbenex.lib.view.refresh.AdapterView<?> parent,
                            View view, int position, long id) {

                    }
                });

        mEmptyView
                .setOnEmptyViewClickListener(new EmptyView.onEmptyViewClickListener() {
                    @Override
                    public void onEmptyViewClick(EmptyView.STATE currentState) {
                        // Only the error state reacts to a tap, and it reloads from page 1.
                        if (currentState == EmptyView.STATE.NOT_NORMAL) {
                            currentPage = 1;
                            mListView.startRefresh();
                        }

                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen with finish(), yet the call still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page and session opened in onResume, keeping the two calls paired.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
        if (indicator != null) {
            indicator.d();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        if (indicator != null) {
            indicator.c();
        }
    }

    @Override
    public void onMessage(TaskMessage msg, Object... args) {
        // Every reply, success or failure, ends the refresh or load-more animation first.
        mListView.onRefreshComplete();

        // Any result code other than 1000 is handled as a failure.
        if (msg.resultCode != 1000) {
            // A failed advert request keeps the current carousel; the goods result sets the state.
            if (msg.taskId == 40) {
                return;
            }
            // The branch below only picks the text; showEmptyState decides from currentPage, size
            // and the adapter count whether the list or the error view is shown.
            if (!NetStateUtils.isNetworkAvailable(getApplicationContext())) {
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
            // Cleared to NORMAL before dispatch; a goods reply with nothing usable overrides it
            // through showEmptyState.
            mEmptyView.setCurrentState(EmptyView.STATE.NORMAL, "");
            switch (msg.taskId) {
                // Task 40 carries adverts: a non-empty list rebuilds the carousel and replaces the
                // advert cache, while an empty or null one leaves both unchanged.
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
                // Task 41 carries goods grouped by category; only the first category whose name
                // equals the literal below is used, and the search stops there even when its list
                // is empty.
                case 41: {
                    List<com.calbenex.diapersapp.entity.GoodsListEntity> result;
                    result = (List<com.calbenex.diapersapp.entity.GoodsListEntity>) msg.result;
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
                            // Page 1 replaces the rows and the goods cache; later pages are
                            // appended to both. Example: page 1 with 10 items gives 10 rows and
                            // currentPage 2, then page 2 with 8 items gives 18 rows and
                            // currentPage 3.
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
                            // No usable category: on page 1 this can bring up the error view, and
                            // on later pages it turns off load-more.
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
     * Resolves the string resource and defers to the String overload.
     */
    private void showEmptyState(boolean show, int stringId) {
        showEmptyState(show, getString(stringId));
    }

    /**
     * The state follows currentPage, not the reply: on page 1 the list stays only when adverts
     * were shown and the adapter has rows, otherwise the error view shows desc. On later pages the
     * list stays and load-more stops; for example, a failed reply at currentPage 3 gives NORMAL
     * plus setNoMore.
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
        // show forces the error view over the choice above; every caller in this class passes
        // false.
        if (show) {
            mEmptyView.setCurrentState(EmptyView.STATE.NOT_NORMAL, desc);
        }
    }

    /**
     * Rebuilds the carousel only for a non-empty list, so null or empty input keeps the current
     * slides. Adverts without a picture get no slide, yet size still counts them.
     */
    private void showAds(List<AdvertEntity> ads) {
        if (!ListUtil.isEmpty(ads)) {
            size = ads.size();
            indicator.a();
            for (AdvertEntity ad : ads) {
                if (!StringUtils.isEmpty(ad.getPic())) {
                    cn.lightsky.infiniteindicator.slideview.f sliderView = new cn.lightsky.infiniteindicator.slideview.f(
                            StoreActivity.this);
                    sliderView.a(ad.getPic())
                            .a(BaseSliderView.ScaleType.Fit)
                            .a(2130837636).a(adListener);
                    // The advert URL rides in the slider's bundle under "extra", where adListener
                    // reads it back on click.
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
     * Field initialisers run during construction, so this listener already exists when initData
     * first calls showAds.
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

    private void openUrl(String url) {
        // ACTION_VIEW hands the URL to any app that handles it; if startActivity throws, such as
        // ActivityNotFoundException when none does, BrowserActivity opens it inside the app.
        try {
            // try android default
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            BrowserActivity.launch(this, url);
        }
    }

}
