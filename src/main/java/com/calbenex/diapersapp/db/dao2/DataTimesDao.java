/*
 * Abstract DAO for DataTimesEntity rows, scoped by setBabyId and setUserId. It handles upload
 * bookkeeping through findNotUploaded and markUploaded over an id range. It also offers
 * time-window queries: findBetween, existsBetween, findPeriodId, and findTimeRanges, which returns
 * a list of long arrays.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.DataTimesEntity;

import java.util.List;

/**
 * 尿次数据库接口
 */

public abstract class DataTimesDao implements BaseDao<DataTimesEntity> {
    /**
     * getAll is fixed to return null; findNotUploaded returns the stored rows not yet uploaded.
     */
    @Override
    public List<DataTimesEntity> getAll() {
        return null;
    }

    public abstract List<DataTimesEntity> findNotUploaded();

    public abstract List<DataTimesEntity> findBetween(long readLow, long readHigh, int i);

    public abstract int findPeriodId(long startTime, long endTime);

    public abstract void setBabyId(int id);

    public abstract void markUploaded(int startId, int endId);

    public abstract void setUserId(int id);

    public abstract boolean existsBetween(long readLow, long readHi);

    public abstract List<long[]> findTimeRanges(int i);
}
