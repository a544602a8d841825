package com.calbenex.diapersapp.activity.statistics;

import static com.calbenex.diapersapp.testing.SignedIn.PASSWORD;
import static com.calbenex.diapersapp.testing.SignedIn.logIn;
import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.db.DBHelper;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;

import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.lib.util.PrefsUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.robolectric.Robolectric;

import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.lib.task.TaskMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A parent registered on the API stand-in with a baby of their own, logged in on this phone through
 * the login screen; the baby is stored here as the main screen stores it (state 8), created days ago.
 */
final class Parent {

    static final long DAY = 24L * 60 * 60 * 1000;

    final MainApplication app = (MainApplication) Host.app();
    final String phone = newPhone();

    Parent(int babyAgeDays) throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
        int babyId = ApiCalls.createBaby(ApiCalls.register(phone, PASSWORD), "Mia", "mum");
        assertNotNull(logIn(phone, PASSWORD));
        BabyEntity baby = new BabyEntity();
        baby.setId(babyId);
        baby.setName("Mia");
        baby.setCreatedTime(System.currentTimeMillis() - babyAgeDays * DAY);
        app.getBabyDao().insert(baby);
    }

    /**
     * The sync the main screen starts when it opens (SynchService "upload"): a phone's first one only
     * fetches the data version and this week's periods.
     */
    void syncOnce() throws Exception {
        SynchService.startAction(app, "upload");
        Host.await("first sync", 10000, () -> !PrefsUtils.getBoolean(app, "first3", true));
        tenSecondsLater();
    }

    /** SynchService uploads at most every ten seconds (from the time in pref "updateTime"). */
    void tenSecondsLater() {
        PrefsUtils.putLong(app, "updateTime", System.currentTimeMillis() - 10001);
    }

    /** The same parent on a new phone: an empty database and settings, logged in. */
    void freshPhone() throws Exception {
        ConnectionSource db = OpenHelperManager.getHelper(app, DBHelper.class).getConnectionSource();
        for (Class<?> table : new Class<?>[]{DataEntity.class, DataDayEntity.class, DataTimesEntity.class,
                ComfortAvgEntity.class, PersonConfigEntity.class}) {
            TableUtils.clearTable(db, table);
        }
        OpenHelperManager.releaseHelper();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertNotNull(logIn(phone, PASSWORD));
    }

    /** A wet period stored on this phone, start and end minutes after the day's start. */
    DataTimesEntity period(long dayStart, int fromMinute, int toMinute, double ml) {
        DataTimesEntity period = unstored(dayStart, fromMinute, toMinute, ml);
        app.getDataTimesDao().insert(period);
        return period;
    }

    /**
     * Periods of this baby sent as one chunk (state 20) by another phone of the family: the stand-in
     * holds them, this phone does not.
     */
    void uploadFromOtherPhone(DataTimesEntity... periods) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (DataTimesEntity p : periods) {
            rows.append(p.toStringDB()).append("\r\n");
        }
        File chunk = File.createTempFile("times", ".txt");
        Files.write(chunk.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        AtomicBoolean sent = new AtomicBoolean();
        RequestHelper.uploadRecords((msg, params) -> sent.set(msg.resultCode == TaskMessage.SUCCESS),
                chunk.getPath(), 2, periods[0].startTime, periods[0].endTime, 0, 0);
        Host.await("chunk upload", 10000, sent::get);
    }

    /** A period of this baby that is not stored on this phone. */
    DataTimesEntity unstored(long dayStart, int fromMinute, int toMinute, double ml) {
        return new DataTimesEntity(app, dayStart + fromMinute * 60000L, dayStart + toMinute * 60000L, true, ml, 0);
    }

    /** The statistics tab, as the main screen shows it. */
    StatisticsFragment openStatistics() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatisticsFragment statistics = StatisticsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, statistics).commitNow();
        Host.await("statistics pages", 5000, () -> statistics.getChildFragmentManager().getFragments().size() == 2);
        return statistics;
    }

    static <T extends Fragment> T page(StatisticsFragment statistics, Class<T> type) {
        for (Fragment f : statistics.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }
}
