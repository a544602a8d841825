/*
 * Shows a full-screen alarm over the lock screen with the current activity-status image and text.
 * initParams wakes and unlocks the device, starts a two-minute countdown that closes the screen,
 * and watches for the screen turning off, which also closes it. BLE events keep the status current
 * while the device stays connected in an abnormal state, and close the alarm otherwise. Closing
 * stops all notification sounds, dims the window and stops the timer and observer; onPause gives
 * back the wake and keyguard locks.
 */
package com.calbenex.diapersapp.activity.main;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.util.LaunchIntentFactory;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.util.ScreenStateObserver;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.CountdownTimer;

import pl.droidsonroids.gif.GifImageView;

/**
 * 远程报警界面
 */
public class ScreenLightActivity extends BaseActivity {
    @ViewInject(id = R.id.reminder_bt_start, click = true)
    private Button mBtStartApp;
    @ViewInject(id = R.id.reminder_bt_close, click = true)
    private Button mBtClose;
    @ViewInject(id = R.id.reminder_bt_pause, click = true)
    private Button mBtPause;
    @ViewInject(id = R.id.home_gv_state)
    private GifImageView mGvImg;
    @ViewInject(id = R.id.home_tv_title)
    private TextView mTvTitle;
    private ScreenStateObserver mScreenObserver;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyLock;
	//锁屏自动关闭时间2分钟
    private static final int CLOSE_TIME = 120*1000;
    private CountdownTimer timeTask;

    @Override
    public void initParams() {
        //点亮锁屏界面
        acquireScreenLock();
        // The pause button is hidden from the start on this screen.
        mBtPause.setVisibility(View.GONE);
        //定时关闭直屏
        timeTask = new CountdownTimer(CLOSE_TIME,CLOSE_TIME);
        timeTask.setListener(new CountdownTimer.TickListener() {
			@Override
			public void onFinish() {
				finish();
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
        });
        timeTask.start();
        mScreenObserver = new ScreenStateObserver(this);
        mScreenObserver.startObserver(new ScreenStateObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                finish();
            }

            @Override
            public void onUserPresent() {

            }
        });
        // Uses the status last stored in AppConfig.currentStatus, which the remote sync handler
        // writes; when it is null, the layout's defaults remain.
        if(AppConfig.currentStatus != null){
            mGvImg.setImageResource(StatusResources.getStatusIconId(getApplicationContext(),AppConfig.currentStatus));
            mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(getApplicationContext(),AppConfig.currentStatus));
        }
    }

    /**
     * 唤醒屏幕和解锁
     */
    private void acquireScreenLock(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, and disabling the
        // keyguard shows the alarm without unlocking. Both locks are given back in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        keyLock = km.newKeyguardLock("unLock");
        wakeLock.acquire();
        keyLock.disableKeyguard();
    }

    private void stopMonitoring() {
        NoticeHelper.getInstance().stopAllSound();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initContentView() {
        Window window = getWindow();
        //解锁直显
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        //灯亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //亮屏
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        // The window flags are added before the layout is set, so the window opens over the lock
        // screen, turns the screen on and keeps it on.
        setContentView(R.layout.activity_alarmreminder);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reminder_bt_start:
                // This case has no break, so after launching the home screen it falls into the
                // close case and the alarm finishes too.
                Intent intent = LaunchIntentFactory.createLaunchIntent(this,AppConfig.launchFlagHome);
                startActivity(intent);
            case R.id.reminder_bt_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            // Stops every alarm sound, sets the window brightness to 0.1 on the 0 to 1 scale,
            // cancels the countdown so it cannot call finish again, and stops the screen observer.
            stopMonitoring();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 0.1f;
            getWindow().setAttributes(lp);
            timeTask.cancel();
            timeTask = null;
            if(mScreenObserver!=null){
                mScreenObserver.stopObserver();
            }
    }

    public void onEventMainThread(BleEvent event) {
        // Events without analysis data are ignored. A connected device still in an abnormal status
        // refreshes the image and text; anything else closes the alarm.
        if(event.analysisData!=null){
            ActivityStatus status = event.analysisData.status;
            if (event.state == ConnectState.CONNECTED && ActivityStatus.isNotNormal(status)) {
                mGvImg.setImageResource(
                        StatusResources.getStatusIconId(getApplicationContext(), status));
                mTvTitle.setText(StatusResources.getRandomStatusTextWithDefault(
                        getApplicationContext(),status));
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-enables the keyguard and releases the wake lock; any error is swallowed so pausing
        // cannot crash the activity.
        try {
            keyLock.reenableKeyguard();
            wakeLock.release();
        }catch (Throwable t){
            
        }
    }
}
