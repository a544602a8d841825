package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.push.PushContentEntity;

import java.util.List;

/**
 * 推送表数据库接口
 */

public abstract class PushContentDao implements BaseDao<PushContentEntity> {
    public abstract List<PushContentEntity> findDue();

    /**
     * Sets when the push with this id is next due to show.
     */
    public abstract void setNextShowTime(int id, long nextShowTime);

    public abstract void removeStale(List<PushContentEntity> serverList);
}
