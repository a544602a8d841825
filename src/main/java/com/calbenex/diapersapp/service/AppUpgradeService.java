/*
 * Downloads an update package from the URL given to start and opens the system installer for it.
 * onStartCommand downloads on a new thread into MainApplication.downloadDir as upgrade.apk, then
 * posts to the main thread. That step installs the package or shows a failure toast, then stops
 * this start request. A missing URL stops the request at once, and the system does not restart the
 * service after killing it.
 */
package com.calbenex.diapersapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.lib.util.FileDownloader;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;

import java.io.File;

/**
 * 升级服务：下载新版本的安装包，完成后打开安装界面
 */
public class AppUpgradeService extends Service {

    /**
     * Main-thread handler: the toast and the installer activity are started from here once the
     * download thread finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, AppUpgradeService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is treated like an empty URL and stops this request.
        final String url = intent != null ? intent.getStringExtra("url") : null;
        if (StringUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ToastUtils.show(this, R.string.upgrade_downloading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.ensureDir(new File(MainApplication.downloadDir));
                final File apk = new File(MainApplication.downloadDir, "upgrade.apk");
                boolean done = false;
                try {
                    apk.getParentFile().mkdirs();
                    FileDownloader.download(url, apk, false, null);
                    done = true;
                } catch (Exception e) {
                    LogUtils.error("AppUpgradeService", "download " + url + " failed: " + e);
                }
                // A final copy of done, because the posted Runnable can read only effectively
                // final locals.
                final boolean ok = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            install(apk);
                        } else {
                            ToastUtils.show(AppUpgradeService.this, R.string.upgrade_fail);
                        }
                        // stopSelf(startId) stops the service only if no later start request has
                        // arrived, so a newer request keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Hands the package to the system installer through the app's FileProvider.
     */
    private void install(File apk) {
        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
