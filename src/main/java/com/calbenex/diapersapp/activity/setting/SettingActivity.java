/*
 * Settings screen that shows stored preferences, device details and the app version, and lets the
 * user change them or leave the account. The content view is inflated into rootView; initData then
 * fills each row from PrefsUtils, AppConfig and the Bluetooth service, and hides rows that the app
 * type or login kind does not use. Taps arrive at onClick, which either opens another screen or a
 * dialog. Each dialog writes its choice back to preferences and, for the sensitivities, also to
 * AppConfig and AlgorithmManager. Version results come back through onMessage, where
 * isCheckVersion decides between a silent text update and a visible dialog or toast.
 */
package com.calbenex.diapersapp.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.start.LoginActivity;
import com.calbenex.diapersapp.algorithm.AlgorithmManager;
import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.VersionEntity;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.metrics.DiaperMetrics;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.diapersapp.util.TaskUtils;
import com.calbenex.diapersapp.service.AppUpgradeService;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.view.popup.SensitivityDialog;
import com.calbenex.diapersapp.view.popup.CapacityDialog;
import com.calbenex.diapersapp.view.popup.SharePopupWindow;
import com.calbenex.diapersapp.view.popup.TemperatureTypeDialog;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

    /**
     * Inflated layout kept as the anchor that the share popup is shown against at the bottom of
     * the screen.
     */
    private View rootView;

    /*分享的下拉菜单*/
    private  SharePopupWindow sharePopwin;
    /*灵敏度调整*/
    private SensitivityDialog sensitivityDialog; // 便灵敏度
    private SensitivityDialog sensitivityShitDialog; // 大便灵敏度

    /**
     * Recreated on every showCapacityDialog call, unlike the sensitivity dialogs, which are built
     * once and reused.
     */
    private CapacityDialog capDialog;

    /**
     * 是否点击了更新
     */
    private boolean isCheckVersion = false;

    /*返回按钮是否指向了setting界面*/
    private boolean isOpenSetting = false;
    /**
     * Every view below marked click = true has a matching case in onClick, switched on the same
     * resource id.
     */
    @ViewInject(id = R.id.setting_contact, click = true)
    private View mContact;
    @ViewInject(id = R.id.setting_using_help, click = true)
    private View mUsingHelp;
    @ViewInject(id = R.id.setting_about, click = true)
    private View mAbout;
    @ViewInject(id = R.id.setting_update, click = true)
    private View mUpdate;
    @ViewInject(id = R.id.setting_modify_pwd, click = true)
    private View mModifyPwd;
    @ViewInject(id = R.id.setting_exit, click = true)
    private View mExit;
    /**
     * Shows the installed version name, or the newer server version in the highlighted form that
     * setVersionText uses when an update exists.
     */
    @ViewInject(id = R.id.setting_tv_verison)
    private TextView mTvVersion;
    @ViewInject(id = R.id.setting_temperature_type, click = true)
    private View mTemperatureType;
    @ViewInject(id = R.id.setting_tv_temperature_type)
    private TextView mTvTemperatureType;
    /**
     * Created lazily on the first tap of the temperature row and reused after that.
     */
    private TemperatureTypeDialog mTemperatureTypeDialog;
    @ViewInject(id = R.id.setting_tv_slient)
    private TextView mTvSlient;
    @ViewInject(id = R.id.setting_tv_sound)
    private TextView mTvRingtone;
    @ViewInject(id = R.id.setting_elec)
    private View mElec;
    @ViewInject(id = R.id.setting_tv_elec)
    private TextView mTvElec;
    @ViewInject(id = R.id.setting_bd_version)
    private View mBdVersion;
    @ViewInject(id = R.id.setting_tv_bd_version)
    private TextView mTvBdVersion;
    /**
     * Shows the stool or urine hardware label when a device is connected, otherwise the unknown
     * string.
     */
    @ViewInject(id = R.id.setting_tv_bd_type)
    private TextView mTvHdType;

    @ViewInject(id = R.id.setting_notice_time, click = true)
    private View mTimeNotice;
    @ViewInject(id = R.id.setting_sound_setting, click = true)
    private View mRingtoneSet;

    @ViewInject(id = R.id.setting_sensitivity, click = true)
    private View mSensitivity;
    @ViewInject(id = R.id.setting_tv_sensitivity)
    private TextView mTvSensitivity;

    @ViewInject(id = R.id.setting_sensitivity_shit, click = true)
    private View mSensitivityShit;
    @ViewInject(id = R.id.setting_tv_sensitivity_shit)
    private TextView mTvSensitivityShit;

    @ViewInject(id = R.id.setting_capacity_notice, click = true)
    private View mCapacityNotice;
    @ViewInject(id = R.id.setting_tv_capacity)
    private TextView mTvCapacity;

    @ViewInject(id = R.id.setting_share, click = true)
    private View mShareApp;

    @ViewInject(id = R.id.setting_language, click = true)
    private View mLanguage;

    /**
     * Made visible only in initData, for domestic builds on devices where auto start is supported;
     * nothing here hides it again.
     */
    @ViewInject(id = R.id.setting_check_auto, click = true)
    private View mStartAutoSetting;





    /**
     * 显示容量提醒设置Dialog
     */
    private void showCapacityDialog(final int progress) {
        // A new dialog on each call lets the confirm listener compare against this call's progress
        // value.
        capDialog = new CapacityDialog(this);
        capDialog.setValue(progress);
        capDialog.setTitle(R.string.setting_capacity_notice);
        capDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { // 取消
            @Override
            public void onClick(DialogInterface dialog, int c) {
                capDialog.dismiss();
            }
        });
        capDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() { // 确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sound and vibration stop only when the value really changed and the current
                // status is not SHIT; for example 200 to 250 stops them, but confirming 200
                // unchanged does not.
                int newProgress = capDialog.getValue();
                if (newProgress != progress && AppConfig.currentStatus != ActivityStatus.SHIT) { // 非便便状态下修改了容量，马上停止提醒
                    NoticeHelper.getInstance().stopSoundAndVibrate();
                }
                // The label always carries the ml suffix, so a value of 250 is shown as "250ml".
                mTvCapacity.setText(newProgress + "ml");
                // Stored in millilitres under "progress"; readers fall back to
                // AppConfig.defaultAlarmThreshold when it is missing.
                PrefsUtils.putInt(SettingActivity.this, "progress", newProgress);
                capDialog.dismiss();
            }
        });
        capDialog.setThemeColor(R.color.common_color);
        capDialog.show();
    }

    /**
     * 显示版本更新的Dialog
     *
     * @param entity
     */
    private void showVersionDialog(final VersionEntity entity) {
        // The version result can arrive after the screen has closed, and no dialog is shown then.
        if (isDestroyed()) return;
        // Cancel only dismisses. The update button starts AppUpgradeService with the entity's
        // download URL, using the application context so the upgrade does not depend on this
        // activity.
        ConfirmDialog dialog = ConfirmDialog.create(this,
                getResources().getString(R.string.version_dialog_title),
                entity.getDescript(), getResources().getString(
                        R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getResources().getString(
                        R.string.version_check_update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // 开启更新服务
                        AppUpgradeService.start(getApplicationContext(),
                                entity.getUrl());
                        dialog.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }
    /**
     * When hasNew is true, the version name is placed into an HTML string resource and rendered
     * with Html.fromHtml; otherwise it is shown as plain text.
     */
    private void setVersionText(String versionName, boolean hasNew){
        TextView versionTv = mTvVersion;
        if (hasNew) {
            versionTv.setText(Html.fromHtml(getString(R.string.version_has_new, versionName)));
        } else {
            versionTv.setText(versionName);
        }
    }

    /**
     * 灵敏度设置对话框
     */
    private void showSensitivityDialog() {
        // Built once; later calls only reopen it preselected at the stored "sensitivity" index,
        // which defaults to 0.
        if (sensitivityDialog == null) {
            sensitivityDialog = new SensitivityDialog(this, R.string.setting_sensitivity_help);
            sensitivityDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping an item only moves the selection. Nothing is saved until the confirm
                    // button is pressed.
                    sensitivityDialog.setSelection(position);
                }
            });
            sensitivityDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { // 取消
                @Override
                public void onClick(DialogInterface dialog, int c) {
                    sensitivityDialog.dismiss();
                }
            });
            sensitivityDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() { // 确定
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int newPosition = sensitivityDialog.getSelectedValue();
                    // Choosing index 3 resets AlgorithmManager before the new value is stored and
                    // applied.
                    if (newPosition == 3) {
                        AlgorithmManager.getInstance(getApplicationContext()).reset();
                    }
                    PrefsUtils.putInt(SettingActivity.this, "sensitivity", newPosition);
                    mTvSensitivity.setText(sensitivityDialog.getItemText(newPosition));
                    // setSensitivity runs after the preference write but before
                    // AppConfig.sensitivity is assigned, while the stool dialog assigns its
                    // AppConfig field first.
                    AlgorithmManager.getInstance(getApplicationContext()).setSensitivity();
                    // AppConfig.sensitivity takes the selected index as is.
                    AppConfig.sensitivity = newPosition;
                    // Posts a COMFORT_ADD refresh so that EventBus subscribers can react to the
                    // new sensitivity.
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.COMFORT_ADD));
                    sensitivityDialog.dismiss();
                }
            });
        }
        sensitivityDialog.showWithSelection(PrefsUtils.getInt(this, "sensitivity", 0));
    }

    /**
     * 大便灵敏度
     */
    private void showSensitivityShitDialog() {
        if (sensitivityShitDialog == null) {
            sensitivityShitDialog = new SensitivityDialog(this, R.string.setting_sensitivity_help1);
            // Index 3 is removed here, so the stool sensitivity cannot take the option that resets
            // the algorithm in the other dialog.
            sensitivityShitDialog.removeItem(3);
            sensitivityShitDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sensitivityShitDialog.setSelection(position);
                }
            });
            sensitivityShitDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { // 取消
                @Override
                public void onClick(DialogInterface dialog, int c) {
                    sensitivityShitDialog.dismiss();
                }
            });
            sensitivityShitDialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() { // 确定
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int newPosition = sensitivityShitDialog.getSelectedValue();
                    // Stored under its own key, "sensitivity_SHIT", separate from the urine
                    // sensitivity.
                    PrefsUtils.putInt(SettingActivity.this, "sensitivity_SHIT", newPosition);
                    mTvSensitivityShit.setText(sensitivityShitDialog.getItemText(newPosition));
                    // AppConfig.sensitivityShit is set before setSensitivity runs.
                    AppConfig.sensitivityShit = newPosition;
                    AlgorithmManager.getInstance(getApplicationContext()).setSensitivity();
                    sensitivityShitDialog.dismiss();
                }
            });
        }
        sensitivityShitDialog.showWithSelection(PrefsUtils.getInt(this, "sensitivity_SHIT", 0));
    }

    /**
     * 温度单位设置
     */
    private void showTemperatureTypeDialog() {
        if (mTemperatureTypeDialog == null) {
            mTemperatureTypeDialog = new TemperatureTypeDialog(this);
            // A tap applies the unit at once and closes the dialog. This dialog has no confirm or
            // cancel step, unlike the sensitivity dialogs.
            mTemperatureTypeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mTemperatureTypeDialog.setSelection(position);
                    mTvTemperatureType.setText(mTemperatureTypeDialog.getItemText(position));
                    AppConfig.setTemperatureType(getApplicationContext(), position);
                    mTemperatureTypeDialog.dismiss();
                }
            });
        }
        // Opens preselected at the unit currently held by AppConfig.
        mTemperatureTypeDialog.showWithSelection(AppConfig.getTemperatureType(getApplicationContext()));
    }

    /**
     * Runs only for third-party logins. The platform name saved under "plat" is looked up after
     * ShareSDK is initialised, and the account is removed only when that platform exists and is
     * still valid.
     */
    private void removeThirdPartyAccount() {
        /*第3方登录移除授权*/
        if (PrefsUtils.getBoolean(this, "login_third", false)) {
            String platmName = PrefsUtils.getString(this, "plat", "");
            ShareSDK.initSDK(this);
            Platform plat = ShareSDK.getPlatform(this, platmName);
            if (plat != null) {
                if (plat.isValid()) {
                    LogUtils.debug(TAG, "remove authorize " + platmName);
                    plat.removeAccount();
                }
            }
        }
    }

    /**
     * 更新设备基本信息，电量 硬件版本 硬件类型
     * 需要连接蓝牙才显示
     */
    private void updateDeviceInfo() {
        // getInstance can return null when the service is not running, so both null and not
        // connected fall through to the unknown labels.
        BlueToothService btService = BlueToothService.getInstance();

        if (btService != null && btService.isDeviceConnected()) {
            int elec = PrefsUtils.getInt(getApplicationContext(), "electricity");
            int bdVersion = PrefsUtils.getInt(getApplicationContext(), "version");
            mTvElec.setText(DiaperMetrics.getPowerLabel(this, elec));
            // The stored hardware version is shown with a v prefix, for example 3 becomes "v3".
            mTvBdVersion.setText("v" + bdVersion);
            // The hardware type label follows AppConfig.isUpgraded: the stool label when true, the
            // urine label when false.
            mTvHdType.setText(getString(AppConfig.isUpgraded(getApplicationContext()) ? R.string.version_hardware_shit : R.string.version_hardware_urine));
        } else {
            // -1 is passed so that DiaperMetrics produces its label for a power level that cannot
            // be read.
            mTvElec.setText(DiaperMetrics.getPowerLabel(this, -1));
            mTvBdVersion.setText(getString(R.string.unknown));
            mTvHdType.setText(getString(R.string.unknown));
        }
    }

    /**
     * 更新灵敏度
     */
    private void updateSensitivityText() {

        int position = PrefsUtils.getInt(this, "sensitivity", 0);
        String[] array = getResources().getStringArray(R.array.sensitivity);
        // The stored index selects directly from R.array.sensitivity, so it must lie inside the
        // array's bounds. Both rows use this same array.
        mTvSensitivity.setText(array[position]);

        position = PrefsUtils.getInt(this, "sensitivity_SHIT", 0);
        mTvSensitivityShit.setText(array[position]);
        // The stool sensitivity row appears only when AppConfig.isUpgraded is true.
        if (AppConfig.isUpgraded(this)) {
            mSensitivityShit.setVisibility(View.VISIBLE);
        } else {
            mSensitivityShit.setVisibility(View.GONE);
        }
    }


    @Override
    public void initData() {
        ActionBar abar = getSupportActionBar();
        // getSupportActionBar can return null, for example under a theme without an action bar, so
        // the title and up button are set only when it exists.
        if (abar != null) {
            abar.setTitle(getString(R.string.setting));
            // 设置ActionBar可点击，appcompat-v7 的ActionBar的图标默认是没有返回键的。故要下面一句
            abar.setDisplayHomeAsUpEnabled(true);
        }
        // The share content is fixed once here: an invitation title built with the app name, the
        // share text, the current download URL and a cached launcher image file.
        sharePopwin = new SharePopupWindow(this);
        sharePopwin.setShareContent(
                getString(R.string.share_invation_title, getString(R.string.app_name)),
                getString(R.string.share_baby_text),
                AppConfig.getCurrentDownloadUrl(),
                StatusResources.getCachedDrawableFile(this,"launcher.png",R.mipmap.ic_launcher)
        );
        // 判断是否可以打开设置，如果可以，则弹出容量设置对话框
        isOpenSetting = getIntent().getBooleanExtra("setting", false);
        //初始化版本号
        MainApplication.getInstance();
        // Resources are released before versionName is read; the same order is used before
        // versionCode in onMessage.
        setVersionText(MainApplication.versionName, false);

        // Falls back to AppConfig.defaultAlarmThreshold when no capacity has been stored yet.
        int pengding = PrefsUtils.getInt(this, "progress", AppConfig.defaultAlarmThreshold);
        mTvCapacity.setText(pengding + "ml");
        /*开机自启设置*/
        if (AppConfig.isDomestic() && AutoStartHelper.isAutoStartSupported()){
            mStartAutoSetting.setVisibility(View.VISIBLE);
        }

        /*易浅便浅隐藏设置项*/
        if (AppConfig.getCurrentType() == AppType.NIAOLEME) {
            mLanguage.setVisibility(View.GONE);
            mAbout.setVisibility(View.GONE);
        }else if(AppConfig.getCurrentType() == AppType.HENGAN){
            mLanguage.setVisibility(View.GONE);
        }

        /*第3方登录没有email，隐藏密码设置*/
        if (PrefsUtils.getBoolean(this, "login_third", false)) {
            findViewById(R.id.setting_modify_pwd_line).setVisibility(View.GONE);
            mModifyPwd.setVisibility(View.GONE);
        }

        if (isOpenSetting) {
            // Opens with the same stored capacity that was just written into the label, so
            // confirming without a change does not stop alerts.
            showCapacityDialog(pengding);
        }
        mTvTemperatureType.setText(AppConfig.getTemperatureUnit(this));
        // 每次进入时检查一次版本更新
        RequestHelper.checkAppVersion(this);

        // 初始化设备信息
        updateDeviceInfo();
        // 初始化灵敏度
        updateSensitivityText();
    }

    @Override
    public void onMessage(TaskMessage task, Object... params) {
        // The superclass handles the message first; the version handling below runs after it.
        super.onMessage(task, params);
        // The first branch runs on result code 1000, and also on any result when the check was not
        // started by the user. So a failed automatic check never reaches the error toasts.
        if( task.resultCode ==1000  || !isCheckVersion){
            if (task.taskId == 60) { // 获取版本信息
                VersionEntity entity = (VersionEntity) task.result;
                if (entity != null) {
                    MainApplication.getInstance();
                    // Versions are compared by versionCode, not by name. For example, a server
                    // code of 12 against an installed code of 10 counts as a newer version.
                    int version = MainApplication.versionCode;
                    if (entity.getVersionCode() > version) {
                        if (isCheckVersion) {
                            isCheckVersion = false;
                            showVersionDialog(entity);
                        }
                        // The version text is marked as new on both silent and user-started
                        // checks.
                        setVersionText(entity.getVersionName(), true);
                    } else {
                        if (isCheckVersion) {
                            isCheckVersion = false;
                            ToastUtils.show(this, R.string.version_check_not);
                        }
                    }
                } else { // 获取版本信息失败
                    if (isCheckVersion) {
                        isCheckVersion = false;
                        ToastUtils.show(this, R.string.version_check_fail);
                    }
                }
            }
        }else{
            // Only the version task clears the flag, but the network or error toast below is shown
            // for every task that reaches this branch.
            if (task.taskId == 60) {
                isCheckVersion = false;
            }
            if (!NetStateUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, R.string.net_error);
            } else {
                // The server's error message is used when present; otherwise the generic
                // version-check failure text is shown.
                if (StringUtils.isEmpty(task.errorMsg)) {
                    ToastUtils.show(this, R.string.version_check_fail);
                } else {
                    ToastUtils.show(this, task.errorMsg);
                }
            }
        }
    }

    @Override
    public void initListeners() {
        // A long press on the battery text shows the stored algorithm and hardware versions, each
        // defaulting to 0, as a toast and in the debug log. It returns true, so the event is
        // consumed.
        mTvElec.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int algVersion = PrefsUtils.getInt(getApplicationContext(), "diapers_version", 0);
                int hwVersion = PrefsUtils.getInt(getApplicationContext(), "version", 0);
                String hint = "Algorithm version:" + String.valueOf(algVersion) + ", hardware version:" + String.valueOf(hwVersion);
                LogUtils.debug(TAG, hint);
                ToastUtils.show(SettingActivity.this, hint);
                return true;
            }
        });


    }

    @Override
    public void initContentView() {
        // Inflated without a parent and kept in rootView, because the share popup needs a view to
        // be shown against.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.setting_check_auto:  // 开机自启设置
                AutoStartHelper.openAutoStartSetting(this);
                break;
            case R.id.setting_using_help: // 使用帮助
                // Both help and about pages open in BrowserActivity with URLs taken from
                // RequestService and a localized title.
                BrowserActivity.launch(this, RequestService.useHelpUrl, getString(R.string.setting_use_info), true);
                break;
            case R.id.setting_about: // 关于
                BrowserActivity.launch(this, RequestService.aboutUrl, getString(R.string.about_company), true);
                break;
            case R.id.setting_update: // 检查版本更新
                RequestHelper.checkAppVersion(this);
                // The flag is read by onMessage, so it must be true when the version result is
                // handled for the dialog or toasts to appear.
                isCheckVersion = true;
                break;
            case R.id.setting_modify_pwd: // 修改密码
                openActivity(PwdModifyActivity.class);
                break;
            case R.id.setting_contact: // 联系我们
                openActivity(FeedbackActivity.class);
                break;
            case R.id.setting_exit: // 退出登录
                // Logout needs network. It removes third-party authorization, clears "mid", calls
                // the server logout, marks the app inactive, tells the Bluetooth service to
                // disconnect, opens the login screen and finishes this one.
                if (NetStateUtils.isNetworkAvailable(this)) {
                    removeThirdPartyAccount();
                    PrefsUtils.putString(SettingActivity.this, "mid", "");
                    RequestHelper.logout(SettingActivity.this);
                    MainApplication.setActive(false);
                    BlueToothService.startService(this, "com.calbenex.blutooth.le.ACTION_BLE_DISCONNECT");
                    // Domestic builds go to the domestic LoginActivity and all other builds go to
                    // the overseas one.
                    openActivity(AppConfig.isDomestic()?LoginActivity.class : com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class);
                    finish();
                } else {
                    ToastUtils.show(this, R.string.net_error); // 退出登录失败，请检查您的网络连接是否正常
                }
                break;
            case R.id.setting_temperature_type:
                showTemperatureTypeDialog();
                break;
            case R.id.setting_notice_time: // 静音时间段设置
                openActivity(MuteTimeActivity.class);
                break;
            case R.id.setting_sound_setting: // 铃声设置
                openActivity(RingtoneSetActivity.class);
                break;
            case R.id.setting_sensitivity: // 灵敏度设置
                showSensitivityDialog();
                break;
            case R.id.setting_sensitivity_shit: // 大便灵敏度设置
                showSensitivityShitDialog();
                break;
            case R.id.setting_capacity_notice: // 容量提醒设置
                showCapacityDialog(PrefsUtils.getInt(this, "progress", AppConfig.defaultAlarmThreshold));
                break;
            case R.id.setting_share: //弹出分享sharePopwin
                // Shown at the bottom of rootView with no offset.
                sharePopwin.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.setting_language:
                // LanguageActivity receives flag 2 in its intent.
                Intent intent = new Intent(SettingActivity.this, LanguageActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙连接和断开
     * @param event
     */
    public void onEventMainThread(BleEvent event){
        // Called for each BleEvent on the main thread; it re-reads the connection state so the
        // battery, version and type rows follow connects and disconnects.
        updateDeviceInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reopens MainActivity when it is no longer running, so leaving settings never ends
        // the app's screens, and then finishes this screen. Other keys return false without going
        // through the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //直接跳转到Main界面
            if(TaskUtils.isMainActivityClosed(this)){
                openActivity(MainActivity.class);
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up button follows the same path as the back key: reopen MainActivity if
        // it is closed, then finish.
        if (id == android.R.id.home) {
            //ActionBar返回按钮点击事件，退出当前Activity
            //直接跳转到Main界面
            if(TaskUtils.isMainActivityClosed(this)){
                openActivity(MainActivity.class);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page and session timing started in onResume, so that each resume is
        // matched by a pause.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        // 初始化静音时段的状态
        if (PrefsUtils.getBoolean(this, "mute", false)) {
            mTvSlient.setText(Html.fromHtml(getString(R.string.setting_slient_open)));
        } else {
            mTvSlient.setText(Html.fromHtml(getString(R.string.setting_slient_close)));
        }
        // 初始化铃声状态
        if (!NoticeHelper.isNoticeEnabled(this)) {
            // The ringtone row reuses the mute row's open and close strings, based on whether
            // notices are enabled.
            mTvRingtone.setText(Html.fromHtml(getString(R.string.setting_slient_close)));
        } else {
            mTvRingtone.setText(Html.fromHtml(getString(R.string.setting_slient_open)));
        }
        // The popup is created in initData; its loading dialog is closed on each resume.
        if(sharePopwin!=null){
            sharePopwin.dismissLoading();
        }
    }
}
