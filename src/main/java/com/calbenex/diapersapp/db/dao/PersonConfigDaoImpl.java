/*
 * Keeps one PersonConfigEntity row per userId behind a process-wide singleton. setCurrent selects
 * the user whose row findCurrent, getVersion and setVersion read or change. insert stamps the
 * current userId and babyId onto an entity. It then either creates the row or, when a row for that
 * user exists, copies only the babyId onto the stored row. Both fields start at 0, so setCurrent
 * and setBabyId must come before insert. SQLException is printed and turned into null, false or 0.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbenex.diapersapp.db.dao2.PersonConfigDao;
import com.calbenex.diapersapp.entity.PersonConfigEntity;

import java.sql.SQLException;

public class PersonConfigDaoImpl extends PersonConfigDao {
    private Dao<PersonConfigEntity, Integer> dao = null;

    private static PersonConfigDao instance;

    private PersonConfigDaoImpl(Dao<PersonConfigEntity, Integer> dao) {
        this.dao = dao;
    }

    /**
     * The dao passed on the first call is kept. Later calls ignore their argument.
     */
    public static PersonConfigDao getInstance(Dao<PersonConfigEntity, Integer> dao) {
        if (instance == null)
            instance = new PersonConfigDaoImpl(dao);

        return instance;
    }

    public PersonConfigEntity findCurrent() {
        QueryBuilder<PersonConfigEntity, Integer> queryBuilder = dao.queryBuilder();

        PersonConfigEntity entity = null;
        try {
            queryBuilder.where().eq("userId", userId);
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public boolean exists(int userId) {
        QueryBuilder<PersonConfigEntity, Integer> queryBuilder = dao.queryBuilder();

        boolean result = false;
        try {
            queryBuilder.where().eq("userId", userId);

            if (queryBuilder.countOf() > 0)
                result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean insert(PersonConfigEntity entity) {
        // insert overwrites the entity's userId with the field, so the existence check below always
        // looks at the current user.
        entity.setBabyId(babyId);
        entity.setUserId(userId);
        boolean result = false;
        try {
            // The update path leaves result false, so false means either an existing user or a
            // failure.
            if (!exists(entity.getUserId())) {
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
    public int getVersion() {
        // Returns 0 when the current user has no row or the query fails.
        QueryBuilder<PersonConfigEntity, Integer> queryBuilder = dao.queryBuilder();

        PersonConfigEntity entity = null;
        try {
            queryBuilder.where().eq("userId", userId);
            entity = queryBuilder.queryForFirst();
            if (entity != null) {
                return entity.getVersion();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setCurrent(int userId) {
        this.userId = userId;
    }

    public void saveOrUpdate(PersonConfigEntity entity) {
        try {
            if (exists(entity.getUserId())) {
                // findCurrent looks up by the userId field. insert has already made the entity's
                // userId equal to it.
                PersonConfigEntity update = findCurrent();
                // Only babyId is copied onto the stored row. Every other field of the passed
                // entity is discarded.
                update.setBabyId(entity.getBabyId());
                dao.update(update);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private int userId;
    private int babyId;

    @Override
    public void setBabyId(int id) {
        // Stores the id as the babyId that insert stamps on entities.
        this.babyId = id;
    }

    @Override
    public void setVersion(int version) {
        try {
            UpdateBuilder<PersonConfigEntity, Integer> ub = dao.updateBuilder();
            // Changes version on every row with the current userId. With no such row, nothing is
            // written.
            ub.where().eq("userId", userId);

            ub.updateColumnValue("version", version);

            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
