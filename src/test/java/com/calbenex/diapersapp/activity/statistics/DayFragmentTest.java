/*
 * Checks the statistics day page. It covers the dial total and centre text built from wet periods
 * stored on the phone, and paging between days, which stops at the baby's creation day and at
 * today. It also covers pull-to-refresh syncing and the download of a day the phone holds no
 * periods for. Each test builds a Parent, stores or uploads periods, opens the statistics tab and
 * picks its DayFragment page.
 */
package com.calbenex.diapersapp.activity.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.view.clock.RoundClockBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DayFragmentTest {

    /**
     * Midnight of the current day in milliseconds; period start and end values are minutes after
     * it.
     */
    private static final long TODAY = DateUtils.getTodayStart().getTime();

    /**
     * The dial's total, in minutes of wet time.
     */
    private static int total(DayFragment day) {
        return ((RoundClockBar) day.getView().findViewById(R.id.day_roundbar)).getTotalTime();
    }

    private static String centre(DayFragment day) {
        return ((TextView) day.getView().findViewById(R.id.day_circle_text)).getText().toString();
    }

    @Test
    public void storedPeriodsShowOnTheDialAndDaysGoBackToTheBabysCreation() throws Exception {
        Parent parent = new Parent(1);
        parent.period(TODAY, 60, 150, 40);
        parent.period(TODAY, 300, 345, 120);
        parent.period(TODAY - Parent.DAY, 600, 630, 40);
        DayFragment day = Parent.page(parent.openStatistics(), DayFragment.class);
        // Today's periods at 60–150 and 300–345 give 90 + 45 = 135 minutes, shown below as 2 h 15
        // min; yesterday's 30 minutes are not counted.
        assertEquals(135, total(day));
        assertEquals("Wet time\n2 h 15 min", centre(day));
        View pre = day.getView().findViewById(R.id.day_bt_pre);
        View next = day.getView().findViewById(R.id.day_bt_next);
        assertEquals(View.VISIBLE, pre.getVisibility());
        // Next is hidden on today; pre is shown because the baby was created a day ago.
        assertEquals(View.INVISIBLE, next.getVisibility());

        pre.performClick();
        assertEquals("Wet time\n0 h 30 min", centre(day));
        // With a baby one day old, yesterday is the first day, so pre hides.
        assertEquals(View.INVISIBLE, pre.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(135, total(day));
        assertEquals(View.VISIBLE, pre.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void pullToRefreshUploadsThenDownloadsTheDay() throws Exception {
        Parent parent = new Parent(0);
        // The first sync only fetches the version and this week, so it runs before storing,
        // leaving the refresh to do the upload.
        parent.syncOnce();
        parent.period(TODAY, 60, 90, 40);
        DayFragment day = Parent.page(parent.openStatistics(), DayFragment.class);
        // The period at 120–180 is held only by the server; after the download today's total is 30
        // + 60 = 90.
        parent.uploadFromOtherPhone(parent.unstored(TODAY, 120, 180, 60));

        SwipeRefreshLayout swipe = day.getView().findViewById(R.id.swiperefreshlayout);
        // The refresh is started through the private listener field, as a pull would start it;
        // setRefreshing(true) gives the spinner state that a pull leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both halves are awaited: the local period uploaded and the other phone's period
        // downloaded.
        Host.await("round trip", 10000, () -> total(day) == 90 && parent.app.getDataTimesDao().findNotUploaded().isEmpty());
        // Lets the main looper run so that the spinner can be switched off.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aDayWithoutLocalDataIsCountedAndDownloaded() throws Exception {
        Parent parent = new Parent(1);
        parent.uploadFromOtherPhone(parent.unstored(TODAY - Parent.DAY, 480, 540, 60),
                parent.unstored(TODAY - Parent.DAY, 900, 920, 30));
        DayFragment day = Parent.page(parent.openStatistics(), DayFragment.class);
        day.getView().findViewById(R.id.day_bt_pre).performClick();
        // Yesterday's two server-only periods give 60 + 20 = 80 minutes, shown as 1 h 20 min.
        Host.await("yesterday downloaded", 10000, () -> total(day) == 80);
        assertEquals("Wet time\n1 h 20 min", centre(day));
    }
}
