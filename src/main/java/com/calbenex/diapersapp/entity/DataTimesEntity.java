/*
 * Stores one urine or stool time span as a row of the ORMLite table "times" and places it on a
 * 24-hour dial. The constructors that take times, and updateTime, call getTimeLen, which turns the
 * start and end clock minutes into startAngle, endAngle, sweepAngle and timeLen. getShowColor
 * picks the arc color from isUrine, capacity and isRealTimeData. isRealTimeData has no
 * @DatabaseField, so it is false on rows read back from the database.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.diapersapp.R;
import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;
import com.calbenex.lib.util.PrefsUtils;

import java.util.Calendar;

/**
 * 数据时间组实体类,
 * 
 * 包括了该时间组所在的角度, 颜色, 容量和, 当前状态, 时间, 时间偏移等等
 */
@DatabaseTable(tableName = "times")
@ParseRoot(key = "entities", isArray = true)
public class DataTimesEntity {
	/**
	 * Generated by ORMLite when the row is created; parsed from the key "hid".
	 */
	@DatabaseField(generatedId = true)
	@ParseField(key = "hid")
	public int id;
	@DatabaseField(defaultValue = "0")
	public boolean isUpload = false; // 是否上传服务器

	/** 开始角度 */
	@DatabaseField()
	public float startAngle;

	/** 结束角度 */
	@DatabaseField()
	public float endAngle;

	/** 扇形角度 */
	@DatabaseField()
	public float sweepAngle;

	/**
	 * A resolved color int from the app resources, set once by the constructors. Unlike
	 * getColor(Context), it does not follow later changes to capacity or isUrine.
	 */
	@DatabaseField()
	public int color;

	/** 时间长度 */
	@DatabaseField()
	public int timeLen;

	/** 开始时间 */
	@DatabaseField()
	public long startTime;
	/** 结束时间 */
	@DatabaseField()
	public long endTime;
	/** 创建时间 */
	@DatabaseField()
	public long createdTime;

	/** 是否是小便 */
	@DatabaseField()
	public boolean isUrine;

	@DatabaseField()
	public double capacity;

	@DatabaseField()
	public double bacteriaNum;

	/**是否是实时数据 */
	public boolean isRealTimeData = false;

	@DatabaseField()
	public int babyId;

	@DatabaseField()
	public int userId;

	/**
	 * No-argument constructor, as ORMLite needs for reading rows; createdTime is stamped with the
	 * current time, but the angles and timeLen stay 0 until updateTime runs.
	 */
	public DataTimesEntity() {
		super();
		isUpload = false;
		createdTime = System.currentTimeMillis();
	}

	/**
	 * color is computed here after isRealTimeData is set, so it gets the real-time color.
	 * babyId and userId are not set.
	 */
	public DataTimesEntity(Context context, long startTime, long endTime, boolean isUrine) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.isUrine = isUrine;
		this.isRealTimeData = true;
		this.color = getShowColor(context, isUrine, capacity);
		this.createdTime = System.currentTimeMillis();
		getTimeLen();
	}

	/**
	 * Builds a span that is not real-time; babyId and userId come from the "baby_id" and "id"
	 * preferences. color is computed before isRealTimeData is assigned, but that field is already
	 * false from its initializer, so the capacity-band color applies.
	 */
	public DataTimesEntity(Context context, long startTime, long endTime, boolean isUrine, double capacity, double bacteriaNum) {
		super();
		this.babyId = PrefsUtils.getInt(context, "baby_id");
		this.userId = PrefsUtils.getInt(context, "id");
		this.startTime = startTime;
		this.endTime = endTime;
		this.color = getShowColor(context, isUrine, capacity);
		this.isUrine = isUrine;
		this.capacity = capacity;
		this.bacteriaNum = bacteriaNum;
		this.isUpload = false;
		this.createdTime = System.currentTimeMillis();
		this.isRealTimeData = false;
		getTimeLen();
	}

	/**
	 * Urine picks one of five colors by capacity band: below 1, 1 to under 50, 50 to under 100,
	 * 100 to under 150, and 150 or more (75 gives color3, 150 gives color5). Stool always gets
	 * day_shit_color5. When isRealTimeData is set, the real-time urine or stool color replaces
	 * either choice, whatever the capacity.
	 */
	private int getShowColor(Context context, boolean isUrine, double capacity) {
		int d;
		if (isUrine) {
			if (capacity < 1) {
				d = context.getResources().getColor(R.color.day_urine_color1);
			} else if (capacity >= 1 && capacity < 50) {
				d = context.getResources().getColor(R.color.day_urine_color2);
			} else if (capacity >= 50 && capacity < 100) {
				d = context.getResources().getColor(R.color.day_urine_color3);
			} else if (capacity >= 100 && capacity < 150) {
				d = context.getResources().getColor(R.color.day_urine_color4);
			} else {
				d = context.getResources().getColor(R.color.day_urine_color5);
			}
		} else {
			d = context.getResources().getColor(R.color.day_shit_color5);
		}

		if (isRealTimeData) {
			if (isUrine) {
				d = context.getResources().getColor(R.color.day_realtime_urine_color);
			} else {
				d = context.getResources().getColor(R.color.day_realtime_shit_color);
			}
		}
		return d;
	}

	/**
	 * 根据开始和结束时间计算角度和时间长度
	 */
	private void getTimeLen() {
		int endMin;
		int startMin;

		// Works in whole minutes of the day in the default time zone, dropping seconds and the
		// date; the full timestamps matter only in the negative-length case below.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTime);
		endMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

		endAngle = transferTimeToAngle(endMin);

		c.setTimeInMillis(startTime);
		startMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		startAngle = transferTimeToAngle(startMin);

		// A span that crosses the dial's 0-degree point, 06:00, is measured going round: 05:00 to
		// 07:00 gives start 345 and end 15, so 360 - 345 + 15 = 30 degrees. Equal angles give a
		// sweep of 1 rather than 0.
		sweepAngle = (startAngle == endAngle ? 1 : (startAngle > endAngle ? Math.abs(360 - startAngle + endAngle) : Math.abs(endAngle - startAngle)));
		// Across midnight endMin is below startMin: 23:20 to 00:40 gives 40 - 1400, so one
		// day of minutes is added to timeLen. An end before the start gives 0 and no sweep.
		this.timeLen = endMin - startMin;

		// A span within one clock minute, such as 10:05:10 to 10:05:50, counts as one minute. Only
		// clock minutes count, so 10:00 to 11:00 on the next day also gives 60.
		if (this.timeLen == 0) {
			timeLen++;
		}

		if (this.timeLen < 0) {
			if (endTime > startTime) {
				timeLen += 24 * 60;
			} else {
				timeLen = 0;
				sweepAngle = 0;
			}
		}
	}

	/**
	 * 根据开始时间和时长计算角度
	 */
	@SuppressWarnings("unused")
	private void getTimeLen2() {
		int startMin;

		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(startTime);
		startMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		startAngle = transferTimeToAngle(startMin);
		
		sweepAngle = Math.abs((endTime - startTime) / (60 * 1000)) * 4;
		endAngle = startAngle + sweepAngle;
	}

	/**
	 * 将时间转换成角度
	 * 
	 * @param time 时间, 单位是分钟
	 * @return 角度
	 */
	private int transferTimeToAngle(int time) {
		// One degree per four minutes, so a day's 1440 minutes fill 360 degrees; integer division
		// drops the remainder (7 minutes gives 1). The +270 offset puts 00:00 at 270 and 06:00 at
		// 0 after the modulo, and minutes 0 to 1439 stay within 0 to 359.
		int degree = time / 4 + 270;
		degree = degree % 360;
		return degree;
	}

	public int getBabyId() {
		return babyId;
	}

	public double getBacteriaNum() {
		return bacteriaNum;
	}

	public double getCapacity() {
		return capacity;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Recomputes the color from the current isUrine, capacity and isRealTimeData instead of
	 * returning the stored color field.
	 */
	public int getColor(Context context) {
		return getShowColor(context, isUrine, capacity);
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public float getEndAngle() {
		return endAngle;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getId() {
		return id;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public long getStartTime() {
		return startTime;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public boolean isUrine() {
		return isUrine;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setBacteriaNum(double bacteriaNum) {
		this.bacteriaNum = bacteriaNum;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setEndAngle(float endLenAngle) {
		this.endAngle = endLenAngle;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public void setIsUrine(boolean isUrine) {
		this.isUrine = isUrine;
	}

	public void setStartAngle(float startLenAngle) {
		this.startAngle = startLenAngle;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSweepAngle(float sweepLenAngle) {
		this.sweepAngle = sweepLenAngle;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "DataTimesEntity{" +
				"bacteriaNum=" + bacteriaNum +
				", id=" + id +
				", startAngle=" + startAngle +
				", endAngle=" + endAngle +
				", sweepAngle=" + sweepAngle +
				", color=" + color +
				", timeLen=" + timeLen +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", isUrine=" + isUrine +
				", isUpload=" + isUpload +
				", capacity=" + capacity +
				", createdTime=" + createdTime +
				'}';
	}

	/**
	 * Joins 12 values with '#' in a fixed order; babyId, createdTime and isUpload are not
	 * included.
	 */
	public String toStringDB() {
		return id
				+ "#" + startAngle
				+ "#" + endAngle
				+ "#" + sweepAngle
				+ "#" + color
				+ "#" + timeLen
				+ "#" + startTime
				+ "#" + endTime
				+ "#" + isUrine
				+ "#" + capacity
				+ "#" + bacteriaNum
				+ "#" + userId;
	}

	/**
	 * Replaces both times and recomputes the angles and timeLen; color, capacity and createdTime
	 * keep their values.
	 */
	public void updateTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		getTimeLen();
	}

}
