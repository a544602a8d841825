/*
 * Stores baby rows through an ORMLite Dao behind a single lazily created instance. Lookups by id
 * go through babyExists and findBabyById. The write paths insert, insertAll and updateOrCreate all
 * check existence before writing, so a known id is updated and an unknown id is created.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbenex.diapersapp.entity.BabyEntity;

import java.sql.SQLException;
import java.util.List;

public class BabyDaoImpl extends com.calbenex.diapersapp.db.dao2.BabyDao {
	private Dao<BabyEntity, Integer> dao = null;

	private static com.calbenex.diapersapp.db.dao2.BabyDao instance = null;

	/**
	 * Only the Dao passed on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static com.calbenex.diapersapp.db.dao2.BabyDao getInstance(
			Dao<BabyEntity, Integer> dao) {
		if (instance == null) {
			instance = new BabyDaoImpl(dao);
		}
		return instance;
	}

	private BabyDaoImpl(Dao<BabyEntity, Integer> dao) {
		this.dao = dao;
	}

	public boolean babyExists(int id) {
		QueryBuilder<BabyEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<BabyEntity, Integer> where;

		try {
			where = queryBuilder.where();
			where.eq("id", id);

			// A query error reads as "not found", so insert then attempts a create.
			return queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean insert(BabyEntity item) {
		try {
			// An existing id is handed to updateOrCreate and the method then returns false, so
			// true means only that a new row was created.
			if (!babyExists(item.getId())) {
				Integer rowNum;
				rowNum = dao.create(item);

				return rowNum == 1;
			}else{
				updateOrCreate(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean insertAll(List<BabyEntity> items) {
		// Returns true for any non-empty list, whatever each insert returned; a null or empty list
		// returns false.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				insert(items.get(i));
			}

			return true;
		}

		return false;
	}

	public BabyEntity findBabyById(int id) {
		QueryBuilder<BabyEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<BabyEntity, Integer> where;

		try {
			where = queryBuilder.where();
			where.eq("id", id);

			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Checks existence itself, so it can be called without insert.
	 */
	public void updateOrCreate(BabyEntity item) {
		try {
			if (babyExists(item.getId())) {
				dao.update(item);
			} else {
				dao.create(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public BabyEntity getById(int id) {

		return findBabyById(id);
	}
}
