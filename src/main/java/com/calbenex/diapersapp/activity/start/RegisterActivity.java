/*
 * Drives phone-number sign-up: the user asks for an SMS code, a countdown locks the code button,
 * and then the form is checked and a registration request is sent. Results come back in onMessage
 * by task id, 3 for the code request and 2 for registration. A failed code request frees the
 * button again. A successful registration stores the session, user and preference data, posts
 * EventBus notices, finishes the activities below this one on the stack and opens the main screen.
 * Registration sends the phone captured when the code was requested (originalPhone), so
 * validateForm refuses a form whose phone no longer matches it.
 */
package com.calbenex.diapersapp.activity.start;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.RegisteCodeEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.MessageBroadcast;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.LinkSpan;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CountdownTimer;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.PhoneValidator;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

	/** UI references. */
	@ViewInject(id = R.id.register_et_phone)
	private EditText mEtPhone;
	@ViewInject(id = R.id.register_et_code)
	private EditText mEtCode;
	@ViewInject(id = R.id.register_tv_code, click = true)
	private TextView mTvGetCode;

	@ViewInject(id = R.id.register_et_password)
	private EditText mEtPwd;
	@ViewInject(id = R.id.register_tv_agreement)
	private TextView mTvAgreement;

	@ViewInject(id = R.id.register_et_password_repeat)
	private EditText mEtPwdRepeat;
	@ViewInject(id = R.id.register_bt_next, click = true)
	private Button mBtNext;
	
	private WebViewDialog mWebDialog;
	
	/**
	 * True while no code request is pending or counting down. A request clears it and only
	 * resetGetCodeButton sets it again, so taps during the countdown are ignored.
	 */
	private boolean isFinish=true;//是否允许点击获取验证码

	private String phone;
	/**
	 * Phone number the last code request was sent for. Registration submits this value, not the
	 * live field text.
	 */
	private String originalPhone;
	private String code;
	private String password;
	
	private CountdownTimer mCountTimer;
	
	/**
	 * Result of the last successful code request. It stays null until task 3 succeeds, and
	 * onEventMainThread copies its code into the field on READ_SMS.
	 */
	private RegisteCodeEntity codeEntity = null;

	private MessageBroadcast receiver;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		
		//每1s更新一次UI
		mCountTimer = new CountdownTimer(AppConfig.codeCountdownMs, 1000L);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.register));
		
		//注册协议标签
		mWebDialog = new WebViewDialog(RegisterActivity.this, true);
		// The link covers the last 7 characters when the agreement text is 21 characters or
		// shorter, otherwise the last 24. For example, a 20-character text gets a span from 13 to
		// 20. The offsets depend only on the total length, so editing the agreement string
		// resource can move the link.
		SpannableString spanString = new SpannableString(this.mTvAgreement.getText());
		int length = spanString.length();  	//获取字符串的长度
		int start;
		if (length <= 21) {
			start = length - 7;  //从后面7开始高亮显示
		}else{
			start = length - 24;
		}
		
		spanString.setSpan(new LinkSpan(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebDialog.setTitleAndButton(getString(R.string.register_deal), getString(R.string.register_agree), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWebDialog.dismiss();
					}
				});
				// The agreement page is the service URL with the common request parameters
				// appended, built again on each tap.
				final String url = RequestService.serviceUrl + RequestService.getCommonParams();
				mWebDialog.loadUrl(url);
				mWebDialog.show();
			}
		}), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //高亮显示长度之间的字体
		
		mTvAgreement.setText(spanString);
		// Without LinkMovementMethod the TextView would not pass taps to the LinkSpan.
		mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());//高亮后下面需要添加响应<span>标签的onclick问题
	}

	@Override
	public void initListeners() {
		
		//计时结束, 刷新UI
		mCountTimer.setListener(new CountdownTimer.TickListener() {
			
			@Override
			public void onTick(long remainTime) {
				// remainTime is in milliseconds, and integer division shows whole seconds, so
				// 59500 ms displays 59.
				mTvGetCode.setText(getResources().getString(R.string.register_later, String.valueOf(remainTime/1000)));
			}
			
			@Override
			public void onFinish() {
				resetGetCodeButton();
			}
		});
		
		mEtPwdRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id,
					KeyEvent keyEvent) {
				// Send, done, or an Enter key-down on the last field submits the form by the same
				// path as the Next button. Returning true consumes the action even when validation
				// fails.
				if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE
						||  (keyEvent != null
								&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					if (validateForm()) {
						RequestHelper.registByChina(RegisterActivity.this, originalPhone, code, password);
						DialogHelper.showLoadingDialog(RegisterActivity.this, getString(R.string.register_phone_loading));
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.register_tv_code://获取验证码
			if (!NetStateUtils.isNetworkAvailable(RegisterActivity.this)) {
				DialogHelper.showToast(RegisterActivity.this, R.string.net_error);
				return;
			}
			// validatePhone runs before isFinish is tested, so it refreshes phone and shows field
			// errors even during a countdown.
			if (validatePhone() && isFinish) {
				isFinish = false;
				
				// Cancelling first makes start restart from the full duration.
				mCountTimer.cancel();
				mCountTimer.start();
				
				// Snapshot of the number the code is sent to. validateForm later compares the
				// field against it.
				originalPhone = phone;
				RequestHelper.requestChinaPhoneCode(this, originalPhone);
				
				// Stays disabled until resetGetCodeButton runs, either when the countdown ends or
				// when the code request fails.
				this.mTvGetCode.setEnabled(false);//防止发送次数过多
				
			}
			break;

		case R.id.register_bt_next://注册
			if (validateForm()) {
				RequestHelper.registByChina(RegisterActivity.this, originalPhone, code, password);

				DialogHelper.showLoadingDialog(RegisterActivity.this, getString(R.string.register_phone_loading));
			}
			break;
			
		default:
			break;
		}

	}

	/**
	 * Returns the code button to its idle state. Cancelling the timer keeps a late tick from
	 * overwriting the label after an early reset.
	 */
	private void resetGetCodeButton() {
		isFinish = true;
		mCountTimer.cancel();
		mTvGetCode.setEnabled(true);
		mTvGetCode.setText(getString(R.string.register_get_code));
	}


	/**
	 * Id stored in preferences before saveLoginInfo overwrites it. onUserSwitched compares it with
	 * the new user, and the -1 default means a first sign-in counts as a switch.
	 */
	private int lastUserId;

	/**
	 * 保存登录用户信息
	 * @param user
	 */
	private void saveLoginInfo(UserInfoEntity user, String pw){

		// LOGIN_NOTICE is posted before any preference below is updated.
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.LOGIN_NOTICE));

		// 当切换账号登录时 应该重置用户保存的关怀值
		lastUserId = PrefsUtils.get(getApplicationContext(), "id", -1);
		PrefsUtils.put(RegisterActivity.this, "baby_id", user.getBabyId());
		// 保存用户信息至内存中
		PrefsUtils.put(getApplicationContext(), "id", user.getId());
		MainApplication.getInstance().saveUserInfo(user);
		MainApplication.getInstance().setActive(true);
		// 取消之前任务
		MainApplication.getInstance().cancelTasks();
		// 保存用户个人防护设置
		PersonConfigEntity personConfig = new PersonConfigEntity();
		personConfig.setBabyId(user.getBabyId());
		personConfig.setUserId(user.getId());
		MainApplication.getInstance().getPersonConfigDao().insert(personConfig);
		//保存用户密码
		PrefsUtils.put(getApplicationContext(),
				"mid", pw);

		PrefsUtils.put(getApplicationContext(), "phone", user.getPhone()); // 保存手机号
		PrefsUtils.put(getApplicationContext(), "nickname", user.getName());
		PrefsUtils.put(getApplicationContext(), "head", user.getHeadPic());
		PrefsUtils.put(getApplicationContext(), "is_outline_login", true);//记录登录状态更新
	}
	

	/**
	 * 验证手机号是否有效
	 */
	private boolean validatePhone() {

		// Side effect: stores the trimmed field text into phone.
		phone = mEtPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.register_phone_null), errorIcon());
			return false;
		} else if (!PhoneValidator.isValid(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.login_phone_error), errorIcon());
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 验证注册表单
	 */
	private boolean validateForm() {

		// Refreshes phone, code and password from the inputs, and registration sends the values
		// read here.
		phone = mEtPhone.getText().toString().trim();
		code = mEtCode.getText().toString().trim();
		password = mEtPwd.getText().toString().trim();
		String passwordrepate = mEtPwdRepeat.getText().toString().trim();
		
		// Checks stop at the first failure, in this order: empty phone or code, phone format, code
		// length, empty password, mismatched repeat, password under 6 characters, then the phone
		// matching the one the code was sent to.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
			DialogHelper.showToast(RegisterActivity.this, R.string.register_code_null);
			return false;
		} else if (!PhoneValidator.isValid(phone)) {
			mEtPhone.requestFocus();
			mEtPhone.setError(getString(R.string.login_phone_error), errorIcon());
			return false;
		} else {
			// The code must be exactly 4 characters, so "123" and "12345" are refused. The
			// characters themselves are not checked.
			if (StringUtils.isEmpty(code) || code.length() != 4) {
				mEtCode.requestFocus();
				mEtCode.setError(getString(R.string.register_code_formate_error), errorIcon());
				return false;
			}
			
			if (StringUtils.isEmpty(password)) {
				DialogHelper.showToast(RegisterActivity.this, R.string.setting_pwd_not_null);
				return false;
				
			}else if (!password.equals(passwordrepate)) {
				mEtPwdRepeat.requestFocus();
				mEtPwdRepeat.setError(getString(R.string.setting_pwd_not_equal), errorIcon());
				return false;
				
			}else if (password.length() < 6) {
				mEtPwd.requestFocus();
				mEtPwd.setError(getString(R.string.setting_pwd_length_short), errorIcon());
				return false;
			}
			
			// originalPhone is set only by tapping the get-code button, so a form submitted
			// without requesting a code is refused.
			if (StringUtils.isEmpty(originalPhone)) {//必须点击获取验证码
				DialogHelper.showToast(RegisterActivity.this, R.string.register_code_first_get);
				return false;
			}else if(!originalPhone.equals(phone)){//获取验证码后，不可以更改手机号码否则验证码不匹配
				mEtPhone.requestFocus();
				mEtPhone.setError(getString(R.string.register_code_phone_change), errorIcon());
				return false;
			}
			return true;
		}

	}

	/**
	 * 重置关怀默认设置
	 */
	private void resetCareSettings() {
		// "--" is written as the placeholder for each of the three care values.
		PrefsUtils.put(this, "waterAbsorption", "--");
		PrefsUtils.put(this, "airPermeability", "--");
		PrefsUtils.put(this, "comfortable", "--");
	}

	/**
	 * 用户切换后 需要重置已经读取过的婴儿信息
	 * @param user 新切换登录的用户
	 */
	private void onUserSwitched(UserInfoEntity user) {
		// 发现切换登录用户  就重置登录前用户读取过的数据
		if (lastUserId != user.getId()) {
			resetCareSettings();
			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.USER_SWITCH));
			//重置读取过的婴儿信息
			BabyEntity baby = MainApplication.getInstance().getBaby(user.getBabyId());
			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
		}
	}

	@Override
	public void onMessage(TaskMessage msg, Object... objs) {
		super.onMessage(msg, objs);
		// The loading dialog is dismissed for every result, whatever the task or outcome.
		DialogHelper.dismissLoadingDialog();

		// 有异常，获取异常信息
		if (msg.resultCode != 1000) {
			if (!NetStateUtils.isNetworkAvailable(RegisterActivity.this)) {//无网络
				DialogHelper.showToast(RegisterActivity.this, R.string.net_error);
			} else if (!StringUtils.isEmpty(msg.errorMsg)){
				DialogHelper.showToast(RegisterActivity.this, msg.errorMsg);
			}else {
				DialogHelper.showToast(RegisterActivity.this, R.string.unknow_exception);
			}
			
			// A failed code request frees the button at once instead of waiting for the countdown.
			if (msg.taskId == 3) {
				resetGetCodeButton();
			}

			return;
		}
		
		switch (msg.taskId) {

		case 3: // 获取验证码
			// A success code with a null result is still treated as a failed send.
			codeEntity = (RegisteCodeEntity) msg.result;
			if (codeEntity == null) {
				if (!StringUtils.isEmpty(msg.errorMsg)) {
					DialogHelper.showToast(RegisterActivity.this, msg.errorMsg);
				}else{
					DialogHelper.showToast(RegisterActivity.this, R.string.register_code_send_fail);
				}
				
				resetGetCodeButton();
			}else{
				
				DialogHelper.showToast(RegisterActivity.this, R.string.register_code_send_success);
			}

			break;
		case 2: // 新注册
			LoginEntity loginEntity = (LoginEntity) msg.result;
			if (loginEntity == null || loginEntity.getUser() == null) {
				if (!StringUtils.isEmpty(msg.errorMsg)) {
					DialogHelper.showToast(RegisterActivity.this, msg.errorMsg);
				}else{
					DialogHelper.showToast(RegisterActivity.this, R.string.register_phone_fail);
				}
				
			} else {

				MainApplication.getInstance().setSessionId(loginEntity.getSessionId());
				// password is the value stored by the last validateForm call, which is the one
				// just submitted.
				saveLoginInfo(loginEntity.getUser(), password);
				onUserSwitched(loginEntity.getUser());
				
				/** 登录成功友盟统计*/
				Map<String,String> mapParams =new HashMap<String,String>();
				mapParams.put("userId",""+loginEntity.getUser().getId());
				mapParams.put("name", loginEntity.getUser().getName());
				mapParams.put("date", DateUtils.formatDate(System.currentTimeMillis()));
				MobclickAgent.onEvent(this,"user",mapParams);
				
				//关闭注册，登录等startActivity中的页面
				if (BaseApplication.activityStack.size()>1) {
					try {
						for (int i = BaseApplication.activityStack.size()-2; i >=0; i--) {
							BaseApplication.activityStack.get(i).finish();
						}
					} catch (Exception e) {
					}
					
				}
				MainApplication.setActive(true);
				openActivity(MainActivity.class);
				finish();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer touch views after destruction.
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 事件传递
	 * @param event
	 */
	public void onEventMainThread(RefreshEvent event) {
		
		if (event == null) {
			return;
		}
		switch (event.type) {
		case READ_SMS://读取短信回调
			// Before a code request succeeds, READ_SMS events are ignored. After that, the field
			// is filled with the code the server returned.
			if (codeEntity != null) {
				mEtCode.setText(codeEntity.getValidateCode());
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen, and the item is still passed to super.
		if (item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd pairs with the onPageStart in onResume for page statistics.
		MobclickAgent.onPageEnd(getClass().getName()); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); //统计页面
		MobclickAgent.onResume(this);
	}
	
}
