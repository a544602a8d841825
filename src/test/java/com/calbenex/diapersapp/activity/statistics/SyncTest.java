/*
 * Follows wet periods and a reading from one phone, through SynchService uploads to the server,
 * and back onto the same parent's cleared phone. A later chunk sent from another phone must then
 * raise the data version from 1 to 2 and arrive as well. The periods helper turns today's stored
 * periods into start-end:capacity strings, so the lists from before and after can be compared with
 * equals.
 */
package com.calbenex.diapersapp.activity.statistics;

import static org.junit.Assert.assertEquals;

import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final long TODAY = DateUtils.getTodayStart().getTime();

    private static List<String> periods(Parent parent) {
        List<String> found = new ArrayList<>();
        // The range spans today up to its last millisecond.
        for (DataTimesEntity p : parent.app.getDataTimesDao().findBetween(TODAY, TODAY + Parent.DAY - 1, 0)) {
            found.add(p.startTime + "-" + p.endTime + ":" + p.capacity);
        }
        return found;
    }

    @Test
    public void uploadedChunksReachAFreshPhoneThroughVersionSync() throws Exception {
        Parent parent = new Parent(0);
        // The first sync only fetches the version and this week, so it is done before storing,
        // leaving the next sync to upload.
        parent.syncOnce();
        parent.period(TODAY, 60, 120, 50);
        parent.period(TODAY, 200, 230, 20);
        BlueDataEntity raw = new BlueDataEntity();
        raw.time = System.currentTimeMillis();
        // A reading is stored too, so the upload also covers diaper records; the wait checks that
        // they empty.
        parent.app.getDiaperRecordDao().insert(new DataEntity(parent.app, raw, new AnalysisData()));
        // Captured before the upload, this is the list the fresh phone must get back, in the same
        // order.
        List<String> uploaded = periods(parent);

        SynchService.startAction(parent.app, "upload");
        Host.await("upload", 10000, () -> parent.app.getDataTimesDao().findNotUploaded().isEmpty()
                && parent.app.getDiaperRecordDao().findNotUploaded().isEmpty() && parent.app.getPersonConfigDao().getVersion() == 1);

        // The tables and settings are cleared before logging in again, so every period found
        // afterwards came from the download.
        parent.freshPhone();
        SynchService.startAction(parent.app, "upload");
        Host.await("download", 10000, () -> periods(parent).equals(uploaded));
        Host.await("data version", 10000, () -> parent.app.getPersonConfigDao().getVersion() == 1);

        DataTimesEntity later = parent.unstored(TODAY, 400, 460, 70);
        parent.uploadFromOtherPhone(later);
        // Without this, SynchService would skip an upload within ten seconds of the last one.
        parent.tenSecondsLater();
        SynchService.startAction(parent.app, "upload");
        Host.await("version 2", 10000, () -> parent.app.getPersonConfigDao().getVersion() == 2);
        // The later period is expected after the two earlier ones.
        uploaded.add(later.startTime + "-" + later.endTime + ":" + later.capacity);
        assertEquals(uploaded, periods(parent));
    }
}
