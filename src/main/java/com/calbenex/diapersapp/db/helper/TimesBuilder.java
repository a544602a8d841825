/*
 * Loads the flagged timestamps recorded in a time range and pairs them into DataTimesEntity items.
 * setRange, which the constructor also runs, clears the point list and refills it through
 * buildSegments, which trims unmatched points at the ends. toTimesEntities then reads consecutive
 * points as start and end. For each pair it asks the DAO for the type, capacity and bacteria
 * values.
 */
package com.calbenex.diapersapp.db.helper;

import android.content.Context;

import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 尿布 构建器
 */
public class TimesBuilder {

	// 尿布纸尿裤数据库dao
	private DataDao timesRecordDao = null;

	// 采集设定时间范围内所有纸尿裤记录，每个记录有两个字段，isUrine表明是那种类型的时间,time是时间点
	private List<Segment> segments = new ArrayList<Segment>();

	// 设定时间范围
	private long startTime;
	private long endTime;

	public TimesBuilder(DataDao timesRecordDao, long startTime, long endTime) {
		this.timesRecordDao = timesRecordDao;

		setRange(startTime, endTime);
	}

	// -------------------------- region 构建尿布对象相关
	private void buildSegments() {
		// 获取给定时间段内所有的尿布或纸尿裤记录
		List<String[]> results = timesRecordDao.findBetween(startTime, endTime);

		if (results == null || results.size() == 0)
			return;

		int size = results.size();
		// Each row gives a flag in column 0, which is true only for "1", and a timestamp in column
		// 1.
		for (int i = 0; i < size; i++) {
			String[] items = results.get(i);
			// 组成time,type的组合
			segments.add(new Segment(items[0].equals("1"), Long
					.parseLong(items[1])));
		}

		// 如果有n个点，奇数重叠
		if (size % 2 != 0) {
			// 始末点各有一个纸尿裤
			if (segments.get(0).isUrine && segments.get(size - 1).isUrine) {
				// With an odd count one end point is dropped. The last goes when both ends are
				// flagged, or when the list starts flagged then unflagged and ends with two
				// unflagged points; otherwise the first goes. A single point is always dropped,
				// leaving none.
				segments.remove(size - 1);
			} else if ((size < 2)
					|| ((!segments.get(0).isUrine || segments.get(1).isUrine)
							|| (segments.get(size - 1).isUrine) || (segments
							.get(size - 2).isUrine))) {
				segments.remove(0);
			} else {
				segments.remove(size - 1);
			}

			// 如果有n个点，偶数重叠
		} else {
			// 丢初头尾
			if (!segments.get(0).isUrine && segments.get(size - 1).isUrine) {
				// With an even count, a list that starts unflagged and ends flagged loses its
				// first point, and also its last when more than one remains. A two-point list is
				// left with one point, which toTimesEntities then rejects as odd.
				segments.remove(0);
				if (segments.size() > 1)
					segments.remove(segments.size() - 1);
			}
		}
	}

	/**
	 * 转换成times对象集合
	 * 
	 * @param context
	 * @return
	 */
	public List<DataTimesEntity> toTimesEntities(Context context) {
		// An empty or odd point list yields an empty immutable list.
		int pointNum = segments.size();
		if (pointNum == 0 || pointNum % 2 != 0) {
			return Collections.emptyList();
		}

		// 值传递
		List<Segment> tmpSegments = new ArrayList<Segment>(segments);
		List<DataTimesEntity> times = new ArrayList<DataTimesEntity>();
		for (int i = 0; i < pointNum; i += 2) {
			long start = tmpSegments.get(i).time;
			long end = tmpSegments.get(i + 1).time;
			// Pairs whose start is not before their end are logged and skipped, so the result can
			// hold fewer items than half the points.
			if (start >= end) {
				LogUtils.error("DataHelper", "Times data error, startTime>=endTime "
						+ DateUtils.formatTime(start) + "-->" + DateUtils.formatTime(end));
				continue;
			}

			int stool = timesRecordDao.classifyBetween(start, end);
			double dia = timesRecordDao.averageCapacityBetween(start, end);
			double totl = timesRecordDao.maxBacteriaBetween(start, end);
			boolean isUrine = true;

			// A result of 1 marks the pair as non-urine and zeroes dia. Any other result leaves it
			// as urine.
			if (stool == 0) {
				isUrine = true;
			} else if (stool == 1) {
				isUrine = false;
				dia = 0.0;
			} else if (stool == 2) {
				isUrine = true;
			}

			times.add(new DataTimesEntity(context, start, end, isUrine, dia,
					totl));
		}

		return times;
	}

	// ---------------------end region
	// -------------------------------------------------------------------
	public void setRange(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		segments.clear();

		// An exception while loading leaves the points collected so far in place.
		try {
			buildSegments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasNightFlagToday() {
		return timesRecordDao.hasNightFlagToday();
	}

	/**
	 * 时间点对象
	 * 
	 */
	class Segment {
		public boolean isUrine;// 是否为小便
		public long time;// 时间点

		public Segment(boolean isUrine, long time) {
			this.isUrine = isUrine;
			this.time = time;
		}
	}
}
