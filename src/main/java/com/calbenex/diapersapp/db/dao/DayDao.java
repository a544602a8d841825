/*
 * Stores and reads per-day summary rows for one baby through an ORMLite Dao. getInstance creates a
 * single shared instance, and callers set babyId and userId on it before use. babyId filters every
 * lookup and fills in unset baby ids on insert. insert calls findDayId first, so a day with the
 * same baby, start and end is updated in place instead of being created again.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbenex.diapersapp.db.dao2.DataDayDao;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.lib.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class DayDao extends DataDayDao {
	private int babyId;
	private int userId;
	private Dao<DataDayEntity, Integer> dao = null;

	private static DataDayDao instance = null;

	/**
	 * The Dao passed on the first call is kept, and later calls return the same instance and
	 * ignore their argument.
	 */
	public static DataDayDao getInstance(Dao<DataDayEntity, Integer> dao) {
		if (instance == null) {
			instance = new DayDao(dao);
		}
		return instance;
	}

	private DayDao(Dao<DataDayEntity, Integer> dao) {
		this.dao = dao;
	}

	@Override
	public DataDayEntity findByTime(long startTime, long endTime) {
		if (startTime > endTime) {
			return null;
		}

		QueryBuilder<DataDayEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<DataDayEntity, Integer> where;
		try {
			queryBuilder.orderBy("startTime", true);

			where = queryBuilder.where();
			where.eq("babyId", babyId).and()
					.eq("startTime", startTime).and()
					.eq("endTime", endTime);

			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void setBabyId(int id) {
		// Stores the id as the babyId that scopes every later query and insert in this DAO.
		babyId = id;
	}

	@Override
	public boolean insert(DataDayEntity item) {
		item.setUserId(userId);

		if (item != null) {
			if (item.getBabyId() == 0) {
				item.setBabyId(babyId);
				if (babyId == 0) {
					LogUtils.error("AllDayDao", "babyId is 0. not save");
					return false;
				}
			}
		}

		try {
			int id = findDayId(item.getBabyId(), item.getStartTime(), item.getEndTime());
			if (id == -1) {
				Integer rowNum;
				rowNum = dao.create(item);

				return rowNum == 1;
			}else{
				item.setId(id);
				dao.update(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean insertAll(List<DataDayEntity> items) {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				insert(items.get(i));
			}

			return true;
		}

		return false;
	}

	/**
	 * 判断某天的数据是否存在
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 记录的id，不存在时为-1
	 */
	public int findDayId(long startTime, long endTime) {
		return findDayId(babyId, startTime, endTime);
	}

	/**
	 * Reads the count and id of matching rows in one raw query. A count of 0 or any exception
	 * gives -1; otherwise the id is parsed from the second column.
	 */
	private int findDayId(int babyId, long startTime, long endTime) {
		int id = -1;
		try {
			GenericRawResults<String[]> result = dao
					.queryRaw("select count(*),id from day where babyId="
							+ babyId + " and startTime=" + startTime
							+ " and endTime=" + endTime);
			List<String[]> items = result.getResults();
			if (items.size() > 0 && items.get(0)[0] != null
					&& Integer.parseInt(items.get(0)[0]) != 0) {
				id = Integer.parseInt(items.get(0)[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	@Override
	public void setUserId(int userId) {
		// Stores the userId stamped onto every day passed to insert.
		this.userId = userId;
	}

	@Override
	public int countBetween(long startTime, long endTime) {
		int count = 0;
		try {
			GenericRawResults<String[]> result = dao.queryRaw("select count(*) from day where babyId=" + babyId 
					+ " and (startTime between " + startTime
					+ " and " + endTime + ")"
					+ " and (endTime between " + startTime +" and "
					+ endTime + ")");
			List<String[]> items = result.getResults();
			if (items.size() > 0 && items.get(0)[0] != null) {
				count = Integer.parseInt(items.get(0)[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Looks up a row by primary key alone, without the babyId filter, and returns null if it is
	 * absent or on SQLException.
	 */
	public DataDayEntity findById(int id) {
		QueryBuilder<DataDayEntity, Integer> queryBuilder = dao.queryBuilder();
		Where<DataDayEntity, Integer> where;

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
	public DataDayEntity getById(int id) {

		return findById(id);
	}
}
