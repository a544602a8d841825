/*
 * Shows the stored baby messages as a list that grows downward from the local database, one page
 * at a time. The only state between pages is the time cursor lastTime. initData loads the first
 * page before the adapter is attached. Each bottom-of-list request goes through UIHandler to
 * handleMessage, which either loads the next page below the cursor and moves the cursor back, or
 * ends loading.
 */
package com.calbenex.diapersapp.activity.find;

import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.mob.tools.utils.UIHandler;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.adapter.MessageAdapter;
import com.calbenex.diapersapp.db.dao2.SendMsgDao;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.view.refresh.IXListViewBottomListener;
import com.calbenex.lib.view.refresh.RefreshListView;

import java.util.List;

/**
 * 宝宝消息
 */
public class BabyMsgActivity extends BaseActivity implements Handler.Callback {

    @ViewInject(id = R.id.common_listview)
    private RefreshListView mListView;

    private MessageAdapter mAdapter;
    private SendMsgDao mBabyMsgDao;

    /**
     * Cursor for the next database query; it only moves backward, to one millisecond below the
     * time of the last message returned.
     */
    private long lastTime;

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.group_baby_msg));

        mAdapter = new MessageAdapter(this);
        mBabyMsgDao = MainApplication.getInstance().getSendMsgDao();

        // Pull-down refresh is off; rows are added only at the bottom, loaded automatically when
        // the list reaches its end.
        mListView.setDropDownStyle(false);
        mListView.setOnBottomStyle(true);
        mListView.setAutoLoadOnBottom(true);
        mListView.setBottomShowOutOfScreen(true);

        // Starts one day ahead of now (86,400,000 ms), so messages stamped slightly in the future
        // still fall inside the first page.
        lastTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        List<SendMsgEntity> list = loadMessages(lastTime);
        if (list != null && list.size() > 0) {
            mAdapter.addItems(list);
            lastTime = list.get(list.size() - 1).getTime() - 1;
        }

        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initListeners() {
        mListView.setOnBottomListener(new IXListViewBottomListener() {
            @Override
            public void onGetMore() {
                // The load is not done inside the listener; an empty message with what 0 goes to
                // UIHandler, which calls handleMessage on this activity.
                UIHandler.sendEmptyMessage(0, BabyMsgActivity.this);
            }
        });
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_baby_msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        List<SendMsgEntity> list = loadMessages(lastTime);
        if (list != null && list.size() > 0) {
            mAdapter.addItems(list);
            lastTime = list.get(list.size() - 1).getTime() - 1;
        } else {
            // A null or empty page means nothing older is stored, so bottom loading stops.
            mListView.setNoMore();
        }
        mListView.onBottomComplete();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 从数据库加载
     */
    private List<SendMsgEntity> loadMessages(long time) {
        return mBabyMsgDao.findBefore(time);
    }
}
