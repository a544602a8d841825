/*
 * Opens the app's SQLite file through ORMLite. onCreate builds every entity table on a fresh
 * install, and onUpgrade brings an older file up to DATABASE_VERSION by adding tables and columns.
 * Android calls onUpgrade with the stored and the target version; the switch picks its steps by
 * target, and upgradeSql5 holds the step shared by targets 5 and 6. Both callbacks log failures
 * and return normally, so the helper still opens after a failed step.
 */
package com.calbenex.diapersapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calbenex.diapersapp.entity.AdvertEntity;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.DataTimesEntity;
import com.calbenex.diapersapp.entity.GoodsEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.entity.push.PushContentEntity;
import com.calbenex.lib.util.LogUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "handoudou.db";

	/**
	 * Raising this makes Android call onUpgrade with the new value as newVersion. The switch needs
	 * a matching case, because the default branch migrates nothing.
	 */
	private static final int DATABASE_VERSION = 12;
	
	public DBHelper(Context context) {
		// A null cursor factory lets SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// All twelve tables are created in one try block. An SQLException stops at the failing
		// table, the tables after it are not created, and only a log entry is left.
		try{
			TableUtils.createTable(connectionSource, DataEntity.class);
			TableUtils.createTable(connectionSource, DataDayEntity.class);
			TableUtils.createTable(connectionSource, DataTimesEntity.class);
			TableUtils.createTable(connectionSource, UserInfoEntity.class);
			TableUtils.createTable(connectionSource, AdvertEntity.class);
			TableUtils.createTable(connectionSource, GoodsEntity.class);
			TableUtils.createTable(connectionSource, BabyEntity.class);
			TableUtils.createTable(connectionSource, SendMsgEntity.class);
			TableUtils.createTable(connectionSource, ComfortAvgEntity.class);
			TableUtils.createTable(connectionSource, PersonConfigEntity.class);
			TableUtils.createTable(connectionSource, WeekReportEntity.class);
			TableUtils.createTable(connectionSource, PushContentEntity.class);
			LogUtils.debug("DBHelper", "[DBHelper]create all table");
		} catch(SQLException e){
			e.printStackTrace();
			LogUtils.error("DBHelper", "[DBHelper]create table fail "+e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try { 
			// Dispatches on newVersion only, with no fall-through, so each case must itself bring
			// any older schema to that version; case 12 applies each earlier step in turn from
			// older versions.
			switch (newVersion) {
			// For target 4, a file at version 2 or lower first gets the version-3 columns and baby
			// table, then the two version-4 tables. A file at version 3 gets only the two
			// version-4 tables.
			case 4:
				if( oldVersion < 3 ){
					database.execSQL("ALTER TABLE userinfo ADD COLUMN babyId");
					database.execSQL("ALTER TABLE userinfo ADD COLUMN relation");
					//宝宝信息
					TableUtils.createTable(connectionSource, BabyEntity.class);
				}
				//add in version 4
				TableUtils.createTable(connectionSource, SendMsgEntity.class);
				TableUtils.createTable(connectionSource, ComfortAvgEntity.class);
				break;
			case 3:
				database.execSQL("ALTER TABLE userinfo ADD COLUMN babyId");
				database.execSQL("ALTER TABLE userinfo ADD COLUMN relation");
				//宝宝信息
				TableUtils.createTable(connectionSource, BabyEntity.class);
				break;
			case 5:
				upgradeSql5(database, oldVersion, newVersion);
				break;
			case 6:
				// When upgrading from version 5, the upgradeSql5 columns already exist, so it runs
				// only for older files.
				if( oldVersion != 5 ){
					upgradeSql5(database, oldVersion, newVersion);
				}
				//上周报告
				TableUtils.createTable(connectionSource, WeekReportEntity.class);
				break;
			case 7:
				database.execSQL("ALTER TABLE userinfo ADD COLUMN email");
				break;
			case 8:
				database.execSQL("ALTER TABLE data ADD COLUMN voc");
				database.execSQL("ALTER TABLE data ADD COLUMN eco2");
				//推送
				TableUtils.createTable(connectionSource, PushContentEntity.class);
				break;
			case 9:
				database.execSQL("ALTER TABLE data ADD COLUMN lastCap");
				database.execSQL("ALTER TABLE data ADD COLUMN lastTemp");
				database.execSQL("ALTER TABLE data ADD COLUMN tempRS");
				database.execSQL("ALTER TABLE data ADD COLUMN humidityMeanThreshold");
				break;
			case 10:
				database.execSQL("ALTER TABLE data ADD COLUMN baseLine");
				break;
			case 11:
				// A file at version 10 already has baseLine; older files get it here, before
				// rawData is added.
				if (oldVersion < 10 ) {
					database.execSQL("ALTER TABLE data ADD COLUMN baseLine");
				}
				database.execSQL("ALTER TABLE data ADD COLUMN rawData");
				break;
			case 12:
				// From version 9, the loop calls onUpgrade(9,10), which adds baseLine, then
				// onUpgrade(10,11), which adds only rawData because 10 is not below 10. Each
				// nested call has its own catch, so a failing step is logged and the next step
				// still runs. From version 11 the loop does not run.
				for (int v = oldVersion + 1; v < 12; v++) {
					onUpgrade(database, connectionSource, v - 1, v);
				}
				database.execSQL("ALTER TABLE baby_msg ADD COLUMN isSuccessUpload");
				break;
		
			default:
				break;
			}
			LogUtils.debug("DBHelper", "[DBHelper]update table success");
		} catch (Exception e) {
			LogUtils.error("DBHelper", "[DBHelper]update table fail "+e.getMessage());
		}
	}
	
	/**
	 * Adds the version-5 schema. For files older than version 3 it also creates the tables that
	 * targets 3 and 4 would have added, so a direct jump from such a file ends with those tables
	 * too.
	 */
	private void upgradeSql5(SQLiteDatabase database,int oldVersion, int newVersion) {
		try {
			if( oldVersion < 3 ){
				database.execSQL("ALTER TABLE userinfo ADD COLUMN babyId");
				database.execSQL("ALTER TABLE userinfo ADD COLUMN relation");
				TableUtils.createTable(connectionSource, SendMsgEntity.class);
				//宝宝信息
				TableUtils.createTable(connectionSource, BabyEntity.class);
				//舒适度时间段
				TableUtils.createTable(connectionSource, ComfortAvgEntity.class);
			}
			TableUtils.createTable(connectionSource, PersonConfigEntity.class);
			// Only TableUtils throws the java.sql.SQLException caught below. A failing execSQL
			// throws Android's unchecked SQLException instead, which passes up to onUpgrade's
			// catch and ends that case.
			database.execSQL("ALTER TABLE data ADD COLUMN babyId");
			// Because the column has a DEFAULT, SQLite fills every existing row with 1 in
			// isUpload.
			database.execSQL("ALTER TABLE data ADD COLUMN isUpload DEFAULT 1");
			database.execSQL("ALTER TABLE day ADD COLUMN babyId");
			database.execSQL("ALTER TABLE times ADD COLUMN babyId");
			database.execSQL("ALTER TABLE times ADD COLUMN isUpload DEFAULT 1");
			database.execSQL("ALTER TABLE times ADD COLUMN createdTime");
			database.execSQL("ALTER TABLE comfort ADD COLUMN isUpload DEFAULT 1");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
