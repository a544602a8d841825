/*
 * Runs the login screen for two paths, phone-and-password login and third-party login through
 * ShareSDK, and both end in a server request whose reply arrives in onMessage. Phone login copies
 * the fields into phone and pwd through validateInput, then calls RequestHelper.loginByChinaPhone.
 * Third-party login authorizes the platform, routes the SDK callbacks through UIHandler into
 * handleMessage, and from there calls RequestHelper.bindThirdPlatform. On a successful task 1
 * reply the user is saved to preferences and MainApplication, refresh events go out on EventBus,
 * and MainActivity replaces this screen.
 */
package com.calbenex.diapersapp.activity.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.setting.LanguageActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.PhoneValidator;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;
import com.calbenex.lib.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	/**
	 * Message codes posted through UIHandler and dispatched in handleMessage; MSG_LOGIN carries
	 * the Platform in obj and MSG_AUTH_ERROR carries the Throwable.
	 */
	private final static int MSG_USERID_FOUND = 1;
	private final static int MSG_LOGIN = 2;
	private final static int MSG_AUTH_CANCEL = 3;
	private final static int MSG_AUTH_ERROR = 4;
	private final static int MSG_AUTH_COMPLETE = 5;
	/**
	 * Value of the "login" intent extra that makes initData open the relogin dialog.
	 */
	private static final int LOGIN_OTHER = 1;
	/**
	 * Filled by validateInput, or in onResume from the "phone" and "mid" preferences; these are
	 * the values sent by loginByChinaPhone, and saveLoginInfo writes pwd back under "mid".
	 */
	private String phone;
	private String pwd;
	private String head;
	/**
	 * Set when third-party authorization starts; the LOGIN_THIRD event uses it once to swap the
	 * loading text, and MSG_AUTH_CANCEL clears it.
	 */
	private boolean isShowLoading = false;
	/**
	 * Previous user and baby ids, read by saveLoginInfo before they are overwritten, so that
	 * refreshBabyInfo can tell whether the account or the baby changed.
	 */
	private int lastUserId;
	private int lastBabyId;

	/**
	 * click = true routes this view's clicks to onClick.
	 */
	@ViewInject(id = R.id.share_invite_iv_wechat, click = true)
	private ImageView mIvWeChat;
	@ViewInject(id = R.id.share_invite_iv_qq, click = true)
	private ImageView mIvQQ;
	@ViewInject(id = R.id.share_invite_iv_weibo, click = true)
	private ImageView mIvWeiBo;
	@ViewInject(id = R.id.login_iv_head_view)
	private CircleImageView mIvHead;
	@ViewInject(id = R.id.login_et_phone)
	private EditText mEtPhone;
	@ViewInject(id = R.id.login_et_pwd)
	private EditText mEtPwd;
	@ViewInject(id = R.id.login_bt_login, click = true)
	private Button mBtLogin;
	@ViewInject(id = R.id.login_tv_forgot_pwd, click = true)
	private TextView mTvForgotPwd;
	@ViewInject(id = R.id.login_tv_register, click = true)
	private TextView mTvRegister;
	@ViewInject(id = R.id.login_other_platform, click = true)
	private TextView mBtLoginOther;

	@Override
	public void initData() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setTitle(getString(R.string.login));

		ShareSDK.initSDK(getApplicationContext());
		// Only an extra equal to LOGIN_OTHER (1) opens the dialog; a missing extra defaults to 0
		// and skips it.
		if (getIntent().getIntExtra("login", 0) == LOGIN_OTHER) {
			showReloginDialog();
		}

	}

	/**
	 * Example: with no earlier login the stored id is -1, so a new user 42 takes the first branch:
	 * the diaper values are reset, USER_SWITCH is posted with the old baby id, then the new baby
	 * is posted. Same user 42 moving from baby 7 to baby 9 posts only UPDATE_BABY_INFO, and the
	 * same user and baby post nothing.
	 */
	private void refreshBabyInfo(UserInfoEntity info) {
		if (lastUserId != info.getId()) {
			resetDiaperStatus();
			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.USER_SWITCH, lastBabyId));
			BabyEntity baby = MainApplication.getInstance().getBaby(info.getBabyId());
			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
		} else if (lastBabyId != info.getBabyId()) {
			BabyEntity baby = MainApplication.getInstance().getBaby(info.getBabyId());
			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
		}
	}

	private void authorizeThirdParty(String name) {
		isShowLoading = true;
		DialogHelper.showLoadingDialog(this, getString(R.string.authorize_request));
		Platform platform = ShareSDK.getPlatform(this, name);
		// A cached authorization that has a user id skips the SDK round trip and posts the same
		// MSG_LOGIN that onComplete would post.
		if (platform.isValid() && !StringUtils.isEmpty(platform.getDb().getUserId())) {
			UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);

			PlatformDb db = platform.getDb();
			System.out.println("==" + db.getUserGender() + " " + db.getUserIcon() + " " + db.getUserId() + " " + db.getUserName());
		} else {
			// Otherwise the SDK fetches the user profile and answers through onComplete, onError
			// or onCancel on this listener.
			platform.setPlatformActionListener(this);
			platform.SSOSetting(false);
			platform.showUser(null);
		}
	}

	private void saveLoginInfo(UserInfoEntity info) {
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.LOGIN_NOTICE));
		// These reads must come before the two puts below; otherwise lastUserId and lastBabyId
		// would already hold the new ids and refreshBabyInfo would never see a switch.
		lastUserId = PrefsUtils.getInt(getApplicationContext(), "id", -1);
		lastBabyId = PrefsUtils.getInt(getApplicationContext(), "baby_id", 0);
		PrefsUtils.putInt(getApplicationContext(), "baby_id", info.getBabyId());
		PrefsUtils.putInt(getApplicationContext(), "id", info.getId());
		MainApplication.getInstance().saveUserInfo(info);
		MainApplication.getInstance().setActive(true);
		MainApplication.getInstance().cancelTasks();

		// Records the pairing of this user and the current baby in the person-config table.
		PersonConfigEntity p = new PersonConfigEntity();
		p.setBabyId(info.getBabyId());
		p.setUserId(info.getId());
		MainApplication.getInstance().getPersonConfigDao().insert(p);

		// Only a phone that passes validation is stored, so an account without a valid phone
		// leaves the previously stored phone in place.
		if (PhoneValidator.isValid(info.getPhone())) {
			PrefsUtils.putString(getApplicationContext(), "phone", info.getPhone());
		}
		PrefsUtils.putString(getApplicationContext(), "nickname", info.getName());
		// pwd holds whatever validateInput or onResume last loaded; onResume later reads it back
		// into the password field.
		PrefsUtils.putString(getApplicationContext(), "mid", pwd);
		PrefsUtils.putString(getApplicationContext(), "head", info.getHeadPic());
		PrefsUtils.putBoolean(getApplicationContext(), "is_outline_login", true);
	}

	/**
	 * Cancel only closes the dialog; confirm finishes this screen and then calls
	 * MainApplication.exit.
	 */
	private void showExitDialog() {
		ConfirmDialog exitDialog = ConfirmDialog.create(this, getResources().getString(R.string.app_name), getResources()
				.getString(R.string.login_exit_app), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, getResources().getString(R.string.ble_exit_app), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				MainApplication.exit(getApplicationContext());
			}
		});
		exitDialog.setThemeColor(R.color.common_color);
		exitDialog.show();
	}

	/**
	 * Relogin retries with the current field contents through the same validate-and-request steps
	 * as the login button, but without its network check.
	 */
	private void showReloginDialog() {
		ConfirmDialog exitDialog = ConfirmDialog.create(this, getResources().getString(R.string.baby_notice), getResources().getString(R.string.login_other_phone),
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getResources().getString(R.string.login_relogin), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (validateInput()) {
							RequestHelper.loginByChinaPhone(LoginActivity.this, phone, pwd);
							DialogHelper.showLoadingDialog(LoginActivity.this, getString(R.string.login_loading));
						}
					}
				});
		exitDialog.setThemeColor(R.color.common_color);
		exitDialog.show();
	}

	/**
	 * Puts the "--" placeholder into the three diaper readings; called only when a different user
	 * logs in.
	 */
	private void resetDiaperStatus() {
		PrefsUtils.putString(this, "waterAbsorption", "--");
		PrefsUtils.putString(this, "airPermeability", "--");
		PrefsUtils.putString(this, "comfortable", "--");
	}

	@Override
	public void initListeners() {
		mEtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter counts only on key-down, so one press doesn't send twice; returning true
				// consumes the action even when validation fails.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
					if (validateInput()) {
						RequestHelper.loginByChinaPhone(LoginActivity.this, phone, pwd);
						DialogHelper.showLoadingDialog(LoginActivity.this, getString(R.string.login_loading));
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showExitDialog();
			break;
		case R.id.menu_register:
			openActivity(RegisterActivity.class);
			break;
		case R.id.menu_language:
			// Flag 1 is passed so LanguageActivity is opened from the login screen.
			Intent i = new Intent(this, LanguageActivity.class);
			i.putExtra("flag", 1);
			startActivity(i);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMessage(TaskMessage message, Object... obj) {
		super.onMessage(message, obj);
		// The loading dialog is dismissed for every result, success or failure.
		DialogHelper.dismissLoadingDialog();
		// 1000 is the success code; any other code is treated as an error.
		if (message.resultCode != 1000) {
			if (NetStateUtils.isNetworkAvailable(LoginActivity.this)) {
				if (StringUtils.isEmpty(message.errorMsg)) {
					DialogHelper.showToast(LoginActivity.this, R.string.unknow_exception);
				} else {
					DialogHelper.showToast(LoginActivity.this, message.errorMsg);
				}

			} else {
				DialogHelper.showToast(LoginActivity.this, R.string.net_error);
				// When offline and a user id is stored (not -1), the cached account goes straight
				// to MainActivity instead of staying here.
				int myid = PrefsUtils.getInt(getApplicationContext(), "id", -1);
				if (myid != -1) {
					MainApplication.setActive(true);
					openActivity(MainActivity.class);
					finish();
				}
			}
		} else if (message.resultCode == 1000) {
			// Task 1 carries a LoginEntity; a "third" param of "1" marks the third-party path,
			// whose profile values and platform are stored in preferences.
			if (message.taskId == 1) {
				LoginEntity entity = (LoginEntity) message.result;
				if (entity != null && entity.getUser() != null) {
					if (message.params.getString("third").equals("1")) {
						PrefsUtils.putBoolean(LoginActivity.this, "login_third", true);
						PrefsUtils.putString(LoginActivity.this, "third_icon", message.params.getString("headPic"));
						PrefsUtils.putString(LoginActivity.this, "third_name", message.params.getString("userName"));
						PrefsUtils.putString(LoginActivity.this, "third_userid", message.params.getString("userId"));
						PrefsUtils.putString(LoginActivity.this, "plat", message.params.getString("plat"));
					} else {
						PrefsUtils.putBoolean(LoginActivity.this, "login_third", false);
					}
					MainApplication.getInstance().setSessionId(entity.getSessionId());
					// saveLoginInfo must run before refreshBabyInfo, because it fills lastUserId
					// and lastBabyId.
					saveLoginInfo(entity.getUser());
					refreshBabyInfo(entity.getUser());
					MainApplication.setActive(true);
					openActivity(MainActivity.class);
					finish();
				} else {
					if (StringUtils.isEmpty(message.errorMsg)) {
						DialogHelper.showToast(LoginActivity.this, R.string.login_fail);
					} else {
						DialogHelper.showToast(LoginActivity.this, message.errorMsg);
					}
				}

			}

		}
	}

	/**
	 * Copies the trimmed fields into phone and pwd, then checks in order: both non-empty, phone
	 * format, password of at least 6 chars. The first failure shows a toast or focuses the field
	 * with an error, so "abc12" (5 chars) fails on the last check.
	 */
	public boolean validateInput() {
		phone = mEtPhone.getText().toString().trim();
		pwd = mEtPwd.getText().toString().trim();
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pwd)) {
			DialogHelper.showToast(LoginActivity.this, R.string.login_is_null);
			return false;
		} else if (!PhoneValidator.isValid(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.login_phone_error), errorIcon());
			return false;
		} else if (pwd.length() < 6) {
			mEtPwd.requestFocus();
			mEtPwd.setError(getString(R.string.login_pwd_error), errorIcon());
			return false;
		}

		return true;
	}

	/**
	 * Runs on the UI thread through UIHandler and always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			LogUtils.debug(TAG, "MSG_USERID_FOUND");
			break;
		case MSG_LOGIN:
			LogUtils.debug(TAG, "MSG_LOGIND_SUCCESS");
			Platform platform = (Platform) msg.obj;
			if (platform != null) {
				// Sends the platform's user id, name, icon and platform name to the server; the
				// reply is handled in onMessage.
				RequestHelper.bindThirdPlatform(LoginActivity.this, platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getUserIcon(),
						platform.getDb().getPlatformNname());
			}
			break;
		case MSG_AUTH_CANCEL:
			// Clearing the flag makes a later LOGIN_THIRD event skip the authorize-login dialog.
			isShowLoading = false;
			LogUtils.debug(TAG, "MSG_AUTH_CANCEL " + isShowLoading);
			break;
		case MSG_AUTH_ERROR:
			DialogHelper.dismissLoadingDialog();
			// The error message is chosen by the exception's simple class name: a missing WeChat
			// client or unsupported timeline gives the WeChat message, and anything else gives the
			// generic failure.
			String simpleName = msg.obj.getClass().getSimpleName();
			LogUtils.debug(TAG, "MSG_AUTH_ERROR " + simpleName);
			DialogHelper.showToast(this, getString( "WechatClientNotExistException".equals(simpleName) ||
					"WechatTimelineNotSupportedException".equals(simpleName) ? R.string.name_sharesdk_wechat :R.string.name_sharesdk_fail));
			break;
		case MSG_AUTH_COMPLETE:
			LogUtils.debug(TAG, "MSG_AUTH_COMPLETE");
			break;
		}
		return false;
	}

	/** 请求用户资料取消回调 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Only a cancelled user-info request is forwarded to the UI thread.
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/** 请求用户资料完成回调 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Posts the same MSG_LOGIN as the cached path in authorizeThirdParty, so both paths end in
		// bindThirdPlatform.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);

			PlatformDb db = platform.getDb();
			System.out.println("==" + db.getUserGender() + " " + db.getUserIcon() + " " + db.getUserId() + " " + db.getUserName());

		} 
	}

	/** 请求用户资料发生错误回调 */
	@Override
	public void onError(Platform arg0, int action, Throwable arg2) {
		// Only user-info errors reach the UI; the stack trace is printed for any action.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.arg1 = action;
			msg.obj = arg2;
			UIHandler.sendMessage(msg, this);
		}
		arg2.printStackTrace();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initSDK call in initData.
		ShareSDK.stopSDK(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		// Refills the fields from the last saved login; when no baby is found for the stored id,
		// the head image is left as it was.
		phone = PrefsUtils.getString(this, "phone", "");
		pwd = PrefsUtils.getString(this, "mid", "");
		int id = PrefsUtils.getInt(this, "baby_id", 0);
		BabyEntity b = MainApplication.getInstance().getBaby(id);
		mEtPhone.setText(phone);
		mEtPwd.setText(pwd);
		if (b != null) {
			MainApplication.getInstance().getImageLoader().displayImage(b.getHeadPic(), mIvHead, AppConfig.buildBabyOptions());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		// Closes any loading dialog left open when the screen goes to the background.
		DialogHelper.dismissLoadingDialog();
	}

	/**
	 * Receives RefreshEvent on the main thread; only LOGIN_THIRD is handled, and it shows the
	 * authorize-login text only while a third-party authorization is pending.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event == null) {
			return;
		}
		switch (event.type) {
		case LOGIN_THIRD:
			if (isShowLoading) {
				isShowLoading = false;
				DialogHelper.showLoadingDialog(this, getString(R.string.authorize_login));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> cls = null;
		String name = null;
		// Login and platform buttons return directly; only forgot-password and register break out
		// to openActivity, and default returns, so cls is never null there.
		switch (v.getId()) {
		case R.id.login_bt_login:
			if (NetStateUtils.isNetworkAvailable(this)) {
				if (validateInput()) {
					RequestHelper.loginByChinaPhone(LoginActivity.this, phone, pwd);
					DialogHelper.showLoadingDialog(this, getString(R.string.login_loading));
				}
			} else {
				DialogHelper.showToast(LoginActivity.this, R.string.net_error);
			}
			return;
		case R.id.share_invite_iv_wechat:
			name = Wechat.NAME;
			authorizeThirdParty(name);
			return;
		case R.id.share_invite_iv_qq:
			name = QQ.NAME;
			authorizeThirdParty(name);
			return;
		case R.id.share_invite_iv_weibo:
			name = SinaWeibo.NAME;
			authorizeThirdParty(name);
			return;
		case R.id.login_tv_forgot_pwd:
			cls = ForgotPwdActivity.class;
			break;
		case R.id.login_tv_register:
			cls = RegisterActivity.class;
			break;
		default:
			return;
		}
		openActivity(cls);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation instead of closing the screen; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		// The register item is always hidden, and the language item is hidden for the NIAOLEME and
		// HENGAN app types.
		MenuItem register = menu.findItem(R.id.menu_register);
		register.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		register.setVisible(false);
		if (AppConfig.getCurrentType() == AppType.NIAOLEME
				|| AppConfig.getCurrentType() == AppType.HENGAN) {
			MenuItem item = menu.findItem(R.id.menu_language);
			item.setVisible(false);
		}

		// The show-as-action flag is set whether or not the language item is visible.
		menu.findItem(R.id.menu_language).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

}
