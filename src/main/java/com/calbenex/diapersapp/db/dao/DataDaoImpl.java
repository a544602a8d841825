/*
 * Stores DataEntity readings for one baby, together with FLAG rows that bracket runs of readings
 * and STATUS rows that serve as an in-table log. insert is the main path. It rejects STATUS rows
 * and readings older than the newest measured time. It then reads the stored newest status through
 * findLatestStatus and lets buildFlagEntity decide whether a start or end FLAG is needed, which
 * may also write urine/shit flags or midnight-splitting flags. Finally it writes the flag and then
 * the reading. The aggregate methods run raw SQL with the babyId field concatenated in and parse
 * string columns from the first result row, so setBabyId and setUserId must be called before any
 * of them.
 */
package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class DataDaoImpl extends DataDao {
    private Dao<DataEntity, Integer> dao = null;
    private static DataDao instance;

    private DataDaoImpl(Dao<DataEntity, Integer> dao) {
        this.dao = dao;
    }

    /**
     * Only the first call's dao is kept. Later calls return the existing instance.
     */
    public static DataDao getInstance(Dao<DataEntity, Integer> dao) {
        if (instance == null)
            instance = new DataDaoImpl(dao);

        return instance;
    }

    @Override
    public List<DataEntity> getAll() {
        QueryBuilder<DataEntity, Integer> queryBuilder = dao.queryBuilder();
        // Sorted oldest first by time, unlike findNotUploaded, which sorts by id.
        queryBuilder.orderBy("time", true);

        List<DataEntity> list = Collections.emptyList();
        try {
            queryBuilder.where().eq("babyId", babyId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<DataEntity> findNotUploaded() {
        QueryBuilder<DataEntity, Integer> queryBuilder = dao.queryBuilder();

        List<DataEntity> list = Collections.emptyList();
        try {
            queryBuilder.orderBy("id",  true);

            // Ascending id order lets the first and last ids be passed straight to markUploaded.
            queryBuilder.where().eq("babyId", babyId).and().eq("isUpload", false);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<DataEntity> findNewestMeasured(long count) {
        List<DataEntity> list = Collections.emptyList();

        QueryBuilder<DataEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            // At most count rows, newest time first. FLAG and STATUS rows are excluded, so
            // only measured rows count.
            queryBuilder.orderBy("time", false).limit(count);
            queryBuilder.where().eq("babyId", babyId).and().ne("status", ActivityStatus.FLAG).and().ne("status", ActivityStatus.STATUS);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public List<String[]> findBetween(long start, long end) {
        // Each returned array holds isOutLineData then time, as strings, for FLAG rows whose time
        // lies in the inclusive range. On any exception an empty list is returned.
        String query = "select isOutLineData,time from data where " + "babyId=" + babyId + " and " + "status='FLAG' and "
                + "time between " + start + " and " + end;
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            List<String[]> results = rawResults.getResults();

            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    @Override
    public void markUploaded(int startId, int endId) {
        // An inverted range returns before any database work.
        if (startId > endId)
            return;

        try {
            UpdateBuilder<DataEntity, Integer> ub = dao.updateBuilder();
            ub.where().eq("babyId", babyId).and().eq("isUpload", false).and().between("id", startId, endId);
            ub.updateColumnValue("isUpload", true);
            ub.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    // Deletes the newest FLAG row when it is a start flag and records the deletion as a status entry.
    public boolean checkErrorFlag() {
        // The first column is 1 when the newest flagged row has isOutLineData false.
        // buildFlagEntity stores isStart in isOutLineData, so 1 marks an end flag and 0 a start
        // flag. With no FLAG rows the aggregate still yields one row of nulls, and the method
        // returns true.
        String query = "select isOutLineData=0,id,max(id) from data where "
                + "babyId=" + babyId + " and isNotNormal=1 and "
                + "status='FLAG'";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (cols[0] != null) {
                    // isLastFlagEnd true keeps the row. false deletes that start flag by its id,
                    // writes a STATUS log row and returns false. insert calls this just before it
                    // writes a new start flag, so two start flags are not left in a row. insert
                    // ignores the return value.
                    boolean isLastFlagEnd = Integer.parseInt(cols[0]) == 1;
                    if (!isLastFlagEnd) {
                        String flagId = cols[1];
                        LogUtils.debug("DataDao", "delete error flag " + flagId);
                        String delete = "delete from data where id=" + flagId;
                        dao.executeRaw(delete);
                        saveLog("12*delete times flag*insert flag is same with last flag of database");
                    }
                    return isLastFlagEnd;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void saveLog(String content) {
        // Inserts a STATUS row whose origData is content, timestamped now. An empty content writes
        // nothing.
        if (StringUtils.isEmpty(content))
            return;

        // Only this method creates STATUS rows, because insert refuses them.
        DataEntity entity = new DataEntity();
        entity.setIsNotNormal(true);
        entity.setUserId(userId);
        entity.setBabyId(babyId);
        entity.setTime(System.currentTimeMillis());
        entity.setOrigData(content);
        entity.setIsOutLineData(false);
        entity.setStatus(ActivityStatus.STATUS);

        try {
            dao.create(entity);
            LogUtils.debug("DataDao", "insert status " + content);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean insert(DataEntity entity) {
        // STATUS rows are written only through saveLog.
        if (entity.getStatus() == ActivityStatus.STATUS) {
            LogUtils.error("DataDao", "can not insert STATUS data");
            return false;
        }

        entity.setUserId(userId);
        entity.setBabyId(babyId);
        boolean result;

        try {
            // findLatestTime returns 0 when no measured row exists, so the first reading always
            // passes. An equal time also passes, because the check is strict. For example, a
            // newest time of 1000 and a reading at 999 logs a STATUS row and returns false without
            // saving the reading.
            long newestTime = findLatestTime();
            if (newestTime > entity.getTime()) {
                LogUtils.error("DataDao", "data time is error " + DateUtils.formatTime(entity.getTime()) + " max time:"
                        + DateUtils.formatTime(newestTime));
                saveLog("0*data error*uploadTime<newestDBTime, newestTime:" + DateUtils.formatTime(newestTime)
                        + " errorData:" + entity.toErrorString());
                return false;
            }

            // A null status covers an empty table or a failed query. In that case no flag is
            // built, result is false and the reading is still created below.
            String lastStatusStr = findLatestStatus();
            DataEntity flagEntity = buildFlagEntity(lastStatusStr, entity);

            if (lastStatusStr != null && flagEntity != null) {
                // A start flag first clears a dangling earlier start flag and returns false. An
                // end flag returns true.
                if (flagEntity.isOutLineData()) {
                    checkErrorFlag();
                    result = false;
                } else {
                    long zero = com.calbenex.diapersapp.util.DateUtils.getDayStartOf(entity.getTime()).getTime();
                    // zero is the start of the reading's day. The night split runs before this end
                    // flag is created, so insert24NightFlags reads the earlier flag as the newest
                    // FLAG.
                    if (flagEntity.getTime() > zero + 1) {
                        insert24NightFlags(entity.getTime());
                    }
                    result = true;
                }

                // The flag is created before the reading, so with ids assigned in insert order the
                // reading gets the higher id. The next findLatestStatus then sees the reading's
                // status rather than FLAG.
                dao.create(flagEntity);
                LogUtils.debug("DataDao", "insert flag isStart=" + flagEntity.isOutLineData());
            } else {
                result = false;
            }

            dao.create(entity);
            return result;

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean insertAll(List<DataEntity> list) {
        if (list == null)
            return false;

        for (int i = 0; i < list.size(); i++)
            insert(list.get(i));

        return true;
    }

    @Override
    public double averageCapacityBetween(long start, long end) {
        String q = "select avg(urineCapacity) from data where babyId=" + babyId + " and isNotNormal=1 and status<>'STATUS' and status<>'FLAG' and " + "(time between "
                + start + " and " + end + ") order by urineCapacity desc limit 0,3";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(q);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (cols[0] != null)
                    return Double.parseDouble(cols[0]);
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * lastStatus holds the incoming reading's status, and currentStatus the stored newest status
     * parsed from lastStatusStr. A stored FLAG followed by a reading for which isNotNormal is true
     * gives a start flag at time-1. A stored FLAG followed by any other reading gives no flag.
     * SHIT after URINE_LESS or URINE_MORE writes its own pair of flags and returns null. Otherwise
     * a change of isNotNormal from false to true gives a start flag at time-1, for example at 4999
     * for a reading at 5000. A change from true to false gives an end flag one millisecond after
     * findLatestTime, for example 3001 after 3000. Any other combination returns null.
     */
    private DataEntity buildFlagEntity(String lastStatusStr, DataEntity dataEntity) {
        DataEntity flagEntity = null;
        if (lastStatusStr == null)
            return null;

        ActivityStatus lastStatus;
        lastStatus = dataEntity.getStatus();
        boolean isInsertFlag = false;
        boolean isStart = false;
        long time = dataEntity.getTime();
        String origData = "";
        ActivityStatus currentStatus = ActivityStatus.getStatus(lastStatusStr);

        if (currentStatus == ActivityStatus.FLAG) {
            if (!ActivityStatus.isNotNormal(lastStatus)) {
                isStart = true;
            } else {
                isInsertFlag = true;
                isStart = true;
                time = dataEntity.getTime() - 1;
                origData = "0-start" + ", lastStatus:" + lastStatusStr;
            }

        } else if (lastStatus == ActivityStatus.SHIT
                && (currentStatus == ActivityStatus.URINE_LESS || currentStatus == ActivityStatus.URINE_MORE)) {
            insertUrineShitFlags(dataEntity.getTime());
            isStart = true;

        } else {
            if (ActivityStatus.isNotNormal(lastStatus) && !ActivityStatus.isNotNormal(currentStatus)) {
                isInsertFlag = true;
                isStart = true;
                time = dataEntity.getTime() - 1;
                origData = "1-start" + ", lastStatus:" + lastStatusStr;
            } else if (!ActivityStatus.isNotNormal(lastStatus) && ActivityStatus.isNotNormal(currentStatus)) {
                isInsertFlag = true;
                isStart = false;
                time = findLatestTime() + 1;
                origData = "1-end" + ", lastStatus:" + lastStatusStr;
            }
        }

        if (isInsertFlag) {
            flagEntity = new DataEntity();
            flagEntity.setIsNotNormal(true);
            flagEntity.setUserId(dataEntity.getUserId());
            flagEntity.setTime(time);
            flagEntity.setIsOutLineData(isStart);
            flagEntity.setUserId(userId);
            flagEntity.setBabyId(babyId);
            flagEntity.setStatus(ActivityStatus.FLAG);
            // The stored origData is the transition tag followed by describeFlag's summary of the
            // reading that caused it.
            flagEntity.setOrigData(origData + describeFlag(dataEntity));
        }
        return flagEntity;
    }

    private String describeFlag(DataEntity entity) {
        String msg = "";
        msg += " Flag---time:" + DateUtils.formatTime(entity.getTime());
        msg += " ,status:" + entity.getStatus();
        // online is reported as the negation of isOutLineData.
        msg += " ,online:" + !entity.isOutLineData();
        return msg;

    }

    /**
     * Writes an end flag one millisecond before time, then a start flag at time. insert creates
     * the SHIT reading itself afterwards at that same time. The two creates run separately inside
     * one try block.
     */
    private void insertUrineShitFlags(long time) {
        // insert flag,then record data
        try {
            LogUtils.debug("DataDao", "insert urine end and shit start");

            DataEntity urineEndFlag = new DataEntity();
            urineEndFlag.setIsNotNormal(true);
            urineEndFlag.setUserId(userId);
            urineEndFlag.setBabyId(babyId);
            long breforeTime = time - 1;
            urineEndFlag.setTime(breforeTime);
            urineEndFlag.setOrigData("31-end");
            urineEndFlag.setIsOutLineData(false);
            urineEndFlag.setStatus(ActivityStatus.FLAG);
            LogUtils.debug("DataDao", "insert urine end flag " + DateUtils.formatTime(breforeTime));
            dao.create(urineEndFlag);

            DataEntity shitStartFlag = new DataEntity();
            shitStartFlag.setIsNotNormal(true);
            shitStartFlag.setUserId(userId);
            shitStartFlag.setBabyId(babyId);
            long afterTime = time;
            shitStartFlag.setTime(afterTime);
            shitStartFlag.setOrigData("30-start");
            shitStartFlag.setIsOutLineData(true);
            shitStartFlag.setStatus(ActivityStatus.FLAG);
            LogUtils.debug("DataDao", "insert shit start flag " + DateUtils.formatTime(time));
            dao.create(shitStartFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Splits an activity spanning midnight of consecutive days into an end flag and a start flag.
    private void insert24NightFlags(long left) {
        // leftTime is the time of the highest-id FLAG row. With no FLAG rows it falls back to now,
        // which a reading from the past cannot exceed, so nothing is inserted.
        String query = "select time,max(id) from data where " + "babyId=" + babyId + " and " + "status='FLAG'";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            List<String[]> results = rawResults.getResults();
            long leftTime = System.currentTimeMillis();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (cols[0] != null)
                    leftTime = Long.parseLong(cols[0]);
            }

            // Splits only when the reading is later than that flag, lies on a different day, and
            // daysBetween gives fewer than 2.
            if (left > leftTime && !com.calbenex.diapersapp.util.DateUtils.isSameDay(leftTime, left)
                    && com.calbenex.diapersapp.util.DateUtils.daysBetween(leftTime, left) < 2) {
                long leftZero = com.calbenex.diapersapp.util.DateUtils.getDayEnd(leftTime).getTime();
                long rightZero = com.calbenex.diapersapp.util.DateUtils.getDayStartOf(left).getTime();

                // Both new flags must fall strictly between the old flag and the reading. leftZero
                // is the end of the flag's day and rightZero the start of the reading's day.
                if (leftTime < leftZero && left > rightZero) {
                    DataEntity nightEndFlag = new DataEntity();
                    nightEndFlag.setIsNotNormal(true);
                    nightEndFlag.setUserId(userId);
                    nightEndFlag.setBabyId(babyId);
                    // The end flag goes 1 ms before the end of the previous day, and the start flag 1 ms
                    // after the start of the new day. hasNightFlagToday looks for that start flag.
                    long zeroEnd = leftZero - 1;
                    nightEndFlag.setTime(zeroEnd);
                    nightEndFlag.setOrigData("11-end");
                    nightEndFlag.setIsOutLineData(false);
                    nightEndFlag.setStatus(ActivityStatus.FLAG);
                    LogUtils.debug("DataDao", "insert 24 night flag end " + DateUtils.formatTime(zeroEnd));
                    dao.create(nightEndFlag);

                    DataEntity nightStartFlag = new DataEntity();
                    nightStartFlag.setIsNotNormal(true);
                    nightStartFlag.setUserId(userId);
                    nightStartFlag.setBabyId(babyId);
                    long zeroStart = rightZero + 1;
                    nightStartFlag.setTime(zeroStart);
                    nightStartFlag.setOrigData("10-start");
                    nightStartFlag.setIsOutLineData(true);
                    nightStartFlag.setStatus(ActivityStatus.FLAG);
                    LogUtils.debug("DataDao", "insert 24 night flag start " + DateUtils.formatTime(zeroStart));
                    dao.create(nightStartFlag);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String findLatestStatus() {
        // Status of the newest non-STATUS row. An empty table yields nulls, so the result is null,
        // and insert then builds no flag.
        String query = "select id,status,max(id) from data where " + "status<>'STATUS' and " + "babyId=" + babyId + "";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            List<String[]> results = rawResults.getResults();
            String[] cols = results.get(0);
            return cols[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int userId;
    private int babyId;

    @Override
    public void setUserId(int id) {
        this.userId = id;
    }

    @Override
    public void setBabyId(int id) {
        this.babyId = id;
    }

    @Override
    public boolean deleteUploadedUpTo(long time) {
        try {
            DeleteBuilder<DataEntity, Integer> db = dao.deleteBuilder();
            // Deletes uploaded rows at or before time. Returns true when any were removed.
            db.where().eq("babyId", babyId).and().eq("isUpload", true).and().le("time", time);

            if (db.delete() > 0)
                return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int classifyBetween(long start, long end) {
        String q = "select count(*) from data where babyId="+babyId+" and isNotNormal=1 and status<>'FLAG' and status<>'STATUS' and isUrine = 0 "
                + " and time between "+ start +" and "+ end;
        String q2 = "select count(*) from data where babyId="+babyId+" and isNotNormal=1 and status<>'FLAG' and status<>'STATUS' and isUrine = 1 "
                + " and time between "+ start +" and "+ end;
        int count = 0;
        int urineCount = 0;
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(q);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                count = Integer.parseInt(results.get(0)[0]);
            }

            GenericRawResults<String[]> rawResults2 = dao.queryRaw(q2);
            List<String[]> results2 = rawResults2.getResults();
            if (results2.size() > 0) {
                urineCount = Integer.parseInt(results2.get(0)[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

        if (count == 0 && urineCount == 0)
            return 2;

        return count > 0 ? 1 : 0;
    }

    @Override
    public DataEntity findLatest() {
        QueryBuilder<DataEntity, Integer> queryBuilder = dao.queryBuilder();

        DataEntity latest = null;
        try {
            queryBuilder.orderBy("id",  false);

            queryBuilder.where().eq("babyId", babyId).and().eq("status", ActivityStatus.FLAG);
            latest = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return latest;
    }

    /**
     * Takes the time of the highest-id measured row, not the largest time, and returns 0 when
     * there is none or on error. insert uses it to reject older readings, and buildFlagEntity uses
     * it to place end flags.
     */
    public long findLatestTime() {
        String query = "select time,max(id) from data where " + "babyId=" + babyId + " and " + "status<>'FLAG' and " + "status<>'STATUS'";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
            List<String[]> results = rawResults.getResults();
            String[] cols = results.get(0);
            if (cols[0] != null)
                return Long.parseLong(cols[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public double maxBacteriaBetween(long start, long end) {
        // Returns 0 when no row matches, when the range is empty or on error.
        String q = "select max(bacteria) from data where babyId=" + babyId + " and isNotNormal=1 and status<>'FLAG' and status<>'STATUS' and " + "(time between "
                + start + " and " + end + ")";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(q);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (cols[0] != null)
                    return Double.parseDouble(cols[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public double averageRecentCapacity() {
        // Averages urineCapacity over this baby's three highest-id measured rows, with no
        // isNotNormal filter. For example, capacities of 10, 20 and 30 give 20, and no rows give
        // 0.
        String q = "select avg(urineCapacity) from data where id in(select id from data where babyId=" + babyId + " and status<>'FLAG' and status<>'STATUS' order by id desc limit 0,3) ";
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(q);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (cols[0] != null)
                    return Double.parseDouble(cols[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean hasNightFlagToday() {
        long time = com.calbenex.diapersapp.util.DateUtils.getDayStartOf(System.currentTimeMillis()).getTime();
        time = time + 1;
        // Matches time exactly, so only a flag written at the start of today plus one millisecond
        // counts. A count of zero or a SQLException gives false.
        String q = "select count(*) from data where babyId="+babyId+" and status='FLAG' and time="+time;
        try {
            GenericRawResults<String[]> rawResults = dao.queryRaw(q);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                String[] cols = results.get(0);
                if (Integer.parseInt(cols[0])==0) {
                    return false;
                } else {
                    return true;
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
