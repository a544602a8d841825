/*
 * Checks that the reading DAO scopes rows to the user and baby ids held in the "id" and "baby_id"
 * preferences. It also checks that the baby DAO finds a baby by id, and that a reading older than
 * the newest stored one is not kept. select switches that scope between inserts and reads.
 */
package com.calbenex.diapersapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoScopeTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Wraps a raw reading, with a fixed humidity of 40, in the stored entity.
     */
    private DataEntity reading(long time, double temperature) {
        BlueDataEntity data = new BlueDataEntity();
        data.time = time;
        data.temperature = temperature;
        data.humidity = 40;
        return new DataEntity(app, data, new AnalysisData());
    }

    private void select(int userId, int babyId) {
        PrefsUtils.putInt(app, "id", userId);
        PrefsUtils.putInt(app, "baby_id", babyId);
    }

    @Test
    public void readingsAndBabyAreKeptPerBabyAndUser() {
        select(1, 10);
        app.getDiaperRecordDao().insert(reading(1000, 36.5));
        app.getDiaperRecordDao().insert(reading(2000, 36.8));
        select(2, 11);
        app.getDiaperRecordDao().insert(reading(1500, 37.1));

        // With user 2 and baby 11 selected, only the one reading inserted under that scope comes
        // back.
        List<DataEntity> other = app.getDiaperRecordDao().getAll();
        assertEquals(1, other.size());
        assertEquals(37.1, other.get(0).getTemperature(), 0.001);
        assertEquals(2, other.get(0).getUserId());

        select(1, 10);
        List<DataEntity> own = app.getDiaperRecordDao().getAll();
        assertEquals(2, own.size());
        assertEquals(10, own.get(0).getBabyId());
        assertEquals(1, own.get(0).getUserId());
        // The second row is the reading taken at time 2000.
        assertEquals(36.8, own.get(1).getTemperature(), 0.001);

        BabyEntity baby = new BabyEntity();
        baby.setId(10);
        baby.setName("Mia");
        app.getBabyDao().insert(baby);
        assertEquals("Mia", app.getBaby(10).getName());
        // No baby with id 0 is stored, so the lookup returns null.
        assertNull(app.getBaby(0));
    }

    @Test
    public void readingOlderThanTheNewestIsRefused() {
        select(1, 10);
        app.getDiaperRecordDao().insert(reading(5000, 36.0));
        // Time 4000 is older than the 5000 already stored, so no row with time 4000 may be found.
        app.getDiaperRecordDao().insert(reading(4000, 36.2));
        List<DataEntity> rows = app.getDiaperRecordDao().getAll();
        int measured = 0;
        for (DataEntity row : rows) {
            if (row.getTime() == 4000) {
                measured++;
            }
        }
        assertEquals(0, measured);
    }
}
