/*
 * Wraps an ORMLite Dao for ComfortAvgEntity rows in a process-wide singleton. The list queries are
 * scoped by the babyId field, and inserts are stamped with both babyId and userId, so setBabyId
 * and setUserId must be called first; both fields start at 0. Uploading works in two steps:
 * findNotUploaded supplies the rows, then markUploaded flags an id range of them. insert and
 * saveOrUpdate both call exists to choose between create and update. Database methods catch
 * SQLException, print it and fall back to an empty list, null or false.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbenex.diapersapp.db.dao2.ComfortAvgDao;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Comfort averages for one baby. Every query filters on the babyId field, which only setBabyId
 * sets, and it stays 0 until then.
 */
public class ComfortAvgDaoImpl extends ComfortAvgDao {
    private Dao<ComfortAvgEntity, Integer> dao = null;
    private static ComfortAvgDao instance;

    private ComfortAvgDaoImpl(Dao<ComfortAvgEntity, Integer> dao) {
        this.dao = dao;
    }

    /**
     * The dao argument is used only on the first call. Later calls return the instance already
     * built and ignore their argument.
     */
    public static ComfortAvgDao getInstance(Dao<ComfortAvgEntity, Integer> dao) {
        if (instance == null)
            instance = new ComfortAvgDaoImpl(dao);

        return instance;
    }

    @Override
    public List<ComfortAvgEntity> getAll() {
        QueryBuilder<ComfortAvgEntity, Integer> queryBuilder = dao.queryBuilder();
        // Returned unchanged when the query throws, so callers get an immutable empty list rather
        // than null.
        List<ComfortAvgEntity> list = Collections.emptyList();
        try {
            queryBuilder.orderBy("date", false);

            queryBuilder.where().eq("babyId", babyId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public ComfortAvgEntity findById(int id) {
        QueryBuilder<ComfortAvgEntity, Integer> queryBuilder = dao.queryBuilder();

        ComfortAvgEntity entity = null;
        try {
            // Matches on id alone, without the babyId filter the list queries apply.
            queryBuilder.where().eq("id", id);
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public List<ComfortAvgEntity> findNotUploaded() {
        QueryBuilder<ComfortAvgEntity, Integer> queryBuilder = dao.queryBuilder();

        List<ComfortAvgEntity> list = Collections.emptyList();
        try {
            queryBuilder.orderBy("id",  true);

            // Returns only rows not yet uploaded, in ascending id order, so the first and last ids
            // can be passed straight to markUploaded.
            queryBuilder.where().eq("babyId", babyId).and().eq("isUpload", false);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<ComfortAvgEntity> findNewest(long count) {
        List<ComfortAvgEntity> list = Collections.emptyList();
        QueryBuilder<ComfortAvgEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            // At most count rows, newest date first. count=7 returns the seven newest
            // rows, however far apart their dates are.
            queryBuilder.orderBy("date", false).limit(count);

            queryBuilder.where().eq("babyId", babyId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void markUploaded(int startId, int endId) {
        try {
            UpdateBuilder<ComfortAvgEntity, Integer> ub = dao.updateBuilder();
            // BETWEEN includes both ends, so markUploaded(5, 9) flags ids 5 through 9 of this baby
            // that are still not uploaded. If startId is greater than endId, BETWEEN matches
            // nothing and no row changes.
            ub.where().eq("babyId", babyId).and().eq("isUpload", false).and().between("id", startId, endId);
            ub.updateColumnValue("isUpload", true);
            ub.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean insert(ComfortAvgEntity entity) {
        entity.setBabyId(babyId);
        entity.setUserId(userId);
        boolean result = false;
        try {
            // When a row with this id already exists, the entity goes through saveOrUpdate and
            // result stays false. A false return therefore means either an update or a failure.
            if (!exists(entity.getId())) {
                if (dao.create(entity) == 1)
                    result = true;
            } else {
                this.saveOrUpdate(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean insertAll(List<ComfortAvgEntity> list) {
        if (list == null || list.size() <= 0)
            return false;

        // The result of each insert is ignored, so any non-empty list returns true.
        for (int i = 0; i < list.size(); i++)
            insert(list.get(i));

        return true;
    }

    public void saveOrUpdate(ComfortAvgEntity entity) {
        try {
            if (exists(entity.getId())) {
                dao.update(entity);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows by primary key only, whatever babyId they carry.
     */
    public boolean exists(int id) {
        QueryBuilder<ComfortAvgEntity, Integer> queryBuilder = dao.queryBuilder();

        boolean result = false;
        try {
            queryBuilder.where().eq("id", id);

            if (queryBuilder.countOf() > 0)
                result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Set only through setUserId and setBabyId. insert stamps both onto entities, and the queries
     * filter on babyId.
     */
    private int userId;
    private int babyId;

    @Override
    public void setUserId(int userId) {
        // The argument becomes the userId written by insert.
        this.userId = userId;
    }

    @Override
    public void setBabyId(int id) {
        this.babyId = id;
    }

    @Override
    public ComfortAvgEntity getById(int id) {
        return findById(id);
    }
}
