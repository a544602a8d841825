/*
 * Shows today's diaper stats for the chosen baby and lets the user share them. initData builds one
 * summary string, shows it in mTvSummary and gives the same text to a SharePopupWindow. The share
 * button opens that popup, and onDestroy tidies it up. mTvSummary must be bound before initData
 * runs, since initData writes to it.
 */
package com.calbenex.diapersapp.activity.share;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.helper.StatsCalculator;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.view.popup.SharePopupWindow;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;

/**
 * 分享统计：今天的尿布统计（本地数据），经分享面板发出
 */
public class ShareActivity extends BaseActivity {

    @ViewInject(id = R.id.share_tv_summary)
    private TextView mTvSummary;
    @ViewInject(id = R.id.share_bt_share, click = true)
    private Button mBtShare;

    private SharePopupWindow sharePopwin;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share_stat_title);
        }
        // The baby id comes from the "baby_id" preference and is 0 when unset. A null baby is
        // allowed: it gives an empty name here and a null picture for the share.
        BabyEntity baby = MainApplication.getInstance().getBaby(PrefsUtils.getInt(this, "baby_id", 0));
        long dayStart = DateUtils.getTodayStart().getTime();
        // Counts cover today only, from the start of today to the end of that same day.
        DataDayEntity day = new StatsCalculator().getDayEntity(dayStart, DateUtils.getDayEnd(dayStart).getTime());
        // urineCapacity is cut to an int, so 12.9 shows as 12.
        String summary = getString(R.string.share_stat_text, baby != null ? baby.getName() : "",
                day.urineTimes, (int) day.urineCapacity, day.shitTimes);
        mTvSummary.setText(summary);

        sharePopwin = new SharePopupWindow(this);
        sharePopwin.setShareContent(getString(R.string.share_stat_title), summary,
                AppConfig.getCurrentDownloadUrl(), baby != null ? baby.getHeadPic() : null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_bt_share) {
            // Shown at the bottom of the window with no offset.
            sharePopwin.showAtLocation(mTvSummary, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on sharePopwin having been created in initData.
        sharePopwin.dismissLoading();
    }
}
