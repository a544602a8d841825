/*
 * Startup splash that writes preference defaults, checks runtime permissions and GPS, then routes
 * the user. A first launch opens WelcomeActivity after 2 s. A saved third-party binding or
 * phone/email credential starts an automatic login, and otherwise the login screen opens after 2
 * s. Login results come back in onMessage: a returned user is saved and the main screen opens.
 * Other failures go to login, except that with no network the app goes to main anyway. Denied
 * permissions are collected in forbidPermissions and walked one at a time through settings
 * dialogs, and onResume continues the walk when the user comes back from system settings.
 */
package com.calbenex.diapersapp.activity.start;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.AmapLocationHelper;
import com.calbenex.diapersapp.util.FileUtils;
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.diapersapp.view.AlertDialogs;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class TransitionActivity extends BaseActivity {
	private Handler mHandler;
	/**
	 * Delay in milliseconds used for every delayed navigation from this screen.
	 */
	private static final int sleepTime = 2000; // 启动时的过渡画面持续时长

	private String email, telnum, password;
	private boolean isFirstLogin = false;
	private boolean isThirdLogin = false; // 是否第三方登录
	
	/**
	 * Passed on to MainActivity unchanged, defaulting to the home flag.
	 */
	private int flag = AppConfig.launchFlagHome;

	/**
	 * Set once the user taps through to location settings. onResume then carries on even if GPS is
	 * still off.
	 */
	private boolean isClickLocDialog = false;
	private Dialog mPermissionSettingDialog;
	private Dialog mOpenLocationDialog;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_loading);
	}

	@Override
	public void initView() {

		mHandler = new Handler();
		loadPreferences(); // 加载设置
		// Read after loadPreferences. It only affects the extra handed to MainActivity.
		flag = getIntent().getIntExtra("flag", AppConfig.launchFlagHome);
		if (!FileUtils.isExternalStorageMounted())
			ToastUtils.show(this, R.string.sdcard_not_avail);
		// When permissions are missing, navigation waits for the permission result callbacks
		// instead of happening here.
		if (checkPermissions()) {
			goToNextScreen();
		}
	}

	/**
	 * 加载本地保存的设置
	 */
	private void loadPreferences() {
		// These writes run on every launch and overwrite any earlier values.
		PrefsUtils.put(this, "is_back", false); // 重置登录页面的“返回”标识位
		PrefsUtils.put(this, "switch_notice_urine", true);

		isThirdLogin = PrefsUtils.get(this, "login_third", false); // 是否第三方登录
		isFirstLogin = PrefsUtils.get(this, "first", true);
		PrefsUtils.put(this, "gor_key", "65ykNbZJYuRYnlpjpOoACZRebxZUgD5iWPk0X8g");

		// "first" defaults to true, so a fresh install takes the first-launch defaults below.
		if (isFirstLogin) {
			PrefsUtils.put(this, "gor_key2", "K3zN36pwhPO8dpwjurfkIccKV");
			PrefsUtils.put(this, "progress", AppConfig.defaultAlarmThreshold);
			
			// 定制声音与震动周期相关
			PrefsUtils.put(this, "sound", true);
			PrefsUtils.put(this, "vibration", true);
			PrefsUtils.put(this, "newMsgRmd", true);
			PrefsUtils.put(this, "sound_uri", AppConfig.getPoopResourceUri(this));

			PrefsUtils.put(this, "notice_screen", false);
			PrefsUtils.put(this, "mute", false);
			// 获取本地语言
			LanguageUtils.getSavedLocale(this);
			
		}

		// Restores the alert sound URI on any launch where it was saved empty, not only the first
		// one.
		if (StringUtils.isEmpty(PrefsUtils.get(this, "sound_uri", ""))) {// 如果都出现保存的uri为空的情况
			PrefsUtils.put(this, "sound_uri", AppConfig.getPoopResourceUri(this));
		}

		// 保存上次登录的设置,账号密码
		email = PrefsUtils.get(this, "email", "");
		telnum = PrefsUtils.get(this, "phone", "");
		// The password saved under "mid" by the login and registration screens.
		password = PrefsUtils.get(this, "mid", "");

	}

	// 自动登录流程
	private void goToNextScreen() {

		// Order of routing: first launch, third-party login, domestic phone login, overseas phone
		// or email by login_type 0 or 1, else the login screen.
		if (isFirstLogin) {// 第一次打开引导页
			// 延迟打开引导页
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
					startActivity(intent);
					finish();
				}
			}, sleepTime);
		} else { // 多次打开
			if (isThirdLogin) { // 第三方登录流程
				String headUrl = PrefsUtils.get(this, "third_icon", "");
				String userName = PrefsUtils.get(this, "third_name", "");
				String userId = PrefsUtils.get(this, "third_userid", "");
				String plat = PrefsUtils.get(this, "plat", "");
				RequestHelper.bindThirdPlatform(this, userId, userName, headUrl, plat);
			} else if (AppConfig.isDomestic() && !StringUtils.isEmpty(telnum) && !StringUtils.isEmpty(password)) { // 中国版自动登录流程
				RequestHelper.loginByChinaPhone(this, telnum, password);
			} else if (!AppConfig.isDomestic()) { // 海外版自动登录流程
				int loginType = PrefsUtils.get(this, "login_type", 0);

				if (loginType == 0 && !StringUtils.isEmpty(telnum)
						&& !StringUtils.isEmpty(password)) { // 以手机号登录
					// The country code defaults to "86" when none was saved.
					String countryCode = PrefsUtils.get(this, "country_code", "86");
					RequestHelper.loginByPhone(this, countryCode, telnum, password);
				} else if (loginType == 1 && !StringUtils.isEmpty(email)
						&& !StringUtils.isEmpty(password)) { // 以邮箱号登录
					RequestHelper.loginByEmail(this, email, password);
				} else { // 没有找到密码则跳转登录页面
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							goToLogin();
						}
					}, sleepTime);
				}

			} else { // 以上条件都不满足则跳转登录页面
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goToLogin();
					}
				}, sleepTime);
			}
		}
	}

	@Override
	public void onMessage(TaskMessage msg, Object... objs) {
		// With no network the user goes to main without a fresh session. Any other failure goes to
		// login.
		if (msg.resultCode != 1000) {
			if (!NetStateUtils.isNetworkAvailable(getApplicationContext())) {
				ToastUtils.show(this, R.string.net_error);
				goToMain();
				return;
			}
			if (StringUtils.isEmpty(msg.errorMsg)) {
				ToastUtils.show(this, R.string.login_fail);
			} else {
				ToastUtils.show(getApplicationContext(), msg.errorMsg);
			}

			goToLogin();
			return;
		}
		// Only task 1 is handled. Any other task id leaves this screen open.
		switch (msg.taskId) {
		case 1: // 请求后处理登录的结果
			LoginEntity loginEntity = (LoginEntity) msg.result;
			// A null entity shows the server message and then falls through to goToLogin. An
			// entity without a user also ends at login.
			if (loginEntity == null) {
				ToastUtils.show(getApplicationContext(), msg.errorMsg);
			} else {
				// 保存用户信息至内存、数据库
				MainApplication.getInstance().setSessionId(loginEntity.getSessionId());
				if (loginEntity.getUser() != null) {
					saveUserInfo(loginEntity.getUser());
					goToMain();
					return;
				}
			}
			goToLogin();
			break;
		}
	}

	/**
	 * 保存登录用户信息
	 * 
	 * @param user
	 */
	private void saveUserInfo(UserInfoEntity user) {
		// 保存用户信息至内存、数据库
		MainApplication.getInstance().saveUserInfo(user);
		MainApplication.getInstance().setActive(true);
		PrefsUtils.put(this, "baby_id", user.getBabyId());
		PrefsUtils.put(getApplicationContext(), "id", user.getId());
		PrefsUtils.put(getApplicationContext(), "nickname", user.getName());
		PrefsUtils.put(getApplicationContext(), "head", user.getHeadPic());
		PrefsUtils.put(getApplicationContext(), "is_outline_login", true);

		// 保存用户个人防护设置
		if (!MainApplication.getInstance().getPersonConfigDao().exists(user.getId())) {
			PersonConfigEntity personConfig = new PersonConfigEntity();
			personConfig.setBabyId(user.getBabyId());
			personConfig.setUserId(user.getId());
			MainApplication.getInstance().getPersonConfigDao().insert(personConfig);
		}

		// 取消之前任务
		MainApplication.getInstance().cancelTasks();
	}

	private void goToLogin() {
		// Opens the domestic or the overseas login screen depending on the build region.
		openActivity(AppConfig.isDomestic() ? LoginActivity.class : com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class);
		finish();
	}

	// 跳转至包含主页面的 Activity
	private void goToMain() {

		MainApplication.setActive(true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
		finish();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {
	}

	@StringRes
	private int permissionMessageRes(String permission) {
		// Any permission other than phone state and storage, including both location permissions,
		// gets the location message.
		if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			return R.string.permission_call;
		} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
			return R.string.permission_storage;
		}
		return R.string.permission_location;
	}

	/**
	 * 权限
	 */
	private String permissionList[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
																			Manifest.permission.ACCESS_FINE_LOCATION };

	// 运行时权限申请处理
	void showPermissionRationale(PermissionRequest request) {
		AlertDialogs.showPermissionRequestDialog(this, R.string.permission_rationale, request);
	}

	// 申请权限
	boolean checkPermissions() {
		// Below API 23, permissions are granted at install, so the caller proceeds at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		boolean permission = PermissionUtils.hasSelfPermissions(this, permissionList);
		if (!permission) {
			// Returns false, so initView does not navigate and the permission callbacks decide
			// what happens next.
			StartPermissions.requestPermissions(this);
		}

		return permission;
	}

	// 默认逻辑，开启定位
	public void showLocationDialog() {
		mOpenLocationDialog = AlertDialogs.createOneButtonDialog(this, R.string.ble_location_notice, R.string.ble_location_open, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {// 点击后直接跳转到系统设置界面，选择开启定位
				Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 11 is not handled here. onResume picks up the return from settings
				// instead.
				startActivityForResult(mIntent, 11);
				dialog.dismiss();
				isClickLocDialog = true;
			}
		}, false);

		mOpenLocationDialog.show();
	}
	
	void checkLocationThenProceed() {
		// GPS is only required on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AmapLocationHelper.isGpsEnabled(this)) {
			showLocationDialog();
			return;
		}
		goToNextScreen();
	}

	void onPermissionsDenied() {
		Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
		// A plain denial runs the check again, which asks for any permission still missing.
		checkPermissions();
	}

	void onPermissionDeniedRetry() {
		Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
		// The retry path walks the recorded denied list through settings dialogs instead of asking
		// again.
		requestNextForbiddenPermission();
	}

	// 初始未授予权限集合
	private List<String> forbidPermissions = new ArrayList<>();

	private void recordForbiddenPermissions(@NonNull String[] permissions, @NonNull int[] grantResults) {
		// 记录未授权的权限
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				String permission = permissions[i];

				// 如果是地理位置那边有两个权限，防止在夹在一起重复添加
				if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
						|| Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {

					if (forbidPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
							|| forbidPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
						continue;
					}
				}

				forbidPermissions.add(permissions[i]);
			}
		}
	}

	// 权限询问流程
	private void requestNextForbiddenPermission() {
		// An empty list ends the walk with normal navigation.
		if (forbidPermissions.size() == 0) {
			goToNextScreen();
		} else {
			// 如果有了权限就不用再询问授权，直接移除数据就行
			if (PermissionUtils.hasSelfPermissions(this, new String[] { forbidPermissions.get(0) })) {
				forbidPermissions.remove(0);
				requestNextForbiddenPermission();// 递归执行，直到forbidPermissions被移除完
				return;
			}
			// Shows a settings dialog for the head entry. The entry stays in the list until
			// onResume sees it granted.
			mPermissionSettingDialog = AlertDialogs.showPermissionSettingDialog(this, permissionMessageRes(forbidPermissions.get(0)), false, forbidPermissions.get(0));
		}

	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK) {
			finish();

			// Back on the splash exits the whole app rather than only this screen.
			MainApplication.exit(this);
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The denied list is recorded before delegating, so it is filled in when the denial
		// callbacks run.
		recordForbiddenPermissions(permissions, grantResults);
		StartPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from settings: if the head permission is now granted, its dialog is closed and the
		// walk moves on. That walk may set a new dialog, which the next check then shows.
		if (mPermissionSettingDialog != null && PermissionUtils.hasSelfPermissions(this, new String[] { forbidPermissions.get(0) })) {
			mPermissionSettingDialog.dismiss();
			mPermissionSettingDialog = null;
			forbidPermissions.remove(0);
			requestNextForbiddenPermission();// 递归执行，直到forbidPermissions被移除完
		}
		if (mPermissionSettingDialog != null) {
			mPermissionSettingDialog.show();
		}

		// If GPS is still off and the user has not tapped the dialog, the method waits. Otherwise
		// the dialog is cleared and navigation continues once.
		if (mOpenLocationDialog != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AmapLocationHelper.isGpsEnabled(this)) {
				if (!isClickLocDialog)
					return;
			} else {
				mOpenLocationDialog.dismiss();
			}
			mOpenLocationDialog = null;
			goToNextScreen();
		}

	}
}
