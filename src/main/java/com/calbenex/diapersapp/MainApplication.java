/*
 * Sets up the application process, with onCreate doing part of the work on the main thread and the
 * rest on a background thread. On the main thread it builds the DaoManager, installs LeakCanary,
 * applies the language and loads the two sensitivity settings; one background thread then prepares
 * storage paths, Bugly crash data, the request service, a repeating alarm, Umeng analytics and,
 * when enabled, the Meiqia SDK. The DAO getters create each wrapper once, and most of them re-read
 * the "id" and "baby_id" preferences on every call, so callers get a DAO scoped to the currently
 * stored user and baby. Fields filled by the background thread (paths, errorLogPath,
 * meiqiaReceiver) stay unset until it finishes. recordEvent writes crash text to errorLogPath, and
 * onAppExit releases the database helper and unregisters the receiver.
 */
package com.calbenex.diapersapp;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.DaoManager;
import com.calbenex.diapersapp.db.dao.AdvertDao;
import com.calbenex.diapersapp.db.dao.BabyDaoImpl;
import com.calbenex.diapersapp.db.dao.ComfortAvgDaoImpl;
import com.calbenex.diapersapp.db.dao.DataDaoImpl;
import com.calbenex.diapersapp.db.dao.DataTimesDaoImpl;
import com.calbenex.diapersapp.db.dao.DayDao;
import com.calbenex.diapersapp.db.dao.GoodsDao;
import com.calbenex.diapersapp.db.dao.PersonConfigDaoImpl;
import com.calbenex.diapersapp.db.dao.PushContentDaoImpl;
import com.calbenex.diapersapp.db.dao.SendMsgDaoImpl;
import com.calbenex.diapersapp.db.dao.UserInfoDaoImpl;
import com.calbenex.diapersapp.db.dao.WeekReportDaoImpl;
import com.calbenex.diapersapp.db.dao2.BabyDao;
import com.calbenex.diapersapp.db.dao2.ComfortAvgDao;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.db.dao2.DataDayDao;
import com.calbenex.diapersapp.db.dao2.DataTimesDao;
import com.calbenex.diapersapp.db.dao2.PersonConfigDao;
import com.calbenex.diapersapp.db.dao2.PushContentDao;
import com.calbenex.diapersapp.db.dao2.SendMsgDao;
import com.calbenex.diapersapp.db.dao2.UserInfoDao;
import com.calbenex.diapersapp.db.dao2.WeekReportDao;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.meiqia.MeiqiaMessageReceiver;
import com.calbenex.diapersapp.meiqia.MeiqiaUtils;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.AlarmScheduler;
import com.calbenex.diapersapp.util.ChannelUtils;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.util.ImageLoaderUtil;
import com.calbenex.lib.util.JsonUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

public class MainApplication extends BaseApplication {

    /**
     * Built from the external cache dir in initPaths; stays null when that dir is unavailable or
     * before the background thread has run.
     */
    public String headPicturePath;
    /**
     * Set to "<external cache>/download" by initPaths, which also creates the directory when
     * external storage is mounted.
     */
    public static String downloadDir;
    public static String cacheDir;

    /**
     * Process-wide flag, true at start; among the code here only setActive changes it.
     */
    private static boolean active = true;

    /**
     * Every DAO getter pulls its underlying DAO from this helper, so none of them may be called
     * before onCreate has assigned it.
     */
    private DaoManager dbHelper;

    /**
     * Cached DAO wrappers, each built on first use by its getter and reused afterwards.
     */
    private UserInfoDao userInfoDao;
    private DataDao dataDao;
    private DataDayDao dayDao;
    private DataTimesDao dataTimesDao;
    private BabyDao babyDao;
    private SendMsgDao sendMsgDao;
    private ComfortAvgDao comfortDao;
    private WeekReportDao weekReportDao;
    private PersonConfigDao personConfigDao;
    private PushContentDao pushContentDao;
    private static MainApplication instance;
    private String errorLogPath;
    private MeiqiaMessageReceiver meiqiaReceiver;

    public static MainApplication getInstance() {
        return instance;
    }

    public static void setActive(boolean active) {
        MainApplication.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Returns errorLogPath, which stays null until the background thread from onCreate has run
     * initPaths.
     */
    public String getLogFilePath() {
        return errorLogPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("MainApplication", "[MainApplication] onCreate");
        // Set before the background thread starts, so getInstance() inside it returns this
        // instance.
        instance = this;

        // Built here on the main thread before the background thread starts, so the DAO getters
        // work as soon as onCreate returns.
        dbHelper = new DaoManager(this);

        refWatcher = LeakCanary.install(this);

        // The body of run() executes off the main thread in the order written, and onCreate
        // returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initPaths runs first so that errorLogPath is available to recordEvent as early
                // as possible.
                initPaths();
                getCacheManager();

                Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                // Falls back to 0 when no user id has been stored yet, so crash reports from a
                // logged-out install carry user "0".
                int uId = PrefsUtils.getInt(MainApplication.getInstance(), "id", 0);
                CrashReport.putUserData(MainApplication.this, "user", String.valueOf(uId));
                CrashReport.putUserData(MainApplication.this, "debug", String.valueOf(false));
                CrashReport.putUserData(MainApplication.this, "isCn", String.valueOf(AppConfig.isDomestic()));
                CrashReport.putUserData(MainApplication.this, "app", AppConfig.getCurrentType().name);
                JsonUtils.setDebug(false);
                LogUtils.setDebug(false);
                RequestService.startRequestService(MainApplication.this);

                // A repeating alarm is scheduled only when this call returns true; it fires every
                // 300000 ms (5 minutes) and targets BlueToothService with the ACTION_BLE_STATE
                // action string.
                if (com.blakequ.bluetooth_manager_lib.util.a.b(MainApplication.this)) {
                    AlarmScheduler.scheduleRepeatingAlarm(MainApplication.this, 300000L, BlueToothService.class,
                            "com.calbenex.blutooth.le.ACTION_BLE_STATE");
                }

                // Automatic activity duration tracking is switched off before the SDK is started
                // with the app key and the channel read by ChannelUtils.
                MobclickAgent.openActivityDurationTrack(false);
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(MainApplication.this,
                        "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(MainApplication.this),
                        MobclickAgent.EScenarioType.E_UM_NORMAL));
                MobclickAgent.enableEncrypt(true);
                MobclickAgent.setDebugMode(false);

                if (MeiqiaUtils.isEnabled()) {
                    MeiqiaUtils.initSdk(MainApplication.this);
                    meiqiaReceiver = new MeiqiaMessageReceiver();
                    // The "first" preference defaults to true, so setClientOnline runs when the
                    // value was never written as well as when it is stored as true; the receiver
                    // is registered in either case.
                    boolean first = PrefsUtils.getBoolean(MainApplication.this, "first", true);
                    if (first) {
                        MeiqiaUtils.setClientOnline(MainApplication.this);
                    }
                    MeiqiaUtils.registerReceiver2(MainApplication.this, meiqiaReceiver);
                }
            }
        }).start();

        // Runs on the main thread while the background thread may still be working, so the
        // language and both sensitivity values (0 when never saved) are set before onCreate
        // returns.
        applyLanguage();
        AppConfig.sensitivity = PrefsUtils.getInt(this, "sensitivity", 0);
        AppConfig.sensitivityShit = PrefsUtils.getInt(this, "sensitivity_SHIT", 0);
    }

    /**
     * Fills the static download and cache paths only when an external cache dir exists and leaves
     * them unchanged otherwise; for example, a cache dir /x gives downloadDir /x/download and
     * headPicturePath /x/cache/head_picture.png. errorLogPath is "<external cache>/error.txt" when
     * external storage is mounted, and "<internal files>/error.txt" otherwise.
     */
    private void initPaths() {
        File externalCacheDir = getExternalCacheDir();
        String ext = externalCacheDir != null ? externalCacheDir.getPath() : null;
        if (ext != null) {
            downloadDir = ext + "/download";
            cacheDir = ext + "/cache";
            headPicturePath = cacheDir + "/head_picture.png";
        }

        FileUtils.createPicturesDir();

        if (FileUtils.isExternalStorageMounted()) {
            errorLogPath = getExternalCacheDir().getPath() + "/error.txt";
            FileUtils.ensureDir(new File(downloadDir));
        } else {
            errorLogPath = getFilesDir().getPath() + "/error.txt";
        }
    }

    // 得到当前登陆用户的信息

    public UserInfoEntity getCurrentUser() {
        return getUserInfoDao().getCurrentUser();
    }

    // 得到当前登陆用户Baby信息
    public BabyEntity getBaby(int currentBabyId) {
        // An id of 0 returns null without any database query; every other id goes to
        // BabyDao.getById.
        if (currentBabyId == 0)
            return null;
        return getBabyDao().getById(currentBabyId);
    }

    @Override
    public void onAppExit() {
        MobclickAgent.onKillProcess(this);
        dbHelper.release();
        // Uses the receiver field assigned on the background thread in onCreate.
        MeiqiaUtils.unregisterReceiver2(getApplicationContext(), meiqiaReceiver);
    }

    public UserInfoDao getUserInfoDao() {
        // Created once with the stored "id", and the id is set again on every call below, so after
        // an account switch the same instance follows the new user.
        if (userInfoDao == null) {
            int user_id = PrefsUtils.getInt(getApplicationContext(), "id");
            userInfoDao = UserInfoDaoImpl.getInstance(dbHelper.getUserInfoDao(), user_id);
        }
        userInfoDao.setUserId(PrefsUtils.getInt(getApplicationContext(), "id"));
        return userInfoDao;
    }

    /**
     * 保存中请用户信息到本地数据库
     *
     * @param userInfoEntity
     */
    public void saveUserInfo(UserInfoEntity userInfoEntity) {
        if (userInfoEntity != null) {
            UserInfoEntity userInfo = getCurrentUser();
            // Example: stored id 5 and entity id 7 cause the "id" preference and the DAO to switch
            // to 7 before the insert. When no current user is found, the preference is left
            // untouched.
            if (userInfo != null && userInfo.getId() != userInfoEntity.getId()) {
                PrefsUtils.putInt(getApplicationContext(), "id", userInfoEntity.getId());
                getUserInfoDao().setUserId(userInfoEntity.getId());
            }
            getUserInfoDao().insert(userInfoEntity);
        }
    }

    public BabyDao getBabyDao() {
        // Built once and never given a user or baby id, unlike the record DAOs below.
        if (babyDao == null) {
            babyDao = BabyDaoImpl.getInstance(dbHelper.getBabyDao());
        }
        return babyDao;
    }

    public DataDao getDiaperRecordDao() {
        if (dataDao == null) {
            dataDao = DataDaoImpl.getInstance(dbHelper.getDataDao());
        }
        // Each call re-reads "baby_id" and "id" from preferences, so the returned DAO always
        // follows the currently selected baby and user.
        dataDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        dataDao.setUserId(PrefsUtils.getInt(getApplicationContext(), "id"));
        return dataDao;
    }

    public DataDayDao getDataDayDao() {
        if (dayDao == null) {
            dayDao = DayDao.getInstance(dbHelper.getDataDayDao());
        }
        dayDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        dayDao.setUserId(PrefsUtils.getInt(getApplicationContext(), "id"));
        return dayDao;
    }

    public DataTimesDao getDataTimesDao() {
        if (dataTimesDao == null) {
            dataTimesDao = DataTimesDaoImpl.getInstance(dbHelper.getDataTimesDao());
        }
        dataTimesDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        dataTimesDao.setUserId(PrefsUtils.getInt(getApplicationContext(), "id"));
        return dataTimesDao;
    }

    public SendMsgDao getSendMsgDao() {
        if (sendMsgDao == null) {
            sendMsgDao = SendMsgDaoImpl.getInstance(dbHelper.getSendMsgDao());
        }
        // Scoped by baby id only; no user id is set on this DAO.
        sendMsgDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        return sendMsgDao;
    }

    public ComfortAvgDao getComfortAvgDao() {
        if (comfortDao == null) {
            comfortDao = ComfortAvgDaoImpl.getInstance(dbHelper.getComfortDao());
        }
        comfortDao.setUserId(PrefsUtils.getInt(getApplicationContext(), "id"));
        comfortDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        return comfortDao;
    }

    public PersonConfigDao getPersonConfigDao() {
        if (personConfigDao == null) {
            personConfigDao = PersonConfigDaoImpl.getInstance(dbHelper.getPersonConfigDao());
        }
        // setCurrent receives the stored user id.
        personConfigDao.setCurrent(PrefsUtils.getInt(getApplicationContext(), "id"));
        personConfigDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        return personConfigDao;
    }

    public WeekReportDao getWeekReportDao() {
        if (weekReportDao == null) {
            weekReportDao = WeekReportDaoImpl.getInstance(dbHelper.getWeekReportDao());
        }
        // Scoped by baby id only.
        weekReportDao.setBabyId(PrefsUtils.getInt(getApplicationContext(), "baby_id"));
        return weekReportDao;
    }

    public PushContentDao getPushContentDao() {
        if (pushContentDao == null) {
            pushContentDao = PushContentDaoImpl.getInstance(dbHelper.getPushContentDao());
        }
        // Not scoped to any user or baby.
        return pushContentDao;
    }

    public GoodsDao getGoodsDao() {
        // getInstance is called on every call; this class keeps no field for it.
        return GoodsDao.getInstance(dbHelper.getGoodsDao());
    }

    public AdvertDao getAdvertDao() {
        return AdvertDao.getInstance(dbHelper.getAdvertDao());
    }

    /**
     * All it does is call these getters, which creates any missing wrappers and re-applies the
     * current "id" and "baby_id" to them; the user info, baby and push content DAOs are not
     * touched.
     */
    public void cancelTasks() {
        getDiaperRecordDao();
        getDataDayDao();
        getDataTimesDao();
        getSendMsgDao();
        getComfortAvgDao();
        getComfortAvgDao();
        getWeekReportDao();
    }

    @Override
    public void recordEvent(String error, long thread_id, String exception) {
        LogUtils.error("MainApplication", "[MainApplication] exception thread id:" + thread_id + " exception "
                + exception);
        // Any exception from logging, writing the file or exit is printed and swallowed, so the
        // thread id check below still runs.
        try {
            BuglyLog.e("error", exception);
            FileUtils.writeFilePath(errorLogPath, exception, false);
            exit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The process is killed only when thread_id is 1; for any other id the method returns
        // after the steps above.
        if (thread_id == 1) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, right after super, so classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public ImageLoader getImageLoader() {
        // Looked up through ImageLoaderUtil on each call; this class caches nothing.
        return ImageLoaderUtil.getImageLoader(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the chosen locale again whenever a new configuration arrives.
        applyLanguage();
    }

    private void applyLanguage() {
        // NIAOLEME and HENGAN builds are always forced to simplified Chinese; every other app type
        // uses the one-argument updateLanguage.
        if (AppConfig.getCurrentType() == AppType.NIAOLEME || AppConfig.getCurrentType() == AppType.HENGAN) {
            LanguageUtils.updateLanguage(this, Locale.SIMPLIFIED_CHINESE);
        } else {
            LanguageUtils.updateLanguage(this);
        }
    }
}
