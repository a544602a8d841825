/*
 * Abstract DAO for DataEntity rows, scoped by setBabyId and setUserId. It covers upload
 * bookkeeping through findNotUploaded, markUploaded over an id range and deleteUploadedUpTo a
 * time. It also provides queries and aggregates over begin and end timestamps.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.DataEntity;

import java.util.List;

/**
 * 创建DAO接口, 对数据库数据进行新增，删除操作
 */

public abstract class DataDao implements BaseDao<DataEntity> {
    @Override
    public DataEntity getById(int id){
        // Routes the BaseDao lookup through findById, so overriding findById changes both.
        return findById(id);
    }

    public abstract List<DataEntity> findNotUploaded();

    public abstract List<DataEntity> findNewestMeasured(long count);

    public abstract boolean hasNightFlagToday();

    public abstract DataEntity findLatest();

    public abstract List<String[]> findBetween(long begin, long end);

    /**
     * Not abstract: a subclass that does not override this makes getById return null for every id.
     */
    public DataEntity findById(int id){return null;}

    public abstract void setBabyId(int id);

    public abstract void markUploaded(int startId, int endId);

    public abstract void setUserId(int id);

    public abstract boolean deleteUploadedUpTo(long time);

    public abstract double averageCapacityBetween(long begin, long end);

    public abstract int classifyBetween(long begin, long end);

    public abstract double averageRecentCapacity();

    public abstract void saveLog(String content);

    public abstract double maxBacteriaBetween(long begin, long end);
}
