/*
 * Counts down to "endTime" on an alarm that repeats every two minutes. Each firing stores the
 * whole minutes left in the "time" preference and posts UPDATE_URINE_TIME with that value. Once
 * the count reaches zero or endTime has passed, it resets AppConfig.lastTimestamp and the
 * preference, cancels the alarm and shows a notification. Otherwise it reschedules itself.
 */
package com.calbenex.diapersapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.util.AlarmScheduler;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;

import de.greenrobot.event.EventBus;

public class NoticeUrineReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				long flagTime = bundle.getLong("flagTime", 0);
				long nextTime = bundle.getLong("nextTime", 0);
                long endTime = bundle.getLong("endTime", 0);
                long currentTime = SystemClock.elapsedRealtime();
                // Integer division truncates. 90 s left gives 1, and 59 s left gives 0, which ends
                // the countdown.
                int interval = (int) ((endTime - currentTime) / (1000 * 60));
                PrefsUtils.putInt(context, "time", interval);
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_URINE_TIME, interval));

                // The step is 120,000 ms from the last scheduled time, not from now.
                nextTime = nextTime += (1000 * 60 * 2);
                LogUtils.debug("NoticeUrineReceiver", "urine next time:" + interval + " min later, next time:" + nextTime/ 60000 + " end time:" + endTime/ 60000);
                if (interval <= 0 || currentTime > endTime){
                    AppConfig.lastTimestamp = 0;
                    PrefsUtils.putInt(context, "time", 0);
                    AlarmScheduler.cancelAlarm(MainApplication.getInstance(), NoticeUrineReceiver.class, "com.calbenex.urinenotice");
                    NoticeHelper.getInstance().showNotification(context.getString(R.string.bluetooth_notice_content1), 11, AppConfig.launchFlagHome);
                }else {
                    // flagTime and endTime ride along unchanged in the bundle. Only nextTime
                    // moves.
                    bundle.putLong("nextTime", nextTime);
                    AlarmScheduler.scheduleAlarm(MainApplication.getInstance(), nextTime,
                            NoticeUrineReceiver.class,
                            "com.calbenex.urinenotice", bundle);
                }
			}
		}
	}
}
