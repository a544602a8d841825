package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.ComfortAvgEntity;

import java.util.List;

/**
 * 舒适度平均表数据库接口
 */

public abstract class ComfortAvgDao implements BaseDao<ComfortAvgEntity> {
    public abstract List<ComfortAvgEntity> findNotUploaded();

    public abstract List<ComfortAvgEntity> findNewest(long count);

    public abstract void markUploaded(int startId, int endId);

    /**
     * The user id and the baby id that scope this DAO.
     */
    public abstract void setUserId(int userId);

    public abstract void setBabyId(int babyId);
}
