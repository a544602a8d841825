/*
 * Keeps pushed content rows and the time each is next shown. saveOrUpdate stamps new or changed
 * content with the current time, so findDue picks it up, and setNextShowTime sets a row's next
 * showing time. removeStale drops local rows whose id the server list no longer holds. insert and
 * insertAll both go through saveOrUpdate.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbenex.diapersapp.entity.push.PushContentEntity;
import com.calbenex.lib.util.ListUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class PushContentDaoImpl extends com.calbenex.diapersapp.db.dao2.PushContentDao {
	private static com.calbenex.diapersapp.db.dao2.PushContentDao instance = null;

	private Dao<PushContentEntity, Integer> dao = null;

	private PushContentDaoImpl(Dao<PushContentEntity, Integer> dao) {
		this.dao = dao;
	}

	/**
	 * Only the Dao passed on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static com.calbenex.diapersapp.db.dao2.PushContentDao getInstance(
			Dao<PushContentEntity, Integer> dao) {
		if (instance == null) {
			instance = new PushContentDaoImpl(dao);
		}
		return instance;
	}

	@Override
	public boolean insert(PushContentEntity entity) {
		return saveOrUpdate(entity);
	}

	@Override
	public boolean insertAll(List<PushContentEntity> list) {
		// A null or empty list returns false; otherwise true only if every save succeeded.
		if (list == null || list.size() == 0)
			return false;
		boolean ok = true;
		for (int i = 0; i < list.size(); i++) {
			if (!insert(list.get(i)))
				ok = false;
		}

		return ok;
	}

	public PushContentEntity queryById(int id) {
		QueryBuilder<PushContentEntity, Integer> queryBuilder = dao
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
	public PushContentEntity getById(int id) {
		return queryById(id);
	}

	/**
	 * True only if at least one row with that id was deleted; a missing id or a failure gives
	 * false.
	 */
	public boolean deleteById(int id) {
		DeleteBuilder<PushContentEntity, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", id);
			return deleteBuilder.delete()>0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setNextShowTime(int id, long nextShowTime) {
		// Only the nextShowTime column of the row with this id changes; a missing id updates
		// nothing.
		UpdateBuilder<PushContentEntity, Integer> updateBuilder = dao
				.updateBuilder();
		try {
			updateBuilder.where().eq("id", id);
			updateBuilder.updateColumnValue("nextShowTime", nextShowTime);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<PushContentEntity> findDue() {
		QueryBuilder<PushContentEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			// Rows whose nextShowTime is not after the current clock time, such as one that
			// saveOrUpdate has just stamped.
			queryBuilder.where().le("nextShowTime", System.currentTimeMillis());
			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<PushContentEntity> getAll() {
		QueryBuilder<PushContentEntity, Integer> builder = dao
				.queryBuilder();
		try {
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * 删除本地存在但服务器列表中不存在的推送消息
	 * 
	 * @param list 服务器上的推送消息
	 */
	@Override
	public void removeStale(List<PushContentEntity> list) {
		// Server entries are never inserted here, and an empty server list leaves every local row
		// in place.
		if (ListUtil.isEmpty(list))
			return;

		List<PushContentEntity> dbList = getAll();
		if (ListUtil.isEmpty(dbList))
			return;
		// For each local row the whole server list is scanned for a matching id, and a row found
		// nowhere is deleted. Local ids 1, 2 and 3 against server ids 2 and 3 delete row 1.
		for (PushContentEntity item : dbList) {
			int id = -1;
			for (PushContentEntity parent : list) {
				if (parent.getId() == item.getId()) {
					id = item.getId();
				}
			}

			if (id == -1) {
				deleteById(item.getId());
			}
		}
	}

	public boolean saveOrUpdate(PushContentEntity entity) {
		try {
			// The stored row is read again so that its updateTime can be compared with the
			// incoming one.
			if (exists(entity.getId())) {
				PushContentEntity dbEntity = queryById(entity.getId());
				// An unchanged updateTime keeps the stored nextShowTime set by setNextShowTime. Changed
				// content is reset to now, so it shows again.
				if (dbEntity.getUpdateTime() != entity.getUpdateTime()) {
					entity.setNextShowTime(System.currentTimeMillis());
					dao.update(entity);
				}
			} else {
				// New entries are due at once in findDue.
				entity.setNextShowTime(System.currentTimeMillis());
				dao.create(entity);
			}
			// Also returns true when an existing row is unchanged and nothing was written.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean exists(int id) {
		QueryBuilder<PushContentEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			// A query failure reads as absent, so saveOrUpdate would then attempt a create.
			return queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}
}
