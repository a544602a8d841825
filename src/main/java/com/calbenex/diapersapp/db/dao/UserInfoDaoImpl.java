/*
 * Stores user profile rows and holds the current user's id in the singleton. The id comes from the
 * first getInstance call and can be changed with setUserId. getCurrentUser reads that user's row,
 * and writes check existence first, updating known ids and creating new ones.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calbenex.diapersapp.entity.UserInfoEntity;

import java.sql.SQLException;
import java.util.List;

public class UserInfoDaoImpl extends com.calbenex.diapersapp.db.dao2.UserInfoDao {
	private static com.calbenex.diapersapp.db.dao2.UserInfoDao instance = null;

	private Dao<UserInfoEntity, Integer> dao = null;

	private int userId;

	private UserInfoDaoImpl(Dao<UserInfoEntity, Integer> dao, int userId) {
		this.dao = dao;
		this.userId = userId;
	}

	/**
	 * Only the first call's Dao and userId are used; later calls return the existing instance, so
	 * a different user id has to be set through setUserId.
	 */
	public static com.calbenex.diapersapp.db.dao2.UserInfoDao getInstance(
			Dao<UserInfoEntity, Integer> dao, int userId) {
		if (instance == null) {
			instance = new UserInfoDaoImpl(dao, userId);
		}
		return instance;
	}

	@Override
	public UserInfoEntity getCurrentUser() {
		return queryById(userId);
	}

	@Override
	public void setUserId(int id) {
		this.userId = id;
	}

	@Override
	public boolean insert(UserInfoEntity entity) {
		try {
			// An existing id goes to saveOrUpdate and the method then returns false, so true means
			// only that a new row was created.
			if(!exists(entity.getId()))
				return dao.create(entity) == 1;
			else
				saveOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertAll(List<UserInfoEntity> list) {
		// Returns true for any non-empty list, whatever each insert returned.
		if (list == null || list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++) {
			insert(list.get(i));
		}

		return true;
	}

	public void saveOrUpdate(UserInfoEntity entity) {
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

	public boolean exists(int id) {
		QueryBuilder<UserInfoEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			return queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	public UserInfoEntity queryById(int id) {
		QueryBuilder<UserInfoEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public UserInfoEntity getById(int id) {
		return queryById(id);
	}
}
