package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.push.PushContentEntity;

import java.util.List;

/**
 * 推送表数据库接口
 */

public abstract class PushContentDao implements BaseDao<PushContentEntity> {
    public abstract List<PushContentEntity> findAll();

    /**
     * Marks one push as read by id and stores when it was read.
     */
    public abstract void setRead(int id, long readTime);

    public abstract void removeStale(List<PushContentEntity> serverList);
}
