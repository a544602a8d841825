/*
 * Shows the newest two baby messages above a list of weekly diaper reports, and keeps both current
 * as app events arrive. Reports are first shown from the local WeekReportDao, then fetched from
 * the server through RequestHelper. The server's answer returns in onMessage, where it is saved
 * and shown. The fields page and currentTime carry the paging state between a request and its
 * answer: page 1 replaces the list and later pages append to it. Becoming visible refreshes the
 * message strip, resets the unread count and marks messages read, while AppConfig.isBabyMsgVisible
 * records whether the strip is on screen.
 */
package com.calbenex.diapersapp.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.family.FamilyActivity;
import com.calbenex.diapersapp.activity.invitation.BabyAddActivity;
import com.calbenex.diapersapp.adapter.WeekReportAdapter;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.dao2.SendMsgDao;
import com.calbenex.diapersapp.db.dao2.WeekReportDao;
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.diapersapp.entity.WeekReportListEntity;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.event.MsgEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.BabyFamilyMsgLayout;
import com.calbenex.diapersapp.view.SimpleSwipyRefreshLayout;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝尿布周报Fragment
 */
public class BabyUrineMsgFragment extends BaseFragment {

    @ViewInject(id = R.id.swipyrefreshlayout)
    private SimpleSwipyRefreshLayout mSwipyLayout;
    @ViewInject(id = R.id.common_listview)
    private ListView mListView;
    @ViewInject(id = R.id.baby_group_emptyview)
    private View mEmptyView;

    /**
     * 消息布局
     */
    @ViewInject(id = R.id.bfml_msg)
    private BabyFamilyMsgLayout mMsgLayout;

    /**
     * 宝宝尿布周报数据库
     */
    private WeekReportDao reportDao;
    private WeekReportAdapter mReportAdapter;
    private SendMsgDao mBabyMsgDao;

    /**
     * Upper time bound sent with each report request, set to seven days past now whenever a fresh
     * first page is requested; it stays 0 until then.
     */
    private long currentTime = 0;
    /**
     * Number of the next page to request; the server's nextPage replaces it after each successful
     * answer, and every fresh first-page load resets it to 1.
     */
    private int page = 1;

    public static Fragment newInstance() {
        Fragment fragment = new BabyUrineMsgFragment();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater renderer, ViewGroup container, Bundle bundle) {
        View view = renderer.inflate(R.layout.fragment_find_babymsg, container, false);

        return view;
    }

    @Override
    protected void initView(View view) {
        mMsgLayout.setClickEventListener(new BabyFamilyMsgLayout.ClickListener() {
            @Override
            public void onOpenMoreClick() {
                openActivity(BabyMsgActivity.class);
            }

            @Override
            public void onMsgClick(SendMsgEntity msg) {
            }

            @Override
            public void onEmptyClick() {
                // A stored baby id of 0 means no baby is set up, so the user is sent to add one
                // rather than to the family screen.
                int baby_id = PrefsUtils.getInt(getAppContext(),
                        "baby_id", 0);
                if (baby_id != 0) {
                    openActivity(FamilyActivity.class);
                } else {
                    openActivity(BabyAddActivity.class);
                }
            }
        });

    }

    @Override
    public void initData() {
        // Refresh works from both ends: a top pull reloads page 1, and a bottom pull asks for the
        // page held in page.
        mSwipyLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipyLayout.setViewGroup(mListView);

        mReportAdapter = new WeekReportAdapter(getActivity());
        // This must be set before onHiddenChanged below, which calls markAllRead on it directly.
        mBabyMsgDao = MainApplication.getInstance().getSendMsgDao();

        mListView.setAdapter(mReportAdapter);

        // Called directly so the first display does the same work as becoming visible: show the
        // messages, reset the unread count and mark them read.
        onHiddenChanged(false);
        // reportDao is assigned only in refreshReports, and onMessage saves through it, so
        // this must run before any report response arrives.
        refreshReports();
    }

    @Override
    public void initListeners() {

        mSwipyLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a top pull resets to page 1; a bottom pull keeps the page set by the last
                // answer, so it fetches the following page with the same currentTime.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                }
                RequestHelper.getWeekReports(BabyUrineMsgFragment.this, currentTime, page);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeekReportEntity entity = (WeekReportEntity) mReportAdapter.getItem(position);
                if (entity != null) {
                    // The request URL is built on the entity only when it is missing, because
                    // WeekReportActivity loads whatever URL the entity carries.
                    if (StringUtils.isEmpty(entity.getRequestUrl())) {
                        entity.setRequestUrl();
                    }
                    WeekReportActivity.start(getActivity(), entity);
                }
            }
        });
    }

    @Override
    public void onMessage(TaskMessage msg, Object... args) {

        // The spinner is stopped before any check, so it also stops on failed or unknown answers.
        mSwipyLayout.setRefreshing(false);

        // 不按正常规则处理的消息
        if (msg.resultCode != 1000) {
            return;
        }

        if (msg.taskId == 161) {
            WeekReportListEntity listEntity = (WeekReportListEntity) msg.result;

            if (listEntity == null) {
                return;
            }

            if (listEntity.isResultOk()) {
                List<WeekReportEntity> list = listEntity.getReportList();

                // An empty page leaves the list as it is; only an empty first page shows the empty
                // view, since on later pages it just means there are no more reports.
                if (!ListUtil.isEmpty(list)) {
                    // 显示
                    mEmptyView.setVisibility(View.GONE);
                    // 更新数据库
                    reportDao.insertAll(listEntity.getReportList());

                    if (page == 1) {
                        mReportAdapter.setItems(list);
                    } else {
                        mReportAdapter.addItems(list);
                    }
                } else {
                    // 加载更多，没有数据
                    if (page == 1) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }

                // Updated only after a successful answer; after any other result code the method
                // returns early and page keeps its value, so the next bottom pull asks for the
                // same page again.
                if (listEntity.page != null) {
                    page = listEntity.page.nextPage;
                }
            }
        }
    }

    /**
     * 刷新消息列表
     */
    private void refreshMsgList() {
        // The dao is fetched here when this runs before initData has set it, for example from an
        // early onHiddenChanged.
        if (mBabyMsgDao == null) {
            mBabyMsgDao = MainApplication.getInstance().getSendMsgDao();
        }
        // Called before markAllRead in the callers, so the messages are shown before they are
        // marked read.
        mMsgLayout.setMsgList(mBabyMsgDao.findNewest(2L));
    }

    /**
     * 刷新报表
     */
    private void refreshReports() {

        reportDao = MainApplication.getInstance().getWeekReportDao();
        /**
         * 先从数据库加载
         */
        List<WeekReportEntity> list = reportDao.getAll();

        // Cached reports replace the list at once; an empty cache clears the list and shows the
        // empty view before any network answer arrives.
        if (!ListUtil.isEmpty(list)) {
            // 显示
            mEmptyView.setVisibility(View.GONE);
            mReportAdapter.setItems(list);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mReportAdapter.clearItems();
        }

        int baby_id = PrefsUtils.getInt(getAppContext(), "baby_id", 0);

        /**
         * 请求网络
         */
        if (baby_id != 0) {
            // Without a stored baby id, only the cache is shown. With one, a fresh first page is
            // requested; 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in an int, so the
            // bound is one week past now.
            page = 1;
            currentTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
            RequestHelper.getWeekReports(this, currentTime, 1);
        }
    }

    /**
     * Called by EventBus on the main thread for each MsgEvent posted while this object is
     * registered as a subscriber.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event == null) {
            return;
        }

        switch (event.type) {
            case GET_MSG_DATA:
                int baby_id = PrefsUtils.getInt(getAppContext(), "baby_id", 0);
                // Messages for any baby other than the one stored as baby_id are ignored.
                if (baby_id == event.getSendMsg().getBabyId()) {
                    refreshMsgList();
                    // Messages are marked read only while the fragment is shown; when it is hidden
                    // they stay unread until onHiddenChanged(false).
                    if (!isHidden()) {
                        mBabyMsgDao.markAllRead();
                    }
                    // A new weekly report message also reloads the report list from page 1 with a
                    // new time bound.
                    if (event.getSendMsg().getMsgType() == MsgType.TYPE_BABY_WEEK_REPORT) {
                        page = 1;
                        currentTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
                        RequestHelper.getWeekReports(this, currentTime, 1);
                    }
                }
                break;
            case MSG_CLEAR:
                mMsgLayout.setMsgList(new ArrayList<SendMsgEntity>());
                break;
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            // Reloads page 1 with the stored currentTime rather than a new one, which is still 0
            // if no fresh load has happened yet.
            case REFRESH_STAT_DATA_RESUME:
                page = 1;
                RequestHelper.getWeekReports(this, currentTime, 1);
                break;
            case UPDATE_FAMILY:
                // Only a count of exactly 2 reloads the reports; any other count leaves them as
                // they are.
                if (event.count == 2) {
                    page = 1;
                    currentTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
                    RequestHelper.getWeekReports(this, currentTime, 1);
                }
                break;
            case UPDATE_BABY_INFO:
                refreshMsgList();
                // Reports are rebuilt from cache and server only when the event carries no data;
                // otherwise only the messages are refreshed.
                if (event.data == null) {
                    refreshReports();
                }
                break;
            case USER_SWITCH:
                refreshMsgList();
                refreshReports();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // 刷新动作前先重置红点
            EventBus.getDefault().post(new MsgEvent(MsgEvent.Type.UNREAD_MSG_NUM, 0));

            refreshMsgList();
            // 提示消息已读取
            mBabyMsgDao.markAllRead();
        }

        // 当前没有显示时清除消息提示
        AppConfig.isBabyMsgVisible = !hidden;
    }

    /**
     * Marks the messages as on screen or not, for a host that shows this fragment in a pager.
     */
    public void setMsgVisible(boolean visible) {
        AppConfig.isBabyMsgVisible = visible;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always counts as not visible, because onHiddenChanged is not called on a pause.
        AppConfig.isBabyMsgVisible = false;
    }
}
