/*
 * Runs a repeating diaper-change reminder driven by alarms. Each alarm carries "flagTime" and
 * "nextTime" in its extras, as elapsed-realtime millis. getNoticeInterval picks the next gap.
 * shouldNotify checks the BlueToothService state, preferences and the recent capacity average to
 * decide whether to show a notification with the time elapsed since flagTime. The alarm then
 * reschedules itself through AlarmScheduler with the advanced nextTime in the same bundle.
 */
package com.calbenex.diapersapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.util.AlarmScheduler;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.util.Calendar;

public class NoticeDiapersChangeReceiver extends BroadcastReceiver {

	/**
	 * Returns milliseconds, based on the local hour. From 8:00 to 21:59 the gap is 30 minutes when
	 * nextTime is less than a whole minute past flagTime (min is 0 or less), and 60 minutes
	 * otherwise. At night it is 2 hours. Example: at 10:00 with a 45-minute gap, min = 45 and the
	 * result is 3,600,000.
	 */
	public static int getNoticeInterval(long flagTime, long nextTime) {
		int period = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		long min = (nextTime - flagTime) / 60000;
		if (hour >= 8 && hour <= 21) {
			if (min <= 0) {
				period = 1000 * 60 * 30;
			} else {
				period = 1000 * 60 * 60;
			}
		} else {
			period = 1000 * 60 * 60 * 2;
		}
		return period;
	}

	/**
	 * Notifies only while the Bluetooth service is connected and reports a non-normal status. SHIT
	 * always notifies. With "notice_shit" on, other statuses are skipped. Otherwise it notifies
	 * once the average urine capacity of the three newest measured rows reaches the "progress"
	 * preference, which defaults to 0.
	 */
	private boolean shouldNotify(Context context) {
		BlueToothService service = BlueToothService.getInstance();
		if (service != null && service.isDeviceConnected()) {
			if (!ActivityStatus.isNotNormal(service.getActivityStatus())) {
				return false;
			}
			if (service != null && service.getActivityStatus() == ActivityStatus.SHIT) {
				return true;
			}
			boolean onlyShit = PrefsUtils.getBoolean(context, "notice_shit", false);
			if (onlyShit && service != null
					&& service.getActivityStatus() != ActivityStatus.SHIT) {
				return false;
			}
			int progress = PrefsUtils.getInt(MainApplication.getInstance(),
					"progress", 0);
			double urinateNum = MainApplication.getInstance()
					.getDiaperRecordDao().averageRecentCapacity();
			// With the default progress of 0, any average of zero or more passes.
			if (urinateNum >= progress) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing extras read as 0. A flagTime of 0 skips everything below, so the
				// reminder chain stops.
				long flagTime = bundle.getLong("flagTime", 0);
				long nextTime = bundle.getLong("nextTime", 0);
				int period = getNoticeInterval(flagTime, nextTime);
				long start = flagTime / 60000;
				long next = nextTime / 60000;
				// nextTime is moved forward before logging, so the log's "current time" is the old
				// nextTime and its "next time" is the new one.
				nextTime = nextTime + period;
				LogUtils.debug("NoticeDiapersChangeReceiver", "not changed start time "
						+ start + " ,next time:" + nextTime / 60000
						+ ", current time:" + next + " real time:" + SystemClock.elapsedRealtime() / 60000);
                boolean urinateNotify = PrefsUtils.getBoolean(context, "switch_notice_urine", true);
				if (flagTime != 0){
					// Writing back into the same bundle lets the next alarm read the advanced
					// time.
					bundle.putLong("nextTime", nextTime);
					if (shouldNotify(context)) {
						// Elapsed whole minutes since flagTime. Example: 135 minutes gives hour =
						// 2 and 15 left over, which reads "2 <hour> 15 <minute>" with the
						// localized unit strings.
						long time = (SystemClock.elapsedRealtime() - flagTime) / 60000;
						long hour = time / 60;
						String timeDesc = "";
						if (hour > 0) {
							timeDesc = hour
									+ " "
									+ context.getResources().getString(
											R.string.hour) + " " + time % 60
									+ " " + context.getString(R.string.minute);
						} else {
							timeDesc = time + " "
									+ context.getString(R.string.minute);
						}
						NoticeHelper.getInstance().showNotificationWithSound(
								context.getString(R.string.bluetooth_notice_content4,
										timeDesc), 11, true);
					}
					// The notice check above runs either way. If "switch_notice_urine" is off, no
					// new alarm is set and this is the last one.
					if (urinateNotify)
						AlarmScheduler.scheduleAlarm(MainApplication.getInstance(), nextTime,
								NoticeDiapersChangeReceiver.class,
								"com.calbenex.diaperschangednotice", bundle);
				}
			}
		}
	}

}
