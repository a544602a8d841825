/*
 * Turns raw diaper records into stored per-event times and per-day summaries, and reads them back
 * as day, week and presence results. TimesBuilder pairs raw records into DataTimesEntity items,
 * and saveTimesAndBuildDay stores them. buildDayEntity then sums a day's stored times through
 * sumDayEntity and saves the result through the day DAO. Day rows are saved with DateUtils
 * day-start and day-end bounds, which the exact-match lookup in getWeekStatistics depends on. The
 * DAO fields come from the application at construction, and rebindDaos fetches them again.
 */
package com.calbenex.diapersapp.db.helper;

import android.content.Context;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.db.dao2.DataDayDao;
import com.calbenex.diapersapp.db.dao2.DataTimesDao;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.entity.WeekStatiscsEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 纸尿裤统计数据
 */
public class StatsCalculator {

	private DataDayDao dayDao = MainApplication.getInstance().getDataDayDao() ;

	// 访问时间数据库
	private DataTimesDao timesQueryDao = MainApplication.getInstance().getDataTimesDao() ;

	// 获取纸尿裤数据
	private TimesBuilder timesBuilder;

	// 某天的
	private HashMap<Long, Integer> pendingDays = new HashMap<Long, Integer>();

	/**
	 * 从timesQueryDao中刷选出给定日期的所有纸尿裤数据
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return DataDayEntity
	 */
	private DataDayEntity buildDayEntity(long timestamp) {
		// Rebuilds the day from stored times with flag 0 and saves it. insert updates the row
		// with the same start and end if one exists.
		long dayStart = DateUtils.getDayStartOf(timestamp).getTime();
		long dayEnd = DateUtils.getDayEnd(timestamp).getTime();
		DataDayEntity day = sumDayEntity(getTimesForDay(dayStart, 0),
				dayStart, dayEnd);
		dayDao.insert(day);
		return day;
	}

	/**
	 * Stores any given times, then rebuilds and saves the day that contains startTime. The day is
	 * rebuilt even when the list is empty.
	 */
	private DataDayEntity saveTimesAndBuildDay(List<DataTimesEntity> times,
			long startTime, long endTime) {
		if (!(times == null || times.size() <= 0)) {
			timesQueryDao.insertAll(times);
		}

		return buildDayEntity(startTime);
	}

	/**
	 * Rebuilds yesterday from raw records, reusing the single TimesBuilder by resetting its range,
	 * which also reloads its points. Always returns true.
	 */
	private boolean refreshTimes(Context context) {
		// 昨天的起始时间戳
		Date date = DateUtils.getYesterdayStart();
		long captionTime = date.getTime();
		long endcaptiontime = DateUtils.getDayEnd(captionTime).getTime();
		if (timesBuilder == null) {
			timesBuilder = new TimesBuilder(
					MainApplication.getInstance().getDiaperRecordDao(), captionTime, endcaptiontime) ;
		} else {
			timesBuilder.setRange(captionTime, endcaptiontime);
		}

		List<DataTimesEntity> timesList = timesBuilder.toTimesEntities(context);
		saveTimesAndBuildDay(timesList, captionTime, endcaptiontime);
		return true;
	}

	/**
	 * 获取所有的记录
	 * 
	 * @return 周内实际纸尿裤记录天数
	 */
	public int countDayRecords(int year, int week) {
		// Counts day rows lying fully inside the given week. A CommException from the date helpers
		// gives 0.
		try {
			Date date = DateUtils.getDateOfWeek(year, week);
			// 本周末
			Date endTime = DateUtils.getWeekEnd(date);

			return dayDao.countBetween(date.getTime(), endTime.getTime());
		} catch (CommException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 生成按天统计纸尿裤数据的天对象
	 * 
	 * @param times
	 * @param dayTime
	 * @param weekend
	 * @return DataDayEntity 天日期的信息
	 */
	public DataDayEntity sumDayEntity(List<DataTimesEntity> times, long dayTime,
			long weekend) {
		// Each time goes to the urine totals or the other totals by its isUrine flag, while
		// bacteriaNum and timesNum cover all times. With a null or empty list the day keeps its
		// constructor values.
		DataDayEntity day = new DataDayEntity(dayTime, weekend);
		if (times != null && times.size() > 0) {
			for (DataTimesEntity time : times) {
				if (time.isUrine) {
					day.urineCapacity += time.capacity;
					day.urineTimeLen += time.timeLen;
					day.urineTimes += 1;
				} else {
					day.shitCapacity += time.capacity;
					day.shitTimeLen += time.timeLen;
					day.shitTimes += 1;
				}
				day.bacteriaNum += time.bacteriaNum;
			}

			day.timesNum = times.size();
		}

		return day;
	}

	// ------------------------------------------------------------------------
	/**
	 * 从数据库中获取某天的纸尿裤记录
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return List<DataTimesEntity> 纸尿裤集合
	 */
	public List<DataTimesEntity> getTimesForDay(long timestamp, int flag) {
		// Widens any timestamp inside a day to that day's full bounds before querying.
		long dayStart = DateUtils.getDayStartOf(timestamp).getTime();
		long dayEnd = DateUtils.getDayEnd(timestamp).getTime();
		return timesQueryDao.findBetween(dayStart, dayEnd, flag);
	}

	// -------------------------- start 底层方法
	// -----------------------------------------------------------
	public void rebindDaos() {
		dayDao = MainApplication.getInstance().getDataDayDao();
		timesQueryDao = MainApplication.getInstance().getDataTimesDao() ;
	}

	/**
	 * 更新统计数据
	 * 
	 * @param context
	 */
	public void autoSaveYesterday(Context context) {
		// 获取当前日期的
		Date date = DateUtils.getTodayStart();
		long endcaptiontime = DateUtils.getDayEnd(date.getTime()).getTime();
		// The builder is created once and then reused; setRange reloads its points for the new
		// range.
		if (timesBuilder == null) {
			timesBuilder = new TimesBuilder(
					MainApplication.getInstance().getDiaperRecordDao(), date.getTime(), endcaptiontime) ;
		} else {
			timesBuilder.setRange(date.getTime(), endcaptiontime);
		}

		List<DataTimesEntity> timesList = timesBuilder.toTimesEntities(context);
		saveTimesAndBuildDay(timesList, date.getTime(), endcaptiontime);
		// When today produced no paired times, yesterday is rebuilt as well.
		if (ListUtil.isEmpty(timesList)) {
			LogUtils.debug("auto save yesterday data1");
			refreshTimes(context);
		}
		// 观察是否有更多的没有采集的数据
		long lastSavedDate = PrefsUtils.getLong(context, "flag_24", 0L);
		long date1 = DateUtils.getDayStartOf(System.currentTimeMillis())
				.getTime() + 1;
		// flag_24 holds today's start plus 1 ms. While today has the night start flag, yesterday is
		// refreshed at most once per calendar day.
		if (timesBuilder.hasNightFlagToday() && date1 != lastSavedDate) {
			LogUtils.debug("auto save yesterday data2");
			PrefsUtils.putLong(context, "flag_24", date1);
			refreshTimes(context);
		}
	}

	public boolean hasRecordsBetween(long startAt, long endAt) {
		// A period id of 0 or more counts as found; otherwise existsBetween decides.
		boolean hasData = timesQueryDao.findPeriodId(startAt, endAt) >= 0;
		if (!hasData) {
			hasData = timesQueryDao.existsBetween(startAt, endAt);
		}

		return hasData;
	}

	/**
	 * Marks each downloaded time as uploaded before inserting it, and collects the day start of
	 * every time whose insert succeeds. The map keys remove duplicates, so each affected day is
	 * rebuilt once, after all inserts. Returns true if at least one insert succeeded.
	 */
	public boolean saveDownloadedTimes(List<DataTimesEntity> times) {
		if (!ListUtil.isEmpty(times)) {
			boolean results = false;
			pendingDays.clear();

			for (DataTimesEntity time : times) {
				time.setIsUpload(true);
				if (timesQueryDao.insert(time)) {
					long day = DateUtils.getDayStartOf(time.getStartTime())
							.getTime();
					pendingDays.put(day, 0);

					results = true;
				}
			}

			for (Long key : pendingDays.keySet()) {
				buildDayEntity(key);
			}

			return results;
		}
		return false;
	}

	/**
	 * 获取给定日期的状态
	 */
	public DataDayEntity getDayEntity(long dayTime, long weekend) {
		// Computes the day's totals from stored times without saving them.
		return sumDayEntity(getTimesForDay(dayTime, 0), dayTime, weekend);
	}

	// ---------------------------------------------- week
	public WeekStatiscsEntity getWeekStatistics(int year, int week) {
		WeekStatiscsEntity statistics = new WeekStatiscsEntity(year, week);
		long[] weekTimestamp = statistics.getWeekTime();
		// 一周的数据
		DataDayEntity day;
		long startDay, endDay;
		// Each of the seven week days is looked up by its exact day bounds. Days without a row
		// stay as WeekStatiscsEntity built them.
		for (int i = 0; i < 7; i++) {
			// 获取天起始时间戳
			startDay = DateUtils.getDayStartOf(weekTimestamp[i]).getTime();
			endDay = DateUtils.getDayEnd(weekTimestamp[i]).getTime();

			day = dayDao.findByTime(startDay, endDay);
			if (day != null) {
				statistics.insertDayEntity(i, day);
			}
		}

		return statistics;
	}
}
