/*
 * Gives typed ORMLite DAOs, each keyed by an Integer id, for the entities whose tables DBHelper
 * creates. Building a DaoManager takes the shared DBHelper from OpenHelperManager; the getters
 * then hand out DAOs, and release gives the helper back. OpenHelperManager counts getHelper calls
 * against releaseHelper calls and closes the helper when the count reaches zero, so each instance
 * should call release once and use no DAO afterwards. Every getter follows one pattern: ask the
 * helper for the DAO, and on SQLException print and log the error and return null.
 */
package com.calbenex.diapersapp.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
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

public class DaoManager {

    /**
     * Log tag for every error logged below.
     */
    private static final String tag = "DaoManager";

	/**
	 * Set once in the constructor; every getter asks it for DAOs.
	 */
	private OrmLiteSqliteOpenHelper helper; 

	public DaoManager(Context context){
		// Returns the process-wide DBHelper, creating it on first use, and adds one to its use
		// count.
		helper = OpenHelperManager.getHelper(context, DBHelper.class);
	}
	
    /**
     * Drops one use of the shared helper. The last release closes it.
     */
    public void release(){
        OpenHelperManager.releaseHelper();
    }
	
    public Dao<UserInfoEntity, Integer> getUserInfoDao() {
        Dao<UserInfoEntity, Integer> dao = null;
        try {
            dao = helper.getDao(UserInfoEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create msg dao exception "+e.getMessage());
        } 
        // A null return means the DAO could not be built; callers need a null check before use.
        // The same holds for every getter below.
        return dao;
    }
    
    public Dao<DataEntity, Integer> getDataDao() {
        Dao<DataEntity, Integer> dao = null;
        try {
            dao = helper.getDao(DataEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create msg dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    public Dao<DataDayEntity, Integer> getDataDayDao() {
        Dao<DataDayEntity, Integer> dao = null;
        try {
            dao = helper.getDao(DataDayEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create msg dao exception "+e.getMessage());
        } 
        return dao;
    }
    public Dao<DataTimesEntity, Integer> getDataTimesDao() {
        Dao<DataTimesEntity, Integer> dao = null;
        try {
            dao = helper.getDao(DataTimesEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create msg dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    /**
     * BabyEntity's table is added by the version-3 upgrade step.
     */
    public Dao<BabyEntity, Integer> getBabyDao() {
        Dao<BabyEntity, Integer> dao = null;
        try {
            dao = helper.getDao(BabyEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create baby dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    /**
     * SendMsgEntity's table is added by the version-4 upgrade step.
     */
    public Dao<SendMsgEntity, Integer> getSendMsgDao() {
        Dao<SendMsgEntity, Integer> dao = null;
        try {
            dao = helper.getDao(SendMsgEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create baby msg dao exception "+e.getMessage());
        } 
        return dao;
    }
    /**
     * ComfortAvgEntity's table is also added by the version-4 upgrade step.
     */
    public Dao<ComfortAvgEntity, Integer> getComfortDao() {
        Dao<ComfortAvgEntity, Integer> dao = null;
        try {
            dao = helper.getDao(ComfortAvgEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create comfort dao exception "+e.getMessage());
        } 
        return dao;
    }
    /**
     * For upgraded files, PersonConfigEntity's table comes from upgradeSql5.
     */
    public Dao<PersonConfigEntity, Integer> getPersonConfigDao() {
        Dao<PersonConfigEntity, Integer> dao = null;
        try {
            dao = helper.getDao(PersonConfigEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create comfort dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    /**
     * WeekReportEntity's table is added by the version-6 upgrade step.
     */
    public Dao<WeekReportEntity, Integer> getWeekReportDao() {
        Dao<WeekReportEntity, Integer> dao = null;
        try {
            dao = helper.getDao(WeekReportEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create report dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    /**
     * PushContentEntity's table is added by the version-8 upgrade step.
     */
    public Dao<PushContentEntity, Integer> getPushContentDao() {
        Dao<PushContentEntity, Integer> dao = null;
        try {
            dao = helper.getDao(PushContentEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create adv dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    public Dao<GoodsEntity, Integer> getGoodsDao() {
        Dao<GoodsEntity, Integer> dao = null;
        try {
            dao = helper.getDao(GoodsEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create goods dao exception "+e.getMessage());
        } 
        return dao;
    }
    
    public Dao<AdvertEntity, Integer> getAdvertDao() {
        Dao<AdvertEntity, Integer> dao = null;
        try {
            dao = helper.getDao(AdvertEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.error(tag, "[DaoManager]create advert dao exception "+e.getMessage());
        } 
        return dao;
    }
}
