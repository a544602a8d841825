/*
 * Shows one day of diaper statistics at a time: a round clock bar of that day's records, a
 * total-time figure in its centre, a urine colour legend, and a bacteria percentage shown only for
 * today. The calendar fields, the day offset dayNum and the visibility and status flags are shared
 * state. Every day switch, event and visibility change runs through refreshRoundBar, which draws
 * the live record, then loadDayData, which draws stored records. When no local records exist, the
 * fragment asks the server for a record count. Pull-to-refresh and Bluetooth or refresh events
 * move data through the sync and request services.
 */
package com.calbenex.diapersapp.activity.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.mob.tools.utils.h;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.db.helper.StatsCalculator;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.view.ColorRectBar;
import com.calbenex.diapersapp.view.clock.RoundClockBar;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.DensityUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayFragment extends BaseFragment implements Handler.Callback {
	@ViewInject(id = R.id.swiperefreshlayout)
	private SwipeRefreshLayout swipeLayout;
	@ViewInject(id = R.id.day_circle_text)
	private TextView mTvCircle;
	@ViewInject(id = R.id.day_bt_pre, click = true)
	private ImageButton mBtPre;
	@ViewInject(id = R.id.day_bt_next, click = true)
	private ImageButton mBtNext;
	@ViewInject(id = R.id.day_roundbar)
	private RoundClockBar mRoundBar;
	@ViewInject(id = R.id.day_tv_date)
	private TextView mTvDate;
	@ViewInject(id = R.id.day_tv_bateria_num)
	private TextView mTvBacteriaNum;
	@ViewInject(id = R.id.day_colorbar1)
	private ColorRectBar colorBar;
	@ViewInject(id = R.id.day_shit_view)
	private View mShitView;
	/**
	 * Day being displayed; onClick derives it from currentCalendar plus dayNum, and the refresh
	 * paths read its start and end.
	 */
	private Calendar calendar;
	/**
	 * Reset to the current time after each day switch, so it only serves as the "today" base for
	 * the next offset.
	 */
	private Calendar currentCalendar;
	/**
	 * Offset in days from today: 0 is today, -1 is yesterday. getDataDayOffset and the bacteria
	 * label both key on it.
	 */
	private int dayNum = 0;
	/**
	 * Cleared by onClick and set again only at the end of loadDayData, so a second day switch
	 * waits for the first to finish.
	 */
	private boolean isCanClick = true;
	/**
	 * Last bacteria value passed to showBacteriaPercent; initData sets it to -1 before any reading
	 * arrives.
	 */
	private int lastRedAss = 0;
	private boolean isVisibleToUser = true;
	/**
	 * True only when both the user-visible hint and the last FRAGMENT_VISIABLE event say visible;
	 * refreshRoundBar touches live data only then.
	 */
	private boolean isVisibleCurrent = true;
	/**
	 * Set from each Bluetooth reading's status; when true, refreshRoundBar attaches a live segment
	 * to the clock bar.
	 */
	private boolean isNotNormal = false;
	private boolean isUrine = true;

	/**
	 * Time of the last Bluetooth event, used to notice when the date has rolled over since then.
	 */
	private long lastUpdateTime = System.currentTimeMillis();

	private StatsCalculator mStatisticsHelper = new StatsCalculator();
	private DataDao dataDaoImpl2 = MainApplication.getInstance().getDiaperRecordDao();
	/**
	 * Read once when the fragment is built, using the stored "baby_id" with a default of 0;
	 * UPDATE_BABY_INFO events replace it later.
	 */
	private BabyEntity babyInfo = MainApplication.getInstance().getBaby(PrefsUtils.getInt(getAppContext(), "baby_id", 0));

	/**
	 * Rounds any fractional part away from zero, so 2.3 becomes 3.0 and 3.0 stays 3.0.
	 */
	private double roundUp(double d) {
		BigDecimal bigDecimal = new BigDecimal(d);
		bigDecimal = bigDecimal.setScale(0, RoundingMode.UP);
		return bigDecimal.doubleValue();
	}

	/**
	 * Builds or updates the live segment for the latest record, but only when that record has the
	 * out-line flag and falls on today or yesterday of the same calendar year. Otherwise it
	 * returns the argument unchanged, which may be null.
	 */
	private DataTimesEntity attachOutLineData(DataTimesEntity timesEntity) {
		DataTimesEntity entity = timesEntity;
		DataEntity dataEntity = dataDaoImpl2.findLatest();
		if (dataEntity != null && dataEntity.isOutLineData()) {
			Calendar calendar = Calendar.getInstance();
			int curYear = calendar.get(Calendar.YEAR);
			int curDay = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTimeInMillis(dataEntity.getTime());
			int dayDiff = curDay - calendar.get(Calendar.DAY_OF_YEAR);
			long time = System.currentTimeMillis();
			// A record from Dec 31 seen on Jan 1 fails the year check, so it gets no live segment.
			if (calendar.get(Calendar.YEAR) == curYear && (dayDiff == 1 || dayDiff == 0)) {
				long startTime;
				// The record began today, so the segment runs from its start until now.
				if (dayDiff == 0) {
					startTime = dataEntity.getTime();
				} else {
					// The record began yesterday and today is shown, so only the part from
					// midnight until now is drawn.
					if (dayNum == 0) {
						startTime = DateUtils.getDayStartOf(System.currentTimeMillis()).getTime();
					} else {
						startTime = dataEntity.getTime();
						// The record began yesterday and another day is shown, so the segment is
						// capped 10 ms before today's midnight and stays within yesterday.
						time = DateUtils.getDayStartOf(System.currentTimeMillis()).getTime() - 10;
					}
				}
				// The existing real-time entity is reused with new bounds when there is one, so
				// repeated refreshes do not allocate new entities.
				if (entity == null) {
					entity = new DataTimesEntity(getAppContext(), startTime, time, isUrine);
				} else {
					entity.updateTime(startTime, time);
				}

			}
		}
		return entity;
	}

	private String formatHourMinute(final Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(date);
	}

	private void updateShitViewVisibility(int freCount, int urineCount, int shitCount) {
		if (shitCount > 0) {
			mShitView.setVisibility(View.VISIBLE);
		} else {
			mShitView.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the shown day's range, page 1 and the stored baby id to the request service; state 28
	 * tags the task for the request layer.
	 */
	private void requestStatisticsData(long startTime, long endTime) {

		RequestParams params = new RequestParams();
		params.put("params.endTime", String.valueOf(endTime));
		params.put("params.startTime", String.valueOf(startTime));
		params.put("cPg", "1");
		params.put("params.babyId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "baby_id"));
		TaskContext taskContext = new TaskContext(this);
		taskContext.setState(28);
		taskContext.setResult(params);
		RequestService.requestFresh(taskContext);
	}

	/**
	 * Draws stored records for the range when there are any. Otherwise it clears the bar, shows
	 * zero time and optionally asks the server how many records exist; onMessage handles that
	 * reply. Either way it pulses the clock, re-enables clicks and shows the bacteria label only
	 * for today.
	 */
	private void loadDayData(long fromTime, long toTime, boolean requestSyncTimes) {
		if (mStatisticsHelper.hasRecordsBetween(fromTime, toTime)) {

			List<DataTimesEntity> list = mStatisticsHelper.getTimesForDay(fromTime, 0);
			DataDayEntity dayEntity = mStatisticsHelper.sumDayEntity(list, fromTime, toTime);

			mRoundBar.setDatas(list);

			updateTotalTimeText((int) dayEntity.getUrineCapacity());

		} else {

			mRoundBar.clear();
			mTvCircle.setText(Html.fromHtml(getString(R.string.stat_day_circle_text, "0", "0")));
			updateShitViewVisibility(0, 0, 0);
			if (requestSyncTimes) {
				RequestHelper.getRecordCount(this, fromTime, toTime);
			}
		}
		playPulseAnimation();
		isCanClick = true;
		if (dayNum == 0) {
			mTvBacteriaNum.setVisibility(View.VISIBLE);
		} else {
			mTvBacteriaNum.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The total from the clock bar is split by 60 into quotient and remainder, so 135 is shown as
	 * 2 and 15. The stool view depends only on whether the bar holds stool entries.
	 */
	private void updateTotalTimeText(int urineRedAss) {
		int totalTime = mRoundBar.getTotalTime();

		mTvCircle.setText(Html.fromHtml(getString(R.string.stat_day_circle_text, (totalTime / 60) + "", (totalTime % 60) + "")));

		int urineTimes = mRoundBar.getUrineTimes();
		int shitTimes = mRoundBar.getShitTimes();

		if (urineTimes + shitTimes != 0) {
			updateShitViewVisibility(urineTimes, urineRedAss, shitTimes);
		} else {
			updateShitViewVisibility(0, 0, 0);
		}

	}

	/**
	 * The back button stays visible while the offset, in absolute value, is smaller than the
	 * number of days the baby record spans. For example, a 2.3-day span rounds up to 3, so offsets
	 * 0, -1 and -2 can go back but -3 cannot. With no baby, or a positive offset, the button is
	 * hidden; a positive offset returns early and leaves the button as it was.
	 */
	private void updatePreButtonVisibility(int dayNum) {
		if (babyInfo != null) {
			if (dayNum > 0) { // 不能进入未来
				return;
			} else {
				// number of days since the baby record was created
				int day = (int) roundUp((DateUtils.getTodayEnd().getTime() - DateUtils.getDayEnd(babyInfo.getCreatedTime()).getTime()) / 8.64E07);
				if (Math.abs(dayNum) < day) {
					mBtPre.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		mBtPre.setVisibility(View.INVISIBLE);
	}

	/**
	 * A value of 0 shows "--" instead of "0%".
	 */
	private void showBacteriaPercent(int redAss) {
		lastRedAss = redAss;
		Spanned bcNumSpanned = redAss == 0 ? Html.fromHtml(getString(R.string.stat_day_bacteria_num, "--")) : Html.fromHtml(getString(R.string.stat_day_bacteria_num, redAss + "%"));
		mTvBacteriaNum.setText(bcNumSpanned);
	}

	/**
	 * Returns the whole screen to today: it refreshes the DAO, sets both calendars to now, shows
	 * zero time and the current date, then redraws live and stored data. dayNum must be 0 before
	 * refreshRoundBar runs, because getDataDayOffset reads it.
	 */
	private void resetToToday() {
		mShitView.setVisibility(View.GONE);
		dataDaoImpl2 = MainApplication.getInstance().getDiaperRecordDao();
		calendar = Calendar.getInstance();

		currentCalendar = Calendar.getInstance();
		mTvCircle.setText(Html.fromHtml(getString(R.string.stat_day_circle_text, "0", "0")));
		mTvDate.setText(Html.fromHtml(getString(R.string.stat_day_date, calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DATE) + "", formatHourMinute(calendar.getTime()))));
		dayNum = 0;
		refreshRoundBar();
		mBtNext.setVisibility(View.INVISIBLE);
		colorBar.setColorList(buildUrineColorList());
		loadDayData(DateUtils.getDayStartOf(currentCalendar.getTimeInMillis()).getTime(), DateUtils.getDayEnd(currentCalendar.getTimeInMillis()).getTime(), true);
		updatePreButtonVisibility(dayNum);
	}

	/**
	 * The legend has four colour bands; the HENGAN app type uses 60 ml steps, and every other type
	 * uses 50 ml steps.
	 */
	private List<ColorRectBar.ColorItem> buildUrineColorList() {
		List<ColorRectBar.ColorItem> list = new ArrayList<>();
		if (AppConfig.getCurrentType() != AppType.HENGAN) {
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color2), ("1~50ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color3), ("50~100ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color4), ("100~150ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color5), (">150ml")));
		} else {
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color2), ("1~60ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color3), ("60~120ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color4), ("120~180ml")));
			list.add(new ColorRectBar.ColorItem(this.getResources().getColor(R.color.day_urine_color5), (">180ml")));
		}
		return list;
	}

	/**
	 * Decides what live segment the clock bar shows, based on how old the latest out-line record
	 * is. With offset 0 or 1, the bar is updated only while the fragment is visible, and the
	 * centre text is recomputed afterwards. With offset 2, any current segment is cleared. With
	 * offset 0 or 1 while hidden, nothing changes.
	 */
	private void refreshRoundBar() {
		int dataDayOffset = getDataDayOffset();
		if (mRoundBar != null) {
			mRoundBar.setUrine(isUrine);
			if (isVisibleCurrent && dataDayOffset <= 1) {
				// Viewing yesterday while the record began today, so it has no part in the shown
				// day.
				if (dayNum == -1 && dataDayOffset == 0) {
					mRoundBar.setCurrentData(null);
					return;
				} else if (isNotNormal) {
					if (dataDayOffset == 1) {
						mRoundBar.setCurrentData(attachOutLineData(mRoundBar.getRealTimeData()));
					} else {
						if (mRoundBar.getRealTimeData() != null) {
							mRoundBar.updateCurrentTime();
						} else {
							mRoundBar.setCurrentData(attachOutLineData(null));
						}
					}
				} else {
					mRoundBar.setCurrentData(null);
				}

				updateTotalTimeText(-1);
			} else if (dataDayOffset > 1) {
				mRoundBar.setCurrentData(null);
			}
		}
	}

	/**
	 * Returns 0 or 1 when the latest out-line record began today or yesterday. It returns 2 when
	 * no such record exists, or when the view is more than one day back, because then no live data
	 * can belong to the shown day.
	 */
	private int getDataDayOffset() {
		if (dayNum < -1) {
			return 2;
		}

		DataEntity dataEntity = dataDaoImpl2.findLatest();
		if (dataEntity != null && dataEntity.isOutLineData()) {
			Calendar calendar = Calendar.getInstance();
			int curYear = calendar.get(Calendar.YEAR);
			int curDay = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTimeInMillis(dataEntity.getTime());
			int dayDiff = curDay - calendar.get(Calendar.DAY_OF_YEAR);
			if (calendar.get(Calendar.YEAR) == curYear && (dayDiff == 1 || dayDiff == 0)) {
				return dayDiff;
			}
			return 2;
		}
		return 2;
	}

	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_day, null);
		return rootView;
	}

	@Override
	public void initData() {
		// The -1 here marks that no bacteria value has arrived yet.
		lastRedAss = -1;
		mTvBacteriaNum.setText(Html.fromHtml(getString(R.string.stat_day_bacteria_num, "--")));
		resetToToday();
	}

	/**
	 * Sizes the clock bar as a square 100 dp narrower than the screen. Screens with density below
	 * 2 get a 90 dp margin and a smaller, narrower centre text. For example, a 1080 px screen at
	 * density 3 keeps the 100 dp margin: 1080 - 300 = 780 px.
	 */
	@Override
	protected void initView(View rootView) {
		ViewGroup.LayoutParams l = mRoundBar.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = DensityUtils.getScreenWidth(getActivity());
		l.width = width - DensityUtils.dip2px(getAppContext(), 100);
		l.height = l.width;
		mRoundBar.setLayoutParams(l);

		if (dm.density < 2) {
			mTvCircle.setTextSize(15);
			ViewGroup.LayoutParams lp = mTvCircle.getLayoutParams();
			lp.width = DensityUtils.dip2px(getActivity(), 70);
			mTvCircle.setLayoutParams(lp);
			l.width = width - DensityUtils.dip2px(getAppContext(), 90);
			l.height = l.width;
			mRoundBar.setLayoutParams(l);
		} else if (dm.density < 3) {
			mTvCircle.setTextSize(16);
			ViewGroup.LayoutParams lp = mTvCircle.getLayoutParams();
			lp.width = DensityUtils.dip2px(getActivity(), 80);
			mTvCircle.setLayoutParams(lp);
		}
	}

	@Override
	public void onMessage(TaskMessage message, Object... parms) {
		// Only result code 1000 with task 23, the record-count reply, triggers a download. A reply
		// of 0 does nothing more, and other task ids with code 1000 leave the spinner running.
		switch (message.resultCode) {
		case 1000: {
			if (message.taskId == 23) {
				swipeLayout.setRefreshing(false);
				SimpleResultEntity entity = (SimpleResultEntity) message.result;
				if (entity != null && entity.isResultOk()) {
					LogUtils.debug(TAG, "entity: " + entity);
					// The server returns the count as the message text, so a non-numeric message
					// would throw here.
					int times = Integer.parseInt(entity.getMessage());
					if (times > 0) {
						long time = Long.parseLong(message.params.getString("time"));
						long startTime = Long.parseLong(message.params.getString("startTime"));
						LogUtils.debug(TAG, "is exist times before time:" + com.calbenex.diapersapp.util.DateUtils.formatDateTime(time) + " count:" + times);
						SynchService.startDownload(getAppContext(), startTime, time, false);
					}
				}
			}
		}
			break;
		default:
			swipeLayout.setRefreshing(false);
			break;
		}
	}

	/**
	 * Shrinks the clock and its centre text to 80 % over 500 ms, then eases them back to full size
	 * over another 500 ms.
	 */
	public void playPulseAnimation() {
		if (mRoundBar != null) {
			mRoundBar.animate().scaleY(0.8f).scaleX(0.8f).setDuration(500).withEndAction(new Runnable() {
				@Override
				public void run() {
					mRoundBar.animate().scaleY(1).scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
				}
			});
			mTvCircle.animate().scaleY(0.8f).scaleX(0.8f).setDuration(500).withEndAction(new Runnable() {
				@Override
				public void run() {
					mTvCircle.animate().scaleY(1).scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
				}
			});
		}
	}

	@Override
	public void initListeners() {
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// A pull uploads pending data, asks the server for the shown day's statistics and
			// downloads its records. The scheduled message with what 0 ends the spinner in
			// handleMessage.
			@Override
			public void onRefresh() {
				SynchService.startAction(getAppContext(), "upload");
				final long startDayTime = DateUtils.getDayStartOf(calendar.getTimeInMillis()).getTime();
				final long endDayTime = DateUtils.getDayEnd(calendar.getTimeInMillis()).getTime();
				requestStatisticsData(startDayTime, endDayTime);
				SynchService.startDownload(getAppContext(), startDayTime, endDayTime, true);
				h.a(0, 1500, DayFragment.this);
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, so the message is not marked as handled.
		if (msg.what == 0) {
			swipeLayout.setRefreshing(false);
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if (!isCanClick) { // ignore clicks until the previous day switch has finished loading
			ToastUtils.show(getActivity(), R.string.click_notice);
			return;
		}
		isCanClick = false;
		// The back button only changes the offset, and the shared code below moves the date.
		// Moving forward to 0 takes its own path back to the live clock view.
		switch (v.getId()) {
		case R.id.day_bt_pre:
			dayNum--;
			mBtNext.setVisibility(View.VISIBLE);
			break;
		case R.id.day_bt_next:
			dayNum++;
			if (dayNum == 0) {
				// At offset 0 the date text includes the clock time, and the day range comes from
				// currentCalendar instead of the offset calendar.
				calendar.setTimeInMillis(currentCalendar.getTimeInMillis());
				mBtNext.setVisibility(View.INVISIBLE);
				mTvDate.setText(Html.fromHtml(getString(R.string.stat_day_date, currentCalendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "", currentCalendar.get(Calendar.DATE) + "", formatHourMinute(currentCalendar.getTime()))));
				final long startDayTime = DateUtils.getDayStartOf(currentCalendar.getTimeInMillis()).getTime();
				final long endDayTime = DateUtils.getDayEnd(currentCalendar.getTimeInMillis()).getTime();
				refreshRoundBar();
				loadDayData(startDayTime, endDayTime, true);
				updatePreButtonVisibility(dayNum);
				return;
			}
			break;
		default:
			break;
		}
		updatePreButtonVisibility(dayNum);
		// Shown day is today plus dayNum; for example, dayNum -3 on the 10th gives the 7th.
		// currentCalendar is then reset to now, so the next click starts again from today.
		currentCalendar.add(Calendar.DATE, dayNum);
		calendar.setTimeInMillis(currentCalendar.getTimeInMillis());
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		mTvDate.setText(Html.fromHtml(getString(R.string.stat_day_date2, calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DATE) + "")));
		final long startDayTime = DateUtils.getDayStartOf(calendar.getTimeInMillis()).getTime();
		final long endDayTime = DateUtils.getDayEnd(calendar.getTimeInMillis()).getTime();
		refreshRoundBar();
		loadDayData(startDayTime, endDayTime, true);

	}

	public void onEventMainThread(RefreshEvent event) {
		if (event != null) {

			boolean fromServer = false;
			long startTime = 0;
			long endTime = 0;

			switch (event.type) {
			case REFRESH_STAT_DATA:
				// Count 1 resets to today. Any other count reloads, with a server fallback, and only
				// while today is shown.
				if (event.count == 1) {
					resetToToday();
					break;
				} else {
					if (dayNum == 0) {
						fromServer = true;
						startTime = DateUtils.getDayStartOf(currentCalendar.getTimeInMillis()).getTime();
						endTime = DateUtils.getDayEnd(currentCalendar.getTimeInMillis()).getTime();
					} else {
						break;
					}
				}
				loadDayData(startTime, endTime, fromServer);
				break;
			case REFRESH_STAT_DATA_RESUME:
				resetToToday();
				break;
			case UPDATE_SYNC:
				// Only count 1 reloads the shown day's local records, and it makes no server count
				// request.
				if (event.count == 1) {
					fromServer = false;
					startTime = DateUtils.getDayStartOf(calendar.getTimeInMillis()).getTime();
					endTime = DateUtils.getDayEnd(calendar.getTimeInMillis()).getTime();
				} else {
					break;
				}
				loadDayData(startTime, endTime, fromServer);
				break;
			case UPDATE_BABY_INFO:
				BabyEntity babyEntity = (BabyEntity) event.data;
				// An id above 0 marks a valid baby. A first baby triggers a full reset and
				// download. For an existing baby, only a birthday change refreshes the back
				// button, and nothing else is reloaded.
				if (babyEntity != null && babyEntity.getId() > 0) {
					if (babyInfo == null) {
						babyInfo = babyEntity;
					} else {
						if (babyEntity.getBirthday() != babyInfo.getBirthday()) {
							babyInfo = babyEntity;
							updatePreButtonVisibility(dayNum);
						}
						break;
					}
					updatePreButtonVisibility(dayNum);
					mStatisticsHelper.rebindDaos();
					initData();
					startTime = DateUtils.getDayStartOf(calendar.getTimeInMillis()).getTime();
					endTime = DateUtils.getDayEnd(calendar.getTimeInMillis()).getTime();
					SynchService.startDownload(getAppContext(), startTime, endTime, true);
					break;
				} else {
					babyInfo = null;
				}
				// no valid baby any more: reset the statistics like a user switch
			case USER_SWITCH:
				mStatisticsHelper.rebindDaos();
				initData();
				break;
			case SYNC_TIMES_DATA:
				// Keeps the "today" base current; the clock time in the date text changes only
				// while today is shown.
				currentCalendar.setTimeInMillis(System.currentTimeMillis());
				if (dayNum == 0) {
					mTvDate.setText(Html.fromHtml(getString(R.string.stat_day_date, currentCalendar.get(Calendar.YEAR) + "", (currentCalendar.get(Calendar.MONTH) + 1) + "", currentCalendar.get(Calendar.DATE) + "", formatHourMinute(currentCalendar.getTime()))));
				}
				break;
			case FRAGMENT_VISIABLE:
				boolean visiable = (Boolean) event.data;
				if (isVisibleToUser && visiable) {
					isVisibleCurrent = true;
				} else {
					isVisibleCurrent = false;
				}
				refreshRoundBar();
				break;
			default:
				break;
			}

		}

	}

	public void onEventMainThread(BleEvent event) {
		// Cached events are ignored. Each live reading updates the urine or stool mode and the
		// not-normal flag. An event with no payload but a NORMAL state clears both flags.
		if (event.analysisData != null && !event.cached) {
			final AnalysisData data = event.analysisData;
			if (event.getData() != null) {
				final int dayNum = this.dayNum;
				if (dayNum == 0) {// 切换今日
					calendar.setTimeInMillis(System.currentTimeMillis());
					mTvDate.setText(Html.fromHtml(getString(R.string.stat_day_date, calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DATE) + "", formatHourMinute(calendar.getTime()))));
					mTvBacteriaNum.setVisibility(View.VISIBLE);
					int redAss = (int) data.redAssProbability;
					int last = lastRedAss;
					showBacteriaPercent(redAss);
				} else {
					mTvBacteriaNum.setVisibility(View.INVISIBLE);
				}

				// Only a stool status switches the bar out of urine mode; every other status
				// counts as urine.
				isUrine = data.status == ActivityStatus.SHIT ? false : true;
				if (data.status == ActivityStatus.SHIT && AppConfig.isUpgraded(getActivity())) {
					mShitView.setVisibility(View.VISIBLE);
				}
				isNotNormal = ActivityStatus.isNotNormal(data.status);
				// For a normal status the live segment's end time still advances, so an open
				// record keeps growing on the clock.
				if (!isNotNormal && mRoundBar != null) {
					mRoundBar.updateCurrentTime();
				}
			} else if (event.state == ConnectState.NORMAL) {
				isUrine = false;
				isNotNormal = false;
			}
			refreshRoundBar();
			long time = System.currentTimeMillis();
			// When the first event after midnight arrives, the screen resets to the new today, so
			// the view never stays on a day that has become yesterday.
			if (!DateUtils.isSameDay(time, lastUpdateTime)) {
				resetToToday();
			}
			lastUpdateTime = time;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		refreshRoundBar();
	}
}
