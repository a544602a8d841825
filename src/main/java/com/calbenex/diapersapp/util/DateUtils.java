/*
 * Date and time helpers built on java.util.Calendar in the default time zone and locale. They
 * cover day and week bounds, week numbers and week-based years with a chosen first day of the
 * week, day differences, formatted strings and relative "ago" text. The deprecated week methods
 * pick Monday or Sunday as the week start from AppConfig.isDomestic(). getWeekNumber and
 * getLastWeekOfYear call each other, and getWeekOfYear and getWeekYear correct Calendar's
 * WEEK_OF_YEAR when the first day is not Sunday.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.util.CommException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 获取当前星期第一天的日期(包含时分秒)
     */
    @Deprecated
    public static Date getWeekStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        //设置在国内时星期一为星期的第一天
        if (AppConfig.isDomestic()) {
            // Calendar.set(DAY_OF_WEEK) stays inside the calendar's current week, whose first day
            // comes from the default locale, not from this branch.
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        // Clears the time of day while keeping the chosen date; milliseconds are cleared next
        // because this set call leaves them.
        c.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 获取某周的最后一天
     */
    public static Date getWeekEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getWeekStart(date));
        // Seven days after the week start, minus one second, is the last second of the week:
        // Monday 00:00:00 gives Sunday 23:59:59.
        c.add(Calendar.DAY_OF_WEEK, 7);
        c.add(Calendar.SECOND, -1);
        return c.getTime();
    }


    /**
     * 获取当前天的第一天的日期(包含时分秒)
     * (国内星期一为一周的第一天)
     */
    @Deprecated
    public static Date getDayStart() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        // In domestic mode this also moves to Monday of the current week, not only to the start of
        // today; the week counts from Monday, so a Sunday keeps the Monday before it.
        if (AppConfig.isDomestic()) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 获取当前天的最后一天的日期(包含时分秒)
     */
    public static Date getTodayEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so the end is 23:59:59.000 and not the last millisecond.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }


    /**
     * 获取当前天的第一天的日期(包含时分秒)
     */
    public static Date getTodayStart() {
        Calendar c = Calendar.getInstance();
        // Keeps today's date and resets only the time fields.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 获取所在的周数
     */
    @Deprecated
    public static int getWeekNumber(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        int weekNumber = c.get(Calendar.WEEK_OF_YEAR);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // In domestic mode a Sunday belongs to the week of the Monday before it, so its week
        // number drops by one; week 1 becomes the last week of the previous year.
        if (AppConfig.isDomestic() && day == Calendar.SUNDAY) {
            weekNumber--;
            if (weekNumber == 0) {
                weekNumber = getLastWeekOfYear(c.get(Calendar.YEAR) - 1);
            }
        } else {
            // Only December matches. A late-December date that Calendar puts in week 1 becomes
            // week 53.
            if (month >= Calendar.DECEMBER && weekNumber <= 1) {
                weekNumber += 52;
            }
        }
        return weekNumber;
    }

    /**
     * 返回某年的最后一周
     */
    public static int getLastWeekOfYear(int lastYear) {
        Calendar lastDate = Calendar.getInstance();
        // Month 11 is December, since months are zero-based; the last second of the year is
        // measured through getWeekNumber.
        lastDate.set(lastYear, 11, 31, 23, 59, 59);
        return getWeekNumber(lastDate.getTime());
    }

    /**
     * 计算两天的天数差
     */
    public static long daysBetween(long date1, long date2) {
        long cha = Math.abs(date1 - date2);
        // Integer division counts whole 24-hour blocks and ignores argument order, so 36 hours
        // gives 1.
        return cha / (1000 * 60 * 60 * 24);
    }

    /**
     * 计算两个日期是否为同一天
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date1);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(date2);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        int year2 = calendar.get(Calendar.YEAR);

        // Both instants are read in the default time zone.
        return year1 == year2 && day1 == day2;
    }

    /**
     * 日期字符串
     */
    public static String formatDate(long ts) {
        // A new SimpleDateFormat per call, using the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(ts));
    }

    /**
     * 时间字符串
     */
    public static String formatTime(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(ts));
    }

    /**
     * 日期时间字符串
     */
    public static String formatDateTime(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(ts));
    }

    /**
     * 日期转换
     */
    public static String getRelativeTime(Context context, Long ts) {
        Calendar calendar = Calendar.getInstance();
        // A month is treated as a fixed 30 days.
        Long min = (long) 1000 * 60;
        Long hour = min * 60;
        Long day = hour * 24;
        Long month = day * 30;

        Long now = Long.valueOf(System.currentTimeMillis());

        Long diff = now - ts;
        Date date = new Date(ts);
        int y = calendar.get(Calendar.YEAR);
        // Compares calendar years, not elapsed time: a date on December 31 seen on January 1 gives
        // "1" plus the year text. Date.getYear returns the year minus 1900.
        int oy = date.getYear() + 1900;
        if (y - oy > 0) {
            return y - oy + context.getString(R.string.time_year);
        }

        // The tests are strict, so a diff of exactly one day falls to hours and gives "24". A
        // future ts (negative diff) gives time_now.
        if (diff > month) {
            return (diff / month) + context.getString(R.string.time_month);
        } else if (diff > day) {
            return (diff / day) + context.getString(R.string.time_day);
        } else if (diff > hour) {
            return (diff / hour) + context.getString(R.string.time_hour);
        } else if (diff > min) {
            return (diff / min) + context.getString(R.string.time_mins);
        } else {
            return context.getString(R.string.time_now);
        }
    }

    @Deprecated
    public static Date getDateOfWeek(int year, int week) throws CommException {
        Calendar year_calendar = Calendar.getInstance();
        year_calendar.set(Calendar.YEAR, year);// 设置年份
        int lastWeekOfYear = getLastWeekOfYear(year_calendar.get(Calendar.YEAR));
        // Valid weeks run from 1 to the last week of that year; anything else throws
        // CommException.
        if (week <= 0 || week > lastWeekOfYear) {
            throw new CommException("the week " + week + " of year can not <= 0 or > " + lastWeekOfYear + " week of year");
        }
        // Setting WEEK_OF_YEAR keeps the current day of the week; getWeekStart then moves to the
        // start of that week.
        year_calendar.set(Calendar.WEEK_OF_YEAR, week);
        return getWeekStart(year_calendar.getTime());
    }

    /**
     * @param millis 毫秒数
     * @return 返回某毫秒数所在的周
     */
    public static int getWeekOfYear(long millis, int firstDayIndex) {
        if (firstDayIndex < Calendar.SUNDAY || firstDayIndex > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Input firstDayIndex error, " +
                    "only 1(Calendar.SUNDAY)~7");
        }
        int result;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        result = c.get(Calendar.WEEK_OF_YEAR);
        int day = c.get(Calendar.DAY_OF_WEEK);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // With Monday (2) as the first day, a Sunday (1) belongs to the previous week, so the week
        // number drops by one. Week 0 is replaced by getMaxWeekOfYear's result.
        if (firstDayIndex != Calendar.SUNDAY && day < firstDayIndex) {
            result--;
            if (result == 0) {
                result = getMaxWeekOfYear(millis, firstDayIndex);
            }
        }
        return result;
    }

    /**
     * 获取年份,这个方法在临近年份的最后一周会产生歧义,周日算本周还是下周的分界点
     *
     * @param millis        毫秒数
     * @param firstDayIndex 每周以周几为第一天
     */
    public static int getWeekYear(long millis, int firstDayIndex) {
        if (firstDayIndex < Calendar.SUNDAY || firstDayIndex > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Input firstDayIndex error, " +
                    "only 1(Calendar.SUNDAY)~7");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int result = c.get(Calendar.WEEK_OF_YEAR);
        int day = c.get(Calendar.DAY_OF_WEEK);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Calendar can put late-December days in week 1 and early-January days in week 50 or
        // later, so the year moves to the year that owns the week.
        if (month == Calendar.DECEMBER && result == 1) {
            year++;
        } else if (month == Calendar.JANUARY && result >= 50) {
            year--;
        }
        // Same shift as getWeekOfYear: a day before the chosen first day in week 1 belongs to the
        // previous year.
        if (firstDayIndex != Calendar.SUNDAY && day < firstDayIndex) {
            result--;
            if (result == 0) {
                year--;
            }
        }
        return year;
    }

    private static int getMaxWeekOfYear(long millis, int firstDayIndex) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.setFirstDayOfWeek(firstDayIndex);
        // With a minimum of one day, week 1 is the week containing January 1. The method returns
        // 53 when the instant falls in week 1 under these settings, and otherwise its own week
        // number.
        c.setMinimalDaysInFirstWeek(1);
        int days = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
        int result = c.get(Calendar.WEEK_OF_YEAR);
        return result == 1 ? 53 : result;
    }

    /**
     * @return 获取昨天的开始
     */
    public static Date getYesterdayStart() {
        Date todayStart = getTodayStart();
        Calendar c = Calendar.getInstance();
        // Subtracts a fixed 24 hours (86,400,000 ms) from today's midnight.
        c.setTimeInMillis(todayStart.getTime() - 24 * 60 * 60 * 1000);
        return c.getTime();
    }

    public static Date getDayEnd(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MINUTE, 59);
        // Same 23:59:59.000 end as getTodayEnd, but for the day that contains millis.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getDayStartOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
