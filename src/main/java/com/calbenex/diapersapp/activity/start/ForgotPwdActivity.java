/*
 * Lets a user reset a forgotten password by phone. Requesting a code starts a countdown that locks
 * the code button, and a reset request is sent only after validateModifyForm passes. Both requests
 * report back through onMessage. It dismisses the loading dialog, frees the code button if the
 * code request fails, and after a successful reset saves the phone and new password and closes the
 * screen. originalPhone links the two steps: it records the number the code went to, and the reset
 * is refused while the phone field differs from it.
 */
package com.calbenex.diapersapp.activity.start;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.RegisteCodeEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.MessageBroadcast;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CountdownTimer;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PhoneValidator;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/** 忘记密码、重置密码界面 */
public class ForgotPwdActivity extends BaseActivity {

	/** 手机号 */
	@ViewInject(id = R.id.login_forgot_et_phone)
	private EditText mEtPhone;

	/** 验证码 */
	@ViewInject(id = R.id.login_forgot_et_code)
	private EditText mEtCode;

	/** 新密码 */
	@ViewInject(id = R.id.login_forgot_et_password)
	private EditText mEtPwd1;

	/** 重复新密码 */
	@ViewInject(id = R.id.login_forgot_et_password_repeat)
	private EditText mEtPwd2;

	/** 获取验证码 */
	@ViewInject(id = R.id.login_forgot_tv_code, click = true)
	private Button mBtGetCode;

	/** 立即修改 */
	@ViewInject(id = R.id.login_forgot_bt_modify, click = true)
	private Button mBtModify;

	/**
	 * Created in initData; its ticks relabel the code button, and it is cancelled in onDestroy.
	 */
	private CountdownTimer mCountTimer;

	/**
	 * False from the moment a code is requested until the countdown ends or the code request
	 * fails.
	 */
	private boolean isFinish = true;// 防重复点击验证码

	/**
	 * phone, code and pwd are reloaded from the fields by each validation call and then passed to
	 * the request; originalPhone is set only when a code is requested.
	 */
	private String phone, code, pwd, originalPhone;

	/**
	 * Last code response, null until one arrives; onEventMainThread reads the code from it.
	 */
	private RegisteCodeEntity codeEntity = null;

	private MessageBroadcast receiver;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_pwd_forgot);
	}

	@Override
	public void initData() {
		// The tick is 1000 ms, so onTick fires about once per second until
		// AppConfig.codeCountdownMs runs out.
		mCountTimer = new CountdownTimer(AppConfig.codeCountdownMs, 1000);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.login_forgot_pwd_title));
		// Empty when nothing is saved; the same key is written after a successful reset.
		phone = PrefsUtils.getString(this, "phone", "");
		mEtPhone.setText(phone);
	}

	@Override
	public void initListeners() {
		mCountTimer.setListener(new CountdownTimer.TickListener() {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, e.g. 59400 ms left shows 59.
				mBtGetCode.setText(getString(R.string.register_later,
						String.valueOf(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				resetCodeButton();
			}
		});
		// 监听重复密码输入键盘事件
		mEtPwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Send, Done, or a hardware Enter key-down all submit; event is null for plain IME
				// actions, so it is checked before its key code is read.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()
								&& KeyEvent.ACTION_DOWN == event.getAction())) {
					if (validateModifyForm()) {
						RequestHelper.resetPasswordByChina(ForgotPwdActivity.this, phone, code,
								pwd);
						DialogHelper.showLoadingDialog(
								ForgotPwdActivity.this,
								getString(R.string.setting_pwd_modify_loading));
					}
					// The action counts as handled even when validation fails.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_forgot_bt_modify:
				if (validateModifyForm()) {
					// Same submit path as the keyboard action and the menu item.
					RequestHelper.resetPasswordByChina(this, phone, code, pwd);
					DialogHelper.showLoadingDialog(
							ForgotPwdActivity.this,
							getString(R.string.setting_pwd_modify_loading));
				}
				break;
			case R.id.login_forgot_tv_code:
				// isFinish blocks a second request while one is pending, on top of disabling the
				// button.
				if (validatePhone() && isFinish) {
					isFinish = false;
					// Cancel before start so the countdown restarts from its full length.
					mCountTimer.cancel();
					mCountTimer.start();
					// validateModifyForm later compares the phone field against this number.
					originalPhone = phone;
					RequestHelper.requestChinaResetCode(this, originalPhone);
					mBtGetCode.setEnabled(false);
				}
				break;
			default:
				break;
		}
	}

	// 验证手机号码
	private boolean validatePhone() {
		// Trimmed, and stored in phone as a side effect.
		phone = mEtPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.register_phone_null),
					errorIcon());
			return false;
		} else if (!PhoneValidator.isValid(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.login_phone_error),
					errorIcon());
			return false;
		}
		return true;
	}

	/**
	 * 校验修改密码表单
	 */
	private boolean validateModifyForm() {
		// Rules run in order, and the first that fails shows its message and stops, e.g. code
		// "12345" fails the four-character check.
		phone = mEtPhone.getText().toString().trim();
		code = mEtCode.getText().toString().trim();
		pwd = mEtPwd1.getText().toString().trim();
		String pwd2 = mEtPwd2.getText().toString().trim();
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
			DialogHelper.showToast(this, R.string.register_code_null);
			return false;
		} else if (StringUtils.isEmpty(pwd2) || StringUtils.isEmpty(pwd)) {
			DialogHelper.showToast(this, R.string.setting_pwd_not_null);
			return false;
		} else if (!PhoneValidator.isValid(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.login_phone_error),
					errorIcon());
			return false;
		} else if (StringUtils.isEmpty(code) || code.length() != 4) {
			mEtCode.requestFocus();
			mEtCode.setError(getString(R.string.register_code_formate_error),
					errorIcon());
			return false;
		} else if (StringUtils.isEmpty(originalPhone)) {
			DialogHelper.showToast(this, R.string.register_code_first_get);
			return false;
		} else if (!originalPhone.equals(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.register_code_phone_change),
					errorIcon());
			return false;
		} else if (!pwd.equals(pwd2)) {
			mEtPwd2.requestFocus();
			mEtPwd2.setError(getString(R.string.setting_pwd_not_equal),
					errorIcon());
			return false;
		} else if (pwd.length() < 6) {
			mEtPwd1.requestFocus();
			mEtPwd1.setError(getString(R.string.setting_pwd_length_short),
					errorIcon());
			return false;
		}
		return true;
	}

	/**
	 *  重置重发验证码
	 */
	private void resetCodeButton() {
		// Set before the button is re-enabled so the next tap can request again.
		isFinish = true;
		mCountTimer.cancel();
		mBtGetCode.setEnabled(true);
		mBtGetCode.setText(getString(R.string.register_get_code));
	}

	@Override
	public void onMessage(TaskMessage paramTaskMessage, Object... params) {
		super.onMessage(paramTaskMessage, params);
		// Dismissed for every result, success or failure.
		DialogHelper.dismissLoadingDialog();

		// 1000 表示请求成功
		if (paramTaskMessage.resultCode != 1000) {
			// Message priority: no network, then the server's errorMsg, then a generic message.
			if (!NetStateUtils.isNetworkAvailable(this)) {
				DialogHelper.showToast(this, R.string.net_error);
			} else if (!StringUtils.isEmpty(paramTaskMessage.errorMsg)) {
				DialogHelper.showToast(this, paramTaskMessage.errorMsg);
			} else {
				DialogHelper.showToast(this, R.string.unknow_exception);
			}

			// 获取验证码失败
			if (paramTaskMessage.taskId == 6) {
				resetCodeButton();
			}

			return;
		}
		switch (paramTaskMessage.taskId) {
			case 5: // 重置密码
				SimpleResultEntity entity = (SimpleResultEntity) paramTaskMessage.result;

				// A success resultCode can still carry a failed or missing entity, which falls
				// through to the error toast.
				if (entity != null && entity.isResultOk()) {
					DialogHelper.showToast(this, R.string.setting_modify_success);
					// originalPhone equals the phone field here, since validation required it.
					PrefsUtils.putString(this, "phone", originalPhone);
					PrefsUtils.putString(this, "mid", pwd);
					this.finish();
					return;
				}
				if (!StringUtils.isEmpty(paramTaskMessage.errorMsg)) {
					DialogHelper.showToast(this, paramTaskMessage.errorMsg);
				} else {
					DialogHelper.showToast(this, R.string.login_forgot_modify_fail);
				}
				break;
			case 6: // 获取验证码
				// Overwritten even with null, so a later READ_SMS event then fills nothing.
				codeEntity = (RegisteCodeEntity) paramTaskMessage.result;
				if (codeEntity != null) {
					DialogHelper.showToast(this, R.string.register_code_send_success);
				} else {
					if (!StringUtils.isEmpty(paramTaskMessage.errorMsg)) {
						DialogHelper.showToast(this, paramTaskMessage.errorMsg);
					} else {
						DialogHelper.showToast(this, R.string.register_code_send_fail);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops ticks from updating views after the screen is gone.
		mCountTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.modify_pwd, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_modify_pwd);
		// Keeps the reset item on the action bar rather than in the overflow menu.
		menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button closes the screen; super is still called after the switch.
			case android.R.id.home:
				this.finish();
				break;
			case R.id.menu_modify_pwd:
				if (validateModifyForm()) {
					RequestHelper.resetPasswordByChina(ForgotPwdActivity.this, phone, code, pwd);
					DialogHelper.showLoadingDialog(ForgotPwdActivity.this,
							getString(R.string.setting_pwd_modify_loading));
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the page start in onResume, both under the class name.
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	/**
	 * On READ_SMS, fills the code field from the last code response rather than from the message
	 * itself; other types and a null event are ignored.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event == null) {
			return;
		}
		switch (event.type) {
			case READ_SMS:
				// Nothing is filled before a code response has been received.
				if (codeEntity != null)
					mEtCode.setText(codeEntity.getValidateCode());
				break;
			default:
				break;
		}
	}
}
