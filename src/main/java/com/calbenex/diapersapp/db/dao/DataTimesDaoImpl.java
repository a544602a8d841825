/*
 * Stores timed records of the times table for each baby, through a singleton whose userId and
 * babyId scope inserts and queries. insert fills in those ids and rejects reversed ranges and
 * exact duplicates. findNotUploaded and markUploaded together form an upload queue, and
 * existsBetween, findBetween and findTimeRanges read the current baby's records by time. setBabyId
 * has to be called with a non-zero id before entities without a babyId can be saved and before
 * queries return that baby's rows.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single instance. insert and every query are tied to the userId and babyId set on it, and both are
 * 0 until set.
 */
public class DataTimesDaoImpl extends com.calbenex.diapersapp.db.dao2.DataTimesDao {
	private static com.calbenex.diapersapp.db.dao2.DataTimesDao instance = null;

	private Dao<DataTimesEntity, Integer> dao = null;

	private int userId = 0;
	private int babyId = 0;

	private DataTimesDaoImpl(Dao<DataTimesEntity, Integer> dao) {
		this.dao = dao;
	}

	/**
	 * Only the Dao passed on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static com.calbenex.diapersapp.db.dao2.DataTimesDao getInstance(
			Dao<DataTimesEntity, Integer> dao) {
		if (instance == null) {
			instance = new DataTimesDaoImpl(dao);
		}
		return instance;
	}

	@Override
	public boolean insert(DataTimesEntity entity) {
		entity.setUserId(userId);
		// startTime must be strictly before endTime, so a record from 1000 to 1000 is rejected and
		// logged.
		if (entity == null || entity.getStartTime() >= entity.getEndTime()) {
			LogUtils.debug("TimesDao",
					"times data error, startTime>=endTime "
							+ DateUtils.formatTime(entity.getStartTime())
							+ "-->"
							+ DateUtils.formatTime(entity.getEndTime()));
			return false;
		} else {
			// An entity that carries its own babyId keeps it. Only a babyId of 0 takes the current
			// one, and if that is also 0 nothing is saved.
			if(entity != null && entity.getBabyId() == 0){
				entity.setBabyId(babyId);
				if (babyId == 0) {
					LogUtils.debug("TimesDao", "babyId is 0. not save");
					return false;
				}
			}
			try {
				// A row of the entity's baby with exactly the same start and end blocks the insert.
				// A failed lookup returns -1 and lets the insert go ahead.
				if (findPeriodId(entity.getBabyId(), entity.getStartTime(), entity.getEndTime()) != -1)
					return false;
				return dao.create(entity) == 1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	@Override
	public boolean insertAll(List<DataTimesEntity> list) {
		// Returns true for any non-empty list, even when single inserts are rejected.
		if (list == null || list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++) {
			insert(list.get(i));
		}

		return true;
	}

	@Override
	public DataTimesEntity getById(int id) {
		return queryById(id);
	}

	public DataTimesEntity queryById(int id) {
		QueryBuilder<DataTimesEntity, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every insert after this call stamps the new userId onto the entity.
	 */
	@Override
	public void setUserId(int id) {
		userId = id;
	}

	/**
	 * Looks up a record of the current baby with exactly this start and end time.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return the record's id, or -1 if there is none
	 */
	@Override
	public int findPeriodId(long startTime, long endTime) {
		return findPeriodId(babyId, startTime, endTime);
	}

	/**
	 * The raw query returns one row of count and id. A count of 0 gives -1; otherwise the id
	 * column of that row is returned. The numbers are joined into the SQL as text. Any exception,
	 * a parse failure included, also gives -1.
	 */
	private int findPeriodId(int babyId, long startTime, long endTime) {
		try {
			String sql = "select count(*),id from times where babyId=" + babyId
					+ " and startTime=" + startTime + " and endTime=" + endTime;
			GenericRawResults<String[]> result = dao.queryRaw(sql);

			List<String[]> list = result.getResults();
			if (list.size() > 0) {
				String[] r1 = list.get(0);
				if (r1[0] != null) {
					return Integer.parseInt(r1[0]) != 0 ? Integer
							.parseInt(r1[1]) : -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public List<DataTimesEntity> findNotUploaded() {
		QueryBuilder<DataTimesEntity, Integer> builder = dao.queryBuilder();
		try {
			// The upload queue: the current baby's rows not yet uploaded, in ascending id order.
			// The first and last ids can bound a batch for markUploaded.
			builder.orderBy("id", true);
			builder.where().eq("babyId", babyId).and().eq("isUpload", false);
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Whether a record of the current baby lies fully within the time range.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return true if at least one such record exists
	 */
	@Override
	public boolean existsBetween(long startTime, long endTime) {
		try {

			// Both ends must lie inside the range, bounds included. With a range of 100 to 200, a
			// record from 120 to 180 counts, but one from 90 to 150 does not.
			StringBuilder sql = new StringBuilder("select count(*) from times where babyId=")
					.append(babyId)
					.append(" and  (").append("startTime between ")
					.append(startTime).append(" and ").append(endTime)
					.append(") and (").append("endTime between ")
					.append(startTime).append(" and ").append(endTime)
					.append(")");
			GenericRawResults<String[]> result = dao.queryRaw(sql.toString());

			List<String[]> list = result.getResults();
			if (list.size() > 0) {
				String[] r1 = list.get(0);
				if (r1[0] != null) {
					return Integer.parseInt(r1[0]) != 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<long[]> findTimeRanges(int num) {
		try {
			// Newest first by startTime, at most num rows. Each row becomes a two-element array of
			// start and end, and no rows gives an empty list.
			String sql = "select startTime,endTime from times where babyId="
					+ babyId + " order by startTime desc limit 0," + num;
			GenericRawResults<String[]> result = dao.queryRaw(sql);

			List<String[]> list = result.getResults();
			if (list != null && list.size() > 0) {
				List<long[]> resultList = new ArrayList<long[]>();
				for (int i =0 ; i < list.size(); i++) {
					String[] r = list.get(i);
					resultList.add(new long[] { Long.parseLong(r[0]),
							Long.parseLong(r[1]) });
				}
				return resultList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<DataTimesEntity> findBetween(long startTime, long endTime,
			int bigOrLittle) {
		// bigOrLittle 0 selects every record in range, 1 selects only rows with isUrine true, and
		// any other value selects rows with isUrine false. Records must lie fully inside the range
		// and come back by ascending startTime.
		if (startTime > endTime)
			return Collections.EMPTY_LIST;
		boolean isUrine = bigOrLittle == 1;
		QueryBuilder<DataTimesEntity, Integer> estQB = dao.queryBuilder();
		try {
			estQB.orderBy("startTime", true);
			if (bigOrLittle == 0) {

				estQB.where().eq("babyId", babyId).and()
						.between("startTime", startTime, endTime).and()
						.between("endTime", startTime, endTime);
			} else {
				estQB.where().eq("babyId", babyId).and().eq("isUrine", isUrine)
						.and().between("startTime", startTime, endTime).and()
						.between("endTime", startTime, endTime);
			}
			return estQB.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public void markUploaded(int startId, int endId) {
		// Only the current baby's rows that are still not uploaded and whose ids fall in startId
		// to endId, bounds included, are set. A reversed range does nothing.
		if (startId > endId)
			return;
		UpdateBuilder<DataTimesEntity, Integer> updateBuilder = dao
				.updateBuilder();

		try {
			updateBuilder.where().eq("babyId", babyId).and()
					.eq("isUpload", false).and()
					.between("id", startId, endId);
			updateBuilder.updateColumnValue("isUpload", true);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every query and markUploaded read this field, so changing it moves them all to the other
	 * baby at once.
	 */
	@Override
	public void setBabyId(int id) {
		babyId = id;
	}
}
