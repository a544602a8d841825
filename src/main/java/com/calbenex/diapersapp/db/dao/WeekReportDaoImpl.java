/*
 * Stores weekly report entities through an ORMLite Dao, behind one shared instance. insert writes
 * a single entity, and insertAll feeds each list element through it. getAll returns only the rows
 * whose babyId matches the value last given to setBabyId, which is 0 until then. SQL errors are
 * printed and turn into false or null.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.lib.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class WeekReportDaoImpl extends com.calbenex.diapersapp.db.dao2.WeekReportDao {
	private static com.calbenex.diapersapp.db.dao2.WeekReportDao instance = null;

	private Dao<WeekReportEntity, Integer> dao = null;

	private int babyId = 0;

	private WeekReportDaoImpl(Dao<WeekReportEntity, Integer> dao) {
		this.dao = dao;
	}

	public static com.calbenex.diapersapp.db.dao2.WeekReportDao getInstance(
			Dao<WeekReportEntity, Integer> dao) {
		// Only the first call's dao is kept; later calls return the same instance and ignore their
		// argument.
		if (instance == null) {
			instance = new WeekReportDaoImpl(dao);
		}
		return instance;
	}

	@Override
	public boolean insert(WeekReportEntity entity) {
		try {
			if (StringUtils.isEmpty(entity.getRequestUrl())) {
				entity.setRequestUrl();
			}
			// The existence count picks the write. For example, if id 5 is already stored the row
			// is updated, otherwise it is created. Either way the result is true only when exactly
			// one row changed.
			if (exists(entity.getId())) {
				return dao.update(entity) == 1;
			} else {
				return dao.create(entity) == 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertAll(List<WeekReportEntity> list) {
		// A null or empty list gives false. Any other list gives true whatever each insert
		// returned.
		if (list == null || list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++) {
			insert(list.get(i));
		}

		return true;
	}

	public WeekReportEntity queryById(int id) {
		QueryBuilder<WeekReportEntity, Integer> queryBuilder = dao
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
	public WeekReportEntity getById(int id) {
		return queryById(id);
	}

	@Override
	public void setBabyId(int id) {
		babyId = id;
	}

	@Override
	public List<WeekReportEntity> getAll() {
		QueryBuilder<WeekReportEntity, Integer> builder = dao.queryBuilder();
		try {
			// Rows stored under another babyId are left out of the result.
			builder.where().eq("babyId", babyId);
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean exists(int id) {
		QueryBuilder<WeekReportEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			return queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}
}
