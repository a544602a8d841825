/*
 * Checks the statistics week page. It covers bar heights from stored day rows, peak wet times from
 * stored periods, and paging to the previous week, whose data is downloaded. It also covers the
 * date label when paging back across a year boundary, and comfort figures that appear only after a
 * sync. The chart's private sets and the fragment's year and week fields are reached by
 * reflection.
 */
package com.calbenex.diapersapp.activity.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.util.DateUtils;
import com.db.chart.view.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeekFragmentTest {

    private static final long TODAY = DateUtils.getTodayStart().getTime();

    /** The bar heights the chart was given. */
    private static float[] bars(WeekFragment week) throws Exception {
        // The chart's first set holds one value per day of the week.
        Field sets = ChartView.class.getDeclaredField("sets");
        sets.setAccessible(true);
        com.db.chart.b.b set = ((List<com.db.chart.b.b>) sets.get(week.getView().findViewById(R.id.stackedchart1))).get(0);
        float[] values = new float[set.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = set.value(i);
        }
        return values;
    }

    private static void storeDay(Parent parent, long dayStart, double ml) {
        DataDayEntity day = new DataDayEntity(dayStart, DateUtils.getDayEnd(dayStart).getTime());
        day.urineCapacity = ml;
        parent.app.getDataDayDao().insert(day);
    }

    @Test
    public void storedDaysGiveTheBarsAndPeakTimesAndTheWeekBeforeIsDownloaded() throws Exception {
        Parent parent = new Parent(7);
        // Today's day row holds 300 ml, and today's is the only bar expected to be nonzero this
        // week.
        storeDay(parent, TODAY, 300);
        parent.period(TODAY, 60, 90, 100);
        // The period at 62–88 lies inside 60–90, and the peak text lists 1:00~1:30 only once.
        parent.period(TODAY, 62, 88, 100);
        parent.period(TODAY, 300, 320, 100);
        parent.uploadFromOtherPhone(parent.unstored(TODAY - 7 * Parent.DAY, 600, 660, 150));
        WeekFragment week = Parent.page(parent.openStatistics(), WeekFragment.class);
        // Monday first: Monday is bar 0, Sunday bar 6
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        float[] expected = new float[7];
        expected[today] = 300;
        assertArrayEquals(expected, bars(week), 0);
        TextView peaks = week.getView().findViewById(R.id.week_tv_time);
        // The peak text is awaited rather than asserted at once, since it may be set after the
        // bars.
        Host.await("peak times", 5000, () -> peaks.getText().toString().equals("1:00~1:30  5:00~5:30"));

        View pre = week.getView().findViewById(R.id.week_bt_pre);
        View next = week.getView().findViewById(R.id.week_bt_next);
        assertEquals(View.VISIBLE, pre.getVisibility());
        // The baby is seven days old, so the previous week is the earliest one, and pre hides
        // after one click.
        pre.performClick();
        assertEquals(View.INVISIBLE, pre.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // The previous week's only data is the other phone's 150 ml period, exactly seven days
        // back, so it falls on the same weekday bar.
        expected[today] = 150;
        Host.await("the week before downloaded", 10000, () -> Arrays.equals(expected, bars(week)));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void backFromTheFirstWeekOfAYearShowsTheLastWeekOfTheYearBefore() throws Exception {
        // A baby four years old keeps earlier weeks reachable when paging back from week 1 of
        // 2024.
        Parent parent = new Parent(4 * 365);
        WeekFragment week = Parent.page(parent.openStatistics(), WeekFragment.class);
        // paged back to week 1 of 2024; with weeks from Monday, 2023 counts fewer weeks than 2024
        for (String[] field : new String[][]{{"year", "2024"}, {"week", "1"}}) {
            Field f = WeekFragment.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            // Setting year and week puts the page on week 1 of 2024 without paging there.
            f.setInt(week, Integer.parseInt(field[1]));
        }
        week.getView().findViewById(R.id.week_bt_pre).performClick();
        // The en-GB locale is set by the qualifier; the previous week expected is 18–24 December.
        assertEquals("12.18 – 12.24", ((TextView) week.getView().findViewById(R.id.week_tv_date)).getText().toString());
    }

    @Test
    public void uploadedComfortRowsComeBackAsTheComfortFigures() throws Exception {
        Parent parent = new Parent(0);
        // Two hourly rows: water 60 and 80 average 70, air 70 and 90 average 80, comfortable 80
        // and 100 average 90.
        for (int hour = 1; hour <= 2; hour++) {
            ComfortAvgEntity row = new ComfortAvgEntity();
            row.setDate(TODAY + hour * 3600000L);
            row.setWaterAvg(40 + 20 * hour);
            row.setAirAvg(50 + 20 * hour);
            row.setComfortableAvg(60 + 20 * hour);
            parent.app.getComfortAvgDao().insert(row);
        }
        WeekFragment week = Parent.page(parent.openStatistics(), WeekFragment.class);
        TextView comfortable = week.getView().findViewById(R.id.week_tv_love);
        // "--" before the sync shows that the local rows alone do not fill the figures.
        assertEquals("--", comfortable.getText().toString());

        SynchService.startAction(parent.app, "upload");
        Host.await("comfort figures", 10000, () -> comfortable.getText().toString().equals("90%"));
        assertEquals("70%", ((TextView) week.getView().findViewById(R.id.week_tv_water)).getText().toString());
        assertEquals("80%", ((TextView) week.getView().findViewById(R.id.week_tv_ventilation)).getText().toString());
    }
}
