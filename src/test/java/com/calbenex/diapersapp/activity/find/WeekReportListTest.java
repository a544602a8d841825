/*
 * Tests the weekly report list on the main screen. Wet periods uploaded for a new baby give twelve
 * reports on the server, which the list shows ten at a time and pages through with touch drags on
 * the swipe layout. After paging up and down and a resume refresh event, the newest report is
 * opened in a WebView and shared, and both its link and its tips must appear in the shared text.
 */
package com.calbenex.diapersapp.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class WeekReportListTest {

    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    /** Drags a finger over the view by dy pixels from its middle. */
    private static void drag(View view, float dy) {
        // All four events share one down time and the moves come 10 ms apart, so the drag reads as
        // a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first move covers a quarter of dy, so the finger passes a middle point before the
        // end; a negative dy drags upward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static long createdTime(ListAdapter reports, int position) {
        return ((WeekReportEntity) reports.getItem(position)).getCreatedTime();
    }

    @Test
    public void reportsPageUpAndDownOpenAndShare() throws Exception {
        // wet diapers in the eleven weeks before this one and, after five weeks without, in one more:
        // the stand-in has twelve reports
        String phone = SignedIn.newPhone();
        String session = ApiCalls.register(phone, SignedIn.PASSWORD);
        ApiCalls.createBaby(session, "Mia", Relation.Mother.getInfo());
        long[] starts = new long[12];
        for (int i = 0; i < starts.length; i++) {
            // i from 0 to 10 gives 1 to 11 weeks ago, and i = 11 gives 17 weeks ago, which leaves
            // weeks 12 to 16 empty.
            starts[i] = System.currentTimeMillis() - (i < 11 ? i + 1 : 17) * WEEK;
        }
        ApiCalls.uploadWetPeriods(session, starts);

        Activity main = Host.launch(SignedIn.logIn(phone, SignedIn.PASSWORD).putExtra("flag", AppConfig.launchFlagMessages));
        ListView list = main.findViewById(R.id.common_listview);
        View swipy = main.findViewById(R.id.swipyrefreshlayout);
        // The first page holds ten of the twelve reports.
        Host.await("first page", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        // pulled up at the end of the list: the next page, newest first
        list.setSelection(9);
        // Runs a second of queued main-thread work so the selection is laid out before the drag
        // starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Dragging up by 300 pixels while the last row is selected loads the remaining two
        // reports: 10 + 2 = 12.
        drag(swipy, -300);
        Host.await("second page", 10000, () -> list.getAdapter().getCount() == 12);
        for (int i = 1; i < 12; i++) {
            // Creation times must fall strictly from row to row: newest first, with no duplicates.
            assertTrue(createdTime(list.getAdapter(), i - 1) > createdTime(list.getAdapter(), i));
        }
        // pulled down at the top: the first page again; all twelve stay cached
        list.setSelection(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drag(swipy, 300);
        Host.await("first page again", 10000, () -> list.getAdapter().getCount() == 10);
        // All twelve reports stay in the local store even though the list is back to ten rows.
        assertEquals(12, MainApplication.getInstance().getWeekReportDao().getAll().size());
        // paged up again, then back in the app: the first page replaces the list
        list.setSelection(9);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drag(swipy, -300);
        Host.await("second page again", 10000, () -> list.getAdapter().getCount() == 12);
        // Posts a resume refresh event on the default bus; the list must drop back to the first
        // page.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.REFRESH_STAT_DATA_RESUME));
        Host.await("first page on resume", 10000, () -> list.getAdapter().getCount() == 10);

        // a report opens on its page, and shares its link
        WeekReportEntity newest = (WeekReportEntity) list.getAdapter().getItem(0);
        // Clicks row 0, the newest report, which was read just above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity report = Host.launchNext();
        // The WebView is the first child of the first child of the content view.
        String url = shadowOf((WebView) ((ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("health.do?k=" + newest.getK()));
        shadowOf(report).clickMenuItem(R.id.menu_share);
        // The share menu opens a popup whose more button starts a chooser intent wrapping the
        // share intent.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_invite_iv_more).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry both the report's tips and the page URL.
        assertTrue(shared, shared.contains(newest.getTips()) && shared.contains(url));
    }
}
