/*
 * Stores sent messages for each baby. The singleton's babyId, set by setBabyId, scopes findBefore,
 * findNewest, findUnsent, getAll, countUnread and markAllRead, while getById, findById and
 * msgExists work on any id. Writes check existence by id first, so known ids are updated and new
 * ones created. setSent records whether a message's upload succeeded, and findUnsent reads that
 * flag.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class SendMsgDaoImpl extends com.calbenex.diapersapp.db.dao2.SendMsgDao {
	private int babyId;
	private Dao<SendMsgEntity, Integer> dao = null;

	private static com.calbenex.diapersapp.db.dao2.SendMsgDao instance = null;
	/**
	 * Page size for findBefore: 20 rows.
	 */
	private static long defaultLimit = 20;

	/**
	 * Only the Dao passed on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static com.calbenex.diapersapp.db.dao2.SendMsgDao getInstance(
			Dao<SendMsgEntity, Integer> dao) {
		if (instance == null) {
			instance = new SendMsgDaoImpl(dao);
		}
		return instance;
	}

	private SendMsgDaoImpl(Dao<SendMsgEntity, Integer> dao) {
		this.dao = dao;
	}

	@Override
	public List<SendMsgEntity> findBefore(long time) {
		// With no baby set, this returns an empty list without running a query.
		if (babyId == 0) {
			return Collections.emptyList();
		}

		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;

		try {
			// Newest first, at most 20 rows with time up to and including the given time. Passing
			// the oldest time of the last page returns the next page, and that page starts again
			// with the same message because the bound is inclusive.
			queryBuilder.orderBy("time", false)
					.limit(defaultLimit);
			where = queryBuilder.where();
			where.eq("babyId", babyId).and().le("time", time);

			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	@Override
	public void markAllRead() {
		// 更新未读消息
		UpdateBuilder<SendMsgEntity, Integer> updateBuilder = dao
				.updateBuilder();
		try {
			// Marks every message of the current baby as read.
			updateBuilder.updateColumnValue("isRead", true);

			Where<SendMsgEntity, Integer> where = updateBuilder.where();
			where.eq("babyId", babyId);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setBabyId(int id) {
		babyId = id;
	}

	@Override
	public void setSent(int id, boolean result) {
		// 更新上传状态
		UpdateBuilder<SendMsgEntity, Integer> updateBuilder = dao
				.updateBuilder();
		try {
			updateBuilder.updateColumnValue("isSuccessUpload", result);

			Where<SendMsgEntity, Integer> where = updateBuilder.where();
			where.eq("id", id);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean insert(SendMsgEntity item) {
		try {
			// An existing id is handed to updateOrCreate and the method then returns false, so
			// true means only that a new row was created.
			if (!msgExists(item.getId())) {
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
	public boolean insertAll(List<SendMsgEntity> items) {
		// Returns true for any non-empty list, whatever each insert returned.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				insert(items.get(i));
			}

			return true;
		}

		return false;
	}

	@Override
	public long countUnread() {
		// Counts messages with isRead false, the flag markAllRead sets.
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;

		try {
			where = queryBuilder.where();
			where.eq("isRead", false).and().eq("babyId", babyId);

			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public SendMsgEntity findById(int id) {
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;

		try {
			where = queryBuilder.where();
			where.eq("id", id);

			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<SendMsgEntity> findNewest(long limit) {
		if (babyId == 0) {
			return Collections.emptyList();
		}
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;
		try {
			// Up to limit of the current baby's messages, newest first by time; an empty list when
			// no baby is set.
			queryBuilder.orderBy("time", false).limit(limit);
			where = queryBuilder.where();
			where.eq("babyId", babyId);

			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	public void updateOrCreate(SendMsgEntity item) {
		try {
			if (msgExists(item.getId())) {
				dao.update(item);
			} else {
				dao.create(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<SendMsgEntity> findUnsent() {
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;

		try {
			// Unsent means isSuccessUpload is false; results come newest first. Unlike findBefore,
			// this runs the query even when babyId is 0.
			queryBuilder.orderBy("time", false);
			where = queryBuilder.where();
			where.eq("babyId", babyId).and()
					.eq("isSuccessUpload", false);

			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	public boolean msgExists(int id) {
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;

		try {
			where = queryBuilder.where();
			where.eq("id", id);

			// A query failure reads as absent, so updateOrCreate would then attempt a create.
			return queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public SendMsgEntity getById(int id) {

		return findById(id);
	}

	@Override
	public List<SendMsgEntity> getAll() {
		// With no baby set this returns null rather than an empty list, so callers must check for
		// null. A query failure returns an empty list.
		if (babyId == 0){
			return null;
		}
		QueryBuilder<SendMsgEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<SendMsgEntity, Integer> where;
		try {
			queryBuilder.orderBy("time", false);
			where = queryBuilder.where();
			where.eq("babyId", babyId);

			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
}
