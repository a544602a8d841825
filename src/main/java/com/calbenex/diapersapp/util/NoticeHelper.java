/*
 * Turns status readings into user alerts: a status-bar notification, a vibration pattern and a
 * chosen ringtone that repeats a limited number of times. Readings arrive through onAnalysisData
 * or onRemoteSyncMsg. Abnormal readings must pass the reminder settings and a capacity threshold
 * before reaching playNotice, which is itself gated by the ringer mode, the settings switches, the
 * mute window and a two-second throttle. The single instance shares the ringtone, the repeat
 * counters and the last-state fields across these calls. A normal reading cancels the
 * notification, stops the sound and re-arms the counters.
 */
package com.calbenex.diapersapp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.message.RemoteSyncMsgEntity;
import com.calbenex.diapersapp.entity.message.SyncState;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 通知工具类
 */
public class NoticeHelper{
	/**
	 * Created lazily by getInstance with the application context; init builds a Handler on the
	 * calling thread, so the first getInstance call must run on a thread that has a Looper.
	 */
	private static NoticeHelper instance;
	/**
	 * One id serves both posting and cancelling the status notification, so each new alert
	 * replaces the previous one.
	 */
	public static int notificationId = 72;
	protected Context context = null;
	protected String packageName;
	/**
	 * ringtone holds the alert sound played by playNotice; uriRingtone holds the preview played by
	 * playRingtoneUri.
	 */
	private Ringtone ringtone = null;
	private Ringtone uriRingtone = null;
	protected NotificationManager notificationManager = null;
	protected AudioManager audioManager;
	protected Vibrator vibrator;

	protected int notificationCount = 0;
	/**
	 * Plays left in the current episode; playNotice decrements them, and initRepeatCounts or a
	 * change from a urine status to SHIT refills them.
	 */
	private int ringtoneRepeats = 3;
	private int vibrateRepeats = 3;
	private Handler handler;
	/**
	 * True means the next qualifying reading in onAnalysisData may post a notification; it is
	 * cleared after posting and set again by a normal reading.
	 */
	private boolean noticeShown = true;
	private ActivityStatus lastStatus;
	private SyncState lastSyncState;
	/**
	 * The URI string the current ringtone was requested with; playNotice compares against it to
	 * detect a changed sound setting.
	 */
	private String lastSoundUri = "";
	/**
	 * Time of the last alert that got past the checks in playNotice, used for the two-second
	 * throttle.
	 */
	protected long lastNoticeTime = 0;
	/**
	 * Vibrator pattern: wait 0 ms, vibrate 300, pause 80, vibrate 300.
	 */
	private long[] vibratePattern = { 0, 300, 80, 300 };

	/**
	 * Length in ms of the loaded ringtone as read by getPlayerDuration, or 0 when unknown; it is
	 * used as the delay before the scheduled stop.
	 */
	private long ringtoneDuration = 0;

	/**
	 * False while a delayed stop is pending, so scheduleStopRingtone keeps at most one stop posted
	 * at a time.
	 */
	private boolean cycleReady = true;

	/**
	 * Reads the MediaPlayer held in the Ringtone's private mLocalPlayer field and returns its
	 * duration in ms; a null ringtone, a missing field, a null player or any reflection failure
	 * all give 0.
	 */
	private int getPlayerDuration(Ringtone ringtone) {
		if (ringtone == null) {
			return 0;
		}
		try {
			// 通过反射读取铃声内部播放器的时长
			Field f = ringtone.getClass().getDeclaredField("mLocalPlayer");
			f.setAccessible(true);
			MediaPlayer player = (MediaPlayer) f.get(ringtone);
			if (player != null) {
				int duration = player.getDuration();
				return duration;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static NoticeHelper getInstance() {
		if (instance == null) {
			instance = new NoticeHelper(MainApplication.getInstance());
		}
		return instance;
	}

	private NoticeHelper(Context context) {
		init(context);
	}

	private NoticeHelper init(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
		packageName = this.context.getApplicationInfo().packageName;
		audioManager = (AudioManager) (this.context.getSystemService(Context.AUDIO_SERVICE));
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		this.handler = new Handler();
		// A duration of 0 sets both counts to the sound_num setting, or to 3 when that setting is
		// unset.
		initRepeatCounts(0);

		return this;
	}

	/**
	 * A nonzero sound_num setting wins. Otherwise the count follows the sound's length in whole
	 * minutes: under 60000 ms gives 3, one minute gives 2, and longer gives 1. Example: 90000 ms
	 * is 1 minute and gives 2; 150000 ms is 2 minutes and gives 1.
	 */
	private void initRepeatCounts(long duration) {
		int settingNum = PrefsUtils.getInt(context, "sound_num", 0);
		if (settingNum != 0) {
			vibrateRepeats = settingNum;
			ringtoneRepeats = settingNum;
		} else {
			int minute = (int) (duration / (1000 * 60));
			int count;
			if (minute <= 0) {
				count = 3;
			} else {
				count = minute <= 1 ? 2 : 1;
			}
			vibrateRepeats = count;
			ringtoneRepeats = count;
		}
	}

	private void playNotice() {
		if (!canNotice()) {
			LogUtils.debug("NoticeUtils", "Not notice, not open notice");
			return;
		}

		// Drops calls made within 2000 ms of the last played alert; a rejected call does not move
		// lastNoticeTime.
		if (System.currentTimeMillis() - lastNoticeTime < 2000) {
			LogUtils.debug("NoticeUtils", "Not notice, time short");
			return;
		}

		lastNoticeTime = System.currentTimeMillis();

		if (canVibrate() == true) {
			// The count is tested before it is decremented, and it is decremented on every pass,
			// so a count of 3 vibrates on four calls (3, 2, 1, 0).
			if (vibrateRepeats >= 0) {
				vibrator.vibrate(vibratePattern, -1);
			}
			vibrateRepeats--;
		} else {
			LogUtils.debug("NoticeUtils", "Not Vibrate");
		}

		if (canPlaySound() == true) {
			String uri = getSoundUri();
			// The ringtone is loaded lazily and reloaded only when the resolved URI differs from
			// lastSoundUri. Each load also recomputes both repeat counts from the new sound's
			// length. A failed load leaves the field null, so the next call tries again.
			if (ringtone == null) {
				ringtone = loadRingtone(Uri.parse(uri));
				if (ringtone == null) {
					LogUtils.error("NoticeUtils", "cant find ringtone at:" + uri);
					return;
				}
			} else {
				if (!uri.toString().equals(lastSoundUri)) {
					if (ringtone.isPlaying()) {
						ringtone.stop();
					}

					ringtone = loadRingtone(Uri.parse(uri));
					if (ringtone == null) {
						LogUtils.error("NoticeUtils", "cant find ringtone at:" + uri);
						return;
					}
				}
			}

			// Only a fresh start uses up a repeat. The count drops before the test, so 3 allows
			// three plays (2, 1, 0). While the tone is still playing, nothing is counted.
			if (!ringtone.isPlaying()) {
				ringtoneRepeats--;
				LogUtils.debug("NoticeUtils", "Ringtone start times:" + ringtoneRepeats);
				if (ringtoneRepeats < 0) {
					return;
				}

				ringtone.play();
			} else {
				LogUtils.debug("NoticeUtils", "Ringtone is playing");
			}

			// Called whether or not play started, so a tone that is already running still gets a
			// stop posted if none is pending.
			scheduleStopRingtone(ringtone, ringtoneDuration);
		} else {
			LogUtils.debug("NoticeUtils", "Not Sound");
		}
	}

	private void scheduleStopRingtone(final Ringtone ringtone,
			long scheduledTime) {
		// A zero duration (unknown length) posts no stop. cycleReady becomes true again only when
		// the posted task finds the tone playing and stops it.
		if (scheduledTime > 0 && cycleReady) {
			cycleReady = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ringtone != null && ringtone.isPlaying()) {
						ringtone.stop();
						cycleReady = true;
						LogUtils.debug("NoticeUtils", "Stop cycle sound");
					}
				}
			}, scheduledTime);
		}
	}

	/**
	 * Order: silent ringer, then the settings switch, then MainApplication.isActive(). Any one of
	 * them can veto.
	 */
	private boolean canNotice() {
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			LogUtils.warn("NoticeUtils", "Not notice, in slient mode now");
			return false;
		}

		boolean noticeEnabled = isNoticeEnabled(context);
		if (noticeEnabled == false) {
			LogUtils.debug("NoticeUtils", "Not notice, close switch");
			return false;
		}

		boolean available = MainApplication.isActive();
		return available;
	}

	/**
	 * The vibration setting defaults to true; canNotice is checked again here, so its vetoes and
	 * logs repeat on each call.
	 */
	private boolean canVibrate() {
		boolean vibrEnabled = PrefsUtils.getBoolean(context,
				"vibration", true);
		return vibrEnabled && canNotice();
	}

	/***
	 * 检测是否可以播放铃声
	 */
	private boolean canPlaySound() {
		// Besides canNotice, sound also needs the mute window to be inactive and the sound setting
		// to be on, which it is by default.
		if (!canNotice()) {
			LogUtils.debug("NoticeUtils", "Not sound, not open notice");
			return false;
		}

		if (isMuteMode(context) == true) {
			LogUtils.debug("NoticeUtils", "Not sound, is mute mode");
			return false;
		}

		boolean soundEnabled = PrefsUtils.getBoolean(context,
				"sound", true);
		return soundEnabled;
	}
	/**
	 * Any exception from RingtoneManager falls back to the day or night default, chosen by the
	 * hour. lastSoundUri keeps the requested URI rather than the fallback, so playNotice does not
	 * reload the ringtone on every call.
	 */
	private Ringtone loadRingtone(Uri uriObj) {
		Ringtone ringtone = null;
		try {
			ringtone = RingtoneManager.getRingtone(context, uriObj);
		} catch (Exception e) {
			e.printStackTrace();

			LogUtils.warn("NoticeUtils", "Failed to open ringtone " + uriObj
					+ ": " + e);

			Uri uri = null;
			if (isNightTime()) {
				uri = AppConfig.getNightSoundUri(context);
			} else {
				uri = AppConfig.getDaySoundUri(context);
			}

			ringtone = RingtoneManager.getRingtone(context, uri);
		}

		// A null ringtone gives a duration of 0, which sets the counts to sound_num or 3.
		ringtoneDuration = getPlayerDuration(ringtone);
		initRepeatCounts(ringtoneDuration);

		lastSoundUri = uriObj.toString();

		return ringtone;
	}

	/**
	 * These inputs all give the hour-based default (night before 08:00 and from 22:00): no saved
	 * sound_uri, a value equal to the day-sound title, a value starting with android, or a file
	 * URI whose file is missing. An existing file URI or any other value is used as stored.
	 */
	private String getSoundUri() {
		String uriTitle = PrefsUtils.getString(context,
				"sound_uri", "");

		String normalGirlTitle = AppConfig
				.getDaySound(context);
		
		String uri = null;

		if (!StringUtils.isEmpty(uriTitle)) {
			if (normalGirlTitle.equals(uriTitle)) {
				if (isNightTime() == false) {
					uri = AppConfig
							.getDaySound(context);
				} else {
					uri = AppConfig
							.getNightSound(context);
				}
			} else {
				if (uriTitle.startsWith("file")) {
					if (!FileUtils.isFileExist(Uri.parse(uriTitle).getPath())) {
						if (isNightTime() == false) {
							uri = AppConfig
									.getDaySound(context);
						} else {
							uri = AppConfig
									.getNightSound(context);
						}
					} else {
						uri = uriTitle;
					}
				} else if (uriTitle.startsWith("android")) {
					if (isNightTime() == false) {
						uri = AppConfig
								.getDaySound(context);
					} else {
						uri = AppConfig
								.getNightSound(context);
					}
				} else {
					uri = uriTitle;
				}
			}
		} else {
			if (isNightTime() == false) {
				uri = AppConfig
						.getDaySound(context);
			} else {
				uri = AppConfig
						.getNightSound(context);
			}
		}

		// Final guard for a null from any of the branches above.
		if (uri == null) {
			if (isNightTime()) {
				uri = AppConfig
						.getNightSound(context);
			} else {
				uri = AppConfig
						.getDaySound(context);
			}
		}

		return uri;
	}

	/**
	 * Requires the newMsgRmd switch plus at least one of the sound or vibration switches.
	 */
	public static boolean isNoticeEnabled(Context context) {
		boolean noticeEnabled = PrefsUtils.getBoolean(context,
				"newMsgRmd");

		if (!noticeEnabled) {
			return false;
		}

		boolean audioNoticeEnabled = PrefsUtils.getBoolean(context,
				"sound");

		boolean vibrationNoticeEnabled = PrefsUtils.getBoolean(context,
				"vibration");

		return audioNoticeEnabled || vibrationNoticeEnabled;
	}

	public static boolean isSilentMode(Context context) {

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			LogUtils.warn("NoticeUtils", "in slient mode now");
			return true;
		}

		return false;
	}

	/**
	 * Only the hour, minute and second of the stored times count. A window whose start comes after
	 * its end crosses midnight: with start 22:00 and end 07:00, it is muted from 22:00 to the end
	 * of today and from the start of today to 07:00. Otherwise it is muted from start to end.
	 */
	public static boolean isMuteMode(Context context) {
		boolean muteEnabled = PrefsUtils.getBoolean(context, "mute",
				false);
		if (muteEnabled) {
			long startTime = PrefsUtils.getLong(context, "mute_start",
					0L);
			long endTime = PrefsUtils.getLong(context, "mute_end",
					0L);

			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTimeInMillis(startTime);

			Calendar calendarNow = Calendar.getInstance();
			calendarNow.setTimeInMillis(System.currentTimeMillis());
			// cal is read before calendarNow is moved; it bounds the first half of a window that
			// crosses midnight.
			long cal = DateUtils.getTodayEnd().getTime(); 
			// calendarNow becomes today's date at the start time of day, with milliseconds
			// cleared.
			calendarNow.set(Calendar.HOUR_OF_DAY,
					calendarStart.get(Calendar.HOUR_OF_DAY));
			calendarNow.set(Calendar.MINUTE, calendarStart.get(Calendar.MINUTE));
			calendarNow.set(Calendar.SECOND, calendarStart.get(Calendar.SECOND));
			calendarNow.set(Calendar.MILLISECOND, 0);
			long now = System.currentTimeMillis();
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTimeInMillis(endTime);
			int startSecond = calendarStart.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStart.get(Calendar.MINUTE) * 60 + calendarStart.get(Calendar.SECOND);
			int endSecond = calendarEnd.get(Calendar.HOUR_OF_DAY) * 3600 + calendarEnd.get(Calendar.MINUTE) * 60 + calendarEnd.get(Calendar.SECOND);
			// A same-day window runs from today's start time for (end - start) seconds. Example:
			// 13:00 to 14:30 is 5400 s, muting 13:00:00 through 14:30:00. Equal start and end
			// times give a zero-length window.
			if (startSecond <= endSecond) {
				return now >= calendarNow.getTimeInMillis() && now <= calendarNow.getTimeInMillis() + (endSecond - startSecond) * 1000L;
			}

			if ((now >= calendarNow.getTimeInMillis()) && (now <= cal)){
				LogUtils.debug("NoticeUtils", "open mute mode start");
				return true;
			}

			// calendarStart is reused to carry the end time, and calendarNow is moved to today's
			// end time of day.
			calendarStart.setTimeInMillis(endTime);
			calendarNow.set(Calendar.HOUR_OF_DAY,
					calendarStart.get(Calendar.HOUR_OF_DAY));
			calendarNow.set(Calendar.MINUTE, calendarStart.get(Calendar.MINUTE));
			calendarNow.set(Calendar.SECOND, calendarStart.get(Calendar.SECOND));
			calendarNow.set(Calendar.MILLISECOND, 0);
			long endCal = calendarNow.getTimeInMillis();
			long startCal = DateUtils.getTodayStart().getTime();
			if ((now >= startCal) && (now <= endCal)) {
				LogUtils.debug("NoticeUtils", "open mute mode end");
				return true;
			}
		}

		return false;
	}

	/**
	 * Night is 22:00 through 07:59 by local hour: 21:59 counts as day, while 22:00 and 07:59 count
	 * as night.
	 */
	private boolean isNightTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 8 || hour > 21) {
			return true;
		}

		return false;
	}

	// 取消notification的通知
	public void cancelNotification(int id) {
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	// 测试铃声
	public void playRingtoneUri(Uri uriObj) {
		if (uriObj == null) {
			return;
		}

		try {
			// Works as a toggle. If the alert ringtone is playing, it is stopped and nothing is
			// previewed. Otherwise any running preview is stopped and the new one plays, subject
			// to canNotice and canPlaySound, with a stop posted after its length. Exceptions are
			// logged and swallowed.
			if (this.ringtone != null && this.ringtone.isPlaying()) {
				this.ringtone.stop();
				return;
			}

			if (uriRingtone != null && uriRingtone.isPlaying()) {
				uriRingtone.stop();
			}

			if (this.canNotice() == false) {
				return;
			}

			if (this.canPlaySound()) {
				uriRingtone = RingtoneManager.getRingtone(context, uriObj);

				if (uriRingtone == null) {
					LogUtils.error("NoticeUtils", "cant find ringtone at:"
							+ uriObj.getPath());
					return;
				}

				if (uriRingtone.isPlaying() == false) {
					uriRingtone.play();

					scheduleStopRingtone(uriRingtone, getPlayerDuration(uriRingtone));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showStatusNotice(ActivityStatus status) {
		// 通知的内容
		String title = context
				.getString(R.string.bluetooth_notice_content);

		// The text is chosen by status: the urine statuses and SHIT each have their own string,
		// and any other status keeps the default.
		if (status == ActivityStatus.URINE_MORE
				|| status == ActivityStatus.URINE_LESS) {
			title = context
					.getString(R.string.bluetooth_notice_content2);
		}

		if (status == ActivityStatus.SHIT) {
			title = context
					.getString(R.string.bluetooth_notice_content_shit);
		}

		// With showSound false no preview tone plays, though the notification still carries the
		// default notification sound.
		showNotificationWithSound(title, notificationId, false);
	}

	public synchronized void onAnalysisData(AnalysisData analysisData) {
		if (analysisData == null) {
			return;
		}

		ActivityStatus status = analysisData.status;
		boolean isNotNormal = ActivityStatus.isNotNormal(status);

		// A normal reading ends the episode: the notification is removed, sound and vibration
		// stop, the counts are re-armed, and noticeShown is set so the next abnormal reading posts
		// again.
		if (isNotNormal == false) {
			cancelNotification(notificationId);
			stopSoundAndVibrate();
			noticeShown = true;

			return;
		}

		Context appContext = MainApplication.getInstance();
		boolean shitCanSilent = PrefsUtils.getBoolean(appContext, "notice_shit",
				false);
		// 只提醒排便时，忽略其他状态
		if (shitCanSilent == true && status != ActivityStatus.SHIT) {
			return;
		}

		Context appContext2 = MainApplication.getInstance();

		int progress = PrefsUtils.getInt(appContext2,
				"progress", 0);

		// Urine readings alert only at or above the progress threshold (default 0), while a SHIT
		// reading always qualifies. A reading that qualifies for neither leaves everything as it
		// is.
		boolean inRange = analysisData.isUrine()
				&& analysisData.urineCapacity >= progress;

		boolean isShit = status == ActivityStatus.SHIT;

		if (inRange || isShit) {
			// Only one notification is posted per abnormal episode.
			if (noticeShown) {
				this.showStatusNotice(analysisData.status);
				noticeShown = false;
			}

			// Offline data may post the notification but never sounds or vibrates, and it does not
			// update lastStatus.
			if (analysisData.isOffLineData == false) {
				ActivityStatus currentStatus = analysisData.status;

				if (currentStatus != lastStatus && lastStatus != null) {
					LogUtils.debug("NoticeUtils", "State changed, " + lastStatus
							+ "-->" + analysisData.status);

					// A change from a urine status to SHIT posts a second notification and refills
					// both counts to 3, so the new alert gets fresh repeats.
					if (lastStatus == ActivityStatus.URINE_LESS
							|| lastStatus == ActivityStatus.URINE_MORE) {
						if (currentStatus == ActivityStatus.SHIT) {
							LogUtils.debug("NoticeUtils", "State changed to shit");
							this.showStatusNotice(currentStatus);

							ringtoneRepeats = 3;
							vibrateRepeats = 3;
						}
					}
				}

				lastStatus = analysisData.status;

				playNotice();
			} else {
				LogUtils.debug("NoticeUtils", "Not notice, is offline data");
			}
		}
	}

	public synchronized void onRemoteSyncMsg(RemoteSyncMsgEntity syncMsgEntity) {
		// Mirrors onAnalysisData for synced states, but it posts no notification and never touches
		// noticeShown; it only cancels on other states and drives playNotice.
		if (syncMsgEntity == null) {
			return;
		}

		SyncState state = syncMsgEntity.getState();

		// Any state other than URINE, URINE_MORE or SHIT is treated as normal.
		if (state != SyncState.URINE && state != SyncState.URINE_MORE
				&& state != SyncState.SHIT) {
			cancelNotification(notificationId);
			stopSoundAndVibrate();
			return;
		}

		Context appContext = MainApplication.getInstance();
		boolean shitCanSilent = PrefsUtils.getBoolean(appContext, "notice_shit",
				false);
		// 只提醒排便时，忽略其他状态
		if (shitCanSilent == true && state != SyncState.SHIT) {
			return;
		}

		int progress = PrefsUtils.getInt(appContext,
				"progress", 0);

		boolean inRange = (state == SyncState.URINE || state == SyncState.URINE_MORE)
				&& syncMsgEntity.getCapacity() >= progress;

		boolean isShit = state == SyncState.SHIT;

		if (inRange || isShit) {
			if (state != lastSyncState && lastSyncState != null) {
				LogUtils.debug("NoticeUtils", "Sync state changed, " + lastSyncState
						+ "-->" + state);

				if (lastSyncState == SyncState.URINE
						|| lastSyncState == SyncState.URINE_MORE) {
					if (state == SyncState.SHIT) {
						LogUtils.debug("NoticeUtils", "Sync state changed to shit");

						ringtoneRepeats = 3;
						vibrateRepeats = 3;
					}
				}
			}

			lastSyncState = state;

			playNotice();
		}
	}

	/**
	 * 显示Notification
	 */
	public void showNotification(String title, int notificationId,
			int from) {
		// Nothing is posted unless MainApplication.isActive() holds.
		boolean available = MainApplication.isActive();
		if (!available) {
			return;
		}

		try {
			// 设置pendingIntent
			context.getPackageManager();
			String appName = context.getString(R.string.app_name);
			Intent launchIntent = LaunchIntentFactory.createLaunchIntent(
					this.context, from);
			// notificationId doubles as the request code, so each id keeps its own PendingIntent
			// and FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					notificationId, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notificationCount++;

			Notification notification = new Notification();
			Notification.Builder builder = new Notification.Builder(
					context);
			builder.setContentTitle(appName)
					.setContentText(title)
					.setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true)
					.setContentIntent(pendingIntent);

			// Vibration, lights and the default notification sound are added only when canNotice
			// passes; otherwise the notification is silent.
			if (this.canNotice()) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS);
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				builder.setSound(uri);
			}

			notification = builder.build();

			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNotificationWithSound(String title, int notificationId,
			boolean showSound) {
		boolean available = MainApplication.isActive();
		if (!available) {
			return;
		}

		try {
			// Unlike showNotification, this sets the default sound regardless of canNotice, and
			// showSound adds a preview of the alert sound through playRingtoneUri.
			if (showSound) {
				playRingtoneUri(Uri.parse(getSoundUri()));
			}

			// 设置pendingIntent
			context.getPackageManager();
			String appName = context.getString(R.string.app_name);
			Intent launchIntent = LaunchIntentFactory.createLaunchIntent(
					this.context, AppConfig.launchFlagHome);
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					notificationId, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notificationCount++;

			Notification notification = new Notification();
			Notification.Builder builder = new Notification.Builder(
					context);
			builder.setContentTitle(appName).setContentText(title)
					.setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);

			notification = builder.build();

			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消所有
	 */
	public void cancelAllNotifications() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	public void stopAllSound() {
		LogUtils.error("NoticeUtils", "close all sound");

		// Each stop sits in its own try, so a failure on one tone does not skip the other tone or
		// the vibrator.
		if (ringtone != null) {
			try {
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (uriRingtone != null) {
			try {
				if (uriRingtone.isPlaying()) {
					uriRingtone.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	public void reset() {
		stopAllSound();

		// With both counts at 0, the next playNotice still vibrates once, because 0 passes the >=
		// 0 test. It plays no tone, since the ringtone count drops to -1 before its test, unless a
		// ringtone reload recomputes the counts.
		ringtoneRepeats = 0;
		vibrateRepeats = 0;
	}

	public void release() {
	}

	public void stopSoundAndVibrate() {
		// Stops only the alert ringtone, not a preview held in uriRingtone, then cancels
		// vibration.
		if (this.ringtone != null) {
			try {
				if (this.ringtone.isPlaying()) {
					this.ringtone.stop();
				}
			} catch (Exception e) {
			}
		}

		if (vibrator != null) {
			vibrator.cancel();
		}

		// Refills both counts to sound_num or 3 for the next episode.
		initRepeatCounts(0);
	}

}
