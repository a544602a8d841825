/*
 * Holds process-wide state in static fields and drives startup and shutdown. onCreate reads
 * version info, builds SD-card paths, registers a connectivity receiver, publishes the singleton,
 * and installs a crash handler and LeakCanary. Components add themselves to the static tracking
 * lists so that exit can cancel tasks and finish or stop them. Exit then releases the image cache
 * and receiver, calls the subclass hook and ends the process. Subclasses supply onAppExit and
 * recordEvent.
 */
package com.calbenex.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.crash.CrashHandler;
import com.calbenex.lib.service.BaseService;
import com.calbenex.lib.service.NetStateReceiver;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TrackedAsyncTask;
import com.calbenex.lib.util.FileCache;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.lib.util.ImageLoaderUtil;
import com.calbenex.lib.util.JsonUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Application基类，实现静态退出，图片加载器，网络状态广播监听接收类
 *
 */
public abstract class BaseApplication extends Application {

    public static int versionCode;
    public static String versionName;
    public static BaseApplication instance;
    public static String logPath;
    private boolean mEnabled = true;
    public static String imageCachePath;
    /**
     * Filled by other code; cancelTasks cancels each entry that has not finished and then empties
     * the list.
     */
    public static List<TrackedAsyncTask> tasks = new LinkedList<TrackedAsyncTask>();
    /**
     * Shared registry of live components: BaseFragment adds itself in onCreate and removes itself
     * in onDestroy, and finishAll acts on whatever remains at exit.
     */
    public static List<TaskCallback> runningComponents = new LinkedList<TaskCallback>();
    public static List<Activity> activityStack = new ArrayList<Activity>();
    private String mSessionId;
    private CrashHandler mCrashHandler;
    private NetStateReceiver mNetStateReceiver = null;

    //退出前应用前的相关处理
    public abstract void onAppExit();

    @SuppressLint("NewApi")
    public static void exit(Context context){
        LogUtils.debug("BaseApplication exit");
        cancelTasks();
        finishAll();
        getInstance().releaseResources();
        getInstance().onAppExit();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.killBackgroundProcesses(context.getPackageName());
        System.exit(0);
    }

    /**
     * Setting the receiver to null after unregistering makes a second call skip that step, as
     * happens when onTerminate calls this and then exit calls it again.
     */
    private void releaseResources(){
        ImageLoaderUtil.getImageLoader(this.getApplicationContext()).clearMemoryCache();
        if (mNetStateReceiver != null) {
            this.unregisterReceiver(mNetStateReceiver);
            mNetStateReceiver = null;
        }
    }

    public void setSessionId(String text) {
        mSessionId = text;
    }

    public abstract void recordEvent(String tag, long value, String memo);

    public ImageLoader getImageLoader() {
        return ImageLoaderUtil.getImageLoader(getApplicationContext());
    }

    /**
     * If the lookup throws, the stack trace is printed and the statics keep their defaults:
     * versionCode 0 and versionName null.
     */
    private void loadPackageInfo() {
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在SdCard上创建图片缓存目录和日志文件，必须有SdCard
     */
    private void initPaths() {
        // With package name p and SD root /sdcard, the paths become /sdcard/p/cache/image and
        // /sdcard/p/log/error.log. Both strings are set even when storage is not mounted, but the
        // directory and file are only created when it is.
        String appname = getPackageName();
        if (StringUtils.isEmpty(appname))
            appname = "log";
        String sdcard = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        imageCachePath = sdcard + "/" + appname + "/cache/image";
        logPath = sdcard + "/" + appname + "/log/error.log";
        if (FileUtils.isExternalStorageMounted()) {
            FileUtils.ensureDir(new File(imageCachePath));
            FileUtils.ensureFile(new File(logPath));
        }
    }

    @SuppressLint("NewApi")
    private static void cancelTasks() {
        // Tasks already FINISHED are left alone; cancel(true) allows a running task's thread to be
        // interrupted.
        if (tasks.size() == 0 || tasks == null)
            return;
        for (TrackedAsyncTask task : tasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED)
                task.cancel(true);
        }
        tasks.clear();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void finishAll() {
        // Index loop over the shared list: a BaseService is released first and stopped only if
        // canStop agrees. Entries that are neither an Activity nor a BaseService get no action and
        // are only dropped by the clear below.
        for (int i = 0; i < runningComponents.size(); i++) {
            if (runningComponents.get(i) instanceof Activity) {
                ((Activity) runningComponents.get(i)).finish();
            } else if (runningComponents.get(i) instanceof BaseService) {
                BaseService service = (BaseService) runningComponents.get(i);
                service.release();
                if (service.canStop()) {
                    service.stopSelf();
                }
            }

        }
        runningComponents.clear();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        loadPackageInfo();
        initPaths();
        // Called only for its side effect of setting up the file cache; the returned object is not
        // kept.
        getCacheManager();
        mNetStateReceiver = new NetStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mNetStateReceiver, intentFilter);
        // The singleton is assigned only here, so getInstance returns null for anything run
        // earlier in this method.
        instance = this;
        mCrashHandler = new CrashHandler(logPath, this);
        Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
        LogUtils.setDebug(true);
        LogUtils.setSaveLog(false);
        JsonUtils.setDebug(true);
        AppConfig.setDebug(false);
        // BaseFragment.onDestroy calls watch on this static, so it must be set before any fragment
        // is destroyed.
        refWatcher = LeakCanary.install(this);

    }
    public static RefWatcher refWatcher;
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory image cache is dropped; files on disk stay.
        ImageLoaderUtil.getImageLoader(getApplicationContext()).clearMemoryCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
        exit(this);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public FileCache getCacheManager() {
        return ImageLoaderUtil.getFileCache(getApplicationContext());
    }

    public boolean isEnabled() {
        return mEnabled;
    }

}
