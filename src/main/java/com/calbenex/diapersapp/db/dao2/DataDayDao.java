/*
 * Abstract DAO for per-day DataDayEntity rows, scoped by setBabyId and setUserId, looked up by day
 * and time or counted over a time range.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.DataDayEntity;

import java.util.List;

/**
 * 每日数据表数据库接口
 */

public abstract class DataDayDao implements BaseDao<DataDayEntity> {

    @Override
    public List<DataDayEntity> getAll() {
        return null;
    }


    public abstract DataDayEntity findByTime(long day, long time);

    public abstract void setBabyId(int id);

    public abstract void setUserId(int id);

    public abstract int countBetween(long lowerTime, long higherTime);
}
