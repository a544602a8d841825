/*
 * Holds one week's chart data in arrays of seven slots. Slot 0 is the first day of the week and
 * slot 6 the last. The constructor and updateDate compute the day labels and start times from year
 * and week through DateUtils. insertDayEntity then puts each day's urine, stool and total amounts
 * into its slot.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.CommException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 每周的统计数据
 */
public class WeekStatiscsEntity {
    private String[] dayLabels=new String[7];

    private int year;
    private int week;

    private long[] weekTime=new long[7];

    //尿量
    private double[] urineCapacitys=new double[7];
    //大便量
    private double[] shitCapacity=new double[7];
    //总便量
    private double[] totalCapacity=new double[7];

    private List<DataDayEntity> dayList=new ArrayList<DataDayEntity>();

    /**
     * The constructor takes (year, week), but updateDate takes (week, year), so the arguments are
     * swapped on purpose here.
     */
    public WeekStatiscsEntity(int year, int week) {
        updateDate(week, year);
    }

    /**
     * If DateUtils throws CommException, the stack trace is printed and the label and time arrays
     * keep their earlier contents (null and 0 on first use).
     */
    private void getLabels() {
        try {
            //获取每年中每星期第一天的日期
            Date firstDay = DateUtils.getDateOfWeek(year, week);
            Date lastDay = DateUtils.getWeekEnd(firstDay);

            Calendar calendar = Calendar.getInstance();

            for (int i = 0; i < 7; i++) {
                // The calendar is reset to firstDay on each pass, so the added days count from the
                // start of the week and do not pile up. For example, i = 3 gives firstDay + 3
                // days.
                calendar.setTime(firstDay);
                calendar.add(Calendar.DATE, i);
                weekTime[i] = calendar.getTimeInMillis();
                dayLabels[i] = getTime(calendar.getTime());
            }

        } catch (CommException e) {
            e.printStackTrace();
        }

    }

    private String getTime(Date date) {
        // Formats the date as month.day with zero padding, so March 5 becomes "03.05". A new
        // formatter is built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
        return formatter.format(date);
    }

    public String[] getDayLabels() {
        return dayLabels;
    }

    public double[] getShitCapacity() {
        return shitCapacity;
    }

    public double[] getTotalCapacity() {
        return totalCapacity;
    }

    /**
     * Returns the same array as getUrineCapacitys.
     */
    public double[] getUrineCapacity() {
        return urineCapacitys;
    }

    public double[] getUrineCapacitys() {
        return urineCapacitys;
    }

    public long[] getWeekTime() {
        return weekTime;
    }

    /**
     * position must be 0 to 6, or the array writes throw ArrayIndexOutOfBoundsException. dayList
     * grows in call order whatever the position, so its order need not match the array slots.
     */
    public void insertDayEntity(int position,DataDayEntity dayEntity){
        dayList.add(dayEntity);
        urineCapacitys[position]=dayEntity.urineCapacity;
        shitCapacity[position]=dayEntity.shitCapacity;
        // The total is the sum of the two amounts; for example, urine 120.5 plus stool 30 gives
        // 150.5.
        totalCapacity[position]=dayEntity.urineCapacity+dayEntity.shitCapacity;
    }

    /**
     * An index outside 0 to 6 is silently ignored. The long value is widened to double when
     * stored.
     */
    public void setTotalCapacity(int i, long num) {
        if(i>=0&&i<=6){
            totalCapacity[i]=num;
        }
    }

    @Override
    public String toString() {
        return "WeekStatiscsEntity{" +
                "dayLabels=" + Arrays.toString(dayLabels) +
                ", year=" + year +
                ", week=" + week +
                ", weekTime=" + Arrays.toString(weekTime) +
                ", urineCapacitys=" + Arrays.toString(urineCapacitys) +
                ", shitCapacity=" + Arrays.toString(shitCapacity) +
                ", totalCapacity=" + Arrays.toString(totalCapacity) +
                ", dayList=" + dayList +
                '}';
    }

    /**
     * Only dayList is cleared here; the capacity arrays keep their values until insertDayEntity or
     * setTotalCapacity writes them.
     */
    public void updateDate(int week, int year) {
        this.week = week;
        this.year = year;
        dayList.clear();
        getLabels();
    }
}
