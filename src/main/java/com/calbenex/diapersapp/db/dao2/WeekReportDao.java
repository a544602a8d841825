/*
 * Abstract DAO for WeekReportEntity rows, scoped to one baby through setBabyId.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.WeekReportEntity;

/**
 * 周报表数据库接口
 */

public abstract class WeekReportDao implements BaseDao<WeekReportEntity> {
    public abstract void setBabyId(int id);
}
