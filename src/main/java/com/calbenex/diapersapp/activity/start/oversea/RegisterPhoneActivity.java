/*
 * Registers an account by country code, phone number, SMS code and password, then logs the user
 * in. Tapping the code text checks the network and the number, starts the countdown and sends
 * requestPhoneCode for the number kept in originalPhone. The timer relabels that text on each tick
 * until onFinish, or a failed reply, calls resetCodeButton. submitRegistration is reached from the
 * Next button or the repeat-password editor action; it validates the whole form and sends
 * registByPhone. onMessage handles task 3, the code reply, and task 2, the registration reply. On
 * success it runs saveLoginState before handleUserChange, finishes the earlier activities and
 * opens MainActivity.
 */
package com.calbenex.diapersapp.activity.start.oversea;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.hbb20.CountryCodePicker;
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
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.diapersapp.util.LinkSpan;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CountdownTimer;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PhoneValidator;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.diapersapp.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

/**
 * @description: 用户注册界面
 */
public class RegisterPhoneActivity extends BaseActivity {
    @ViewInject(id = R.id.register_et_phone)
    private EditText mEtPhone;
    @ViewInject(id = R.id.register_tv_code, click = true)
    private TextView mTvGetCode;
    @ViewInject(id = R.id.register_et_code)
    private EditText mEtCode;
    @ViewInject(id = R.id.register_et_password)
    private EditText mEtPwd;
    @ViewInject(id = R.id.register_et_password_repeat)
    private EditText mEtPwdRepeat;
    @ViewInject(id = R.id.register_tv_agreement)
    private TextView mTvAgreement;
    @ViewInject(id = R.id.register_bt_next, click = true)
    private Button mBtNext;
    @ViewInject(id = R.id.login_view_cpp)
    private CountryCodePicker mCodePicker;
    @ViewInject(id = R.id.login_view_code)
    private View mCodeView;
    /**
     * countryCode holds the picker's phone code and originalPhone the number the code was
     * requested for. phone, code and password are refreshed from the fields on each validation.
     */
    private String countryCode, phone, originalPhone, code, password;
    private WebViewDialog mWebDialog;
    private CountdownTimer mCountTimer;
    /**
     * True while no countdown is running. A code request is only sent while it is true, and
     * resetCodeButton sets it back.
     */
    private boolean isFinish = true;// 倒计时结束状态
    private MessageBroadcast receiver;
    /**
     * Kept from the last successful code reply so a READ_SMS event can fill the code field from
     * it; it stays null until such a reply arrives.
     */
    private RegisteCodeEntity codeEntity = null;
    /**
     * Previous stored user id, filled by saveLoginState and compared in handleUserChange, so those
     * two must run in that order.
     */
    private int lastUserId;

    @Override
    public void initView() {
        // Counts down AppConfig.codeCountdownMs with a tick every second; its listener is attached
        // in initListeners.
        mCountTimer = new CountdownTimer(AppConfig.codeCountdownMs, 1 * 1000);
        // 初始化ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.register));
        // 构造窗口
        mWebDialog = new WebViewDialog(this, true);
        // 设置生效的跳转文字
        SpannableString spanString = new SpannableString(mTvAgreement.getText());
        int len = spanString.length(), start;
        // This screen uses a 21-character threshold. Length 21 links the last 7 characters (start
        // 14), and length 30 links the last 24 (start 6).
        if (len <= 21)
            start = len - 7;
        else
            start = len - 24;
        spanString.setSpan(new LinkSpan(new View.OnClickListener() {
            // 点击跳转事件
            @Override
            public void onClick(View v) {
                mWebDialog.setTitleAndButton(getString(R.string.register_deal), getString(R.string.register_agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mWebDialog.dismiss();
                            }
                        });
                String url = RequestService.serviceUrl + RequestService.getCommonParams();
                mWebDialog.loadUrl(url);
                mWebDialog.show();
            }
        }), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreement.setText(spanString);
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mCodeView.setVisibility(View.VISIBLE);
        // 获取国家代号
        initCountryPicker();
    }

    @Override
    public void onMessage(TaskMessage message, Object... results) {
        super.onMessage(message, results);
        DialogHelper.dismissLoadingDialog();
        // 判断返回活动
        if (message.resultCode != 1000) {
            // 失败的情况下提示错误
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);
            } else {
                if (!StringUtils.isEmpty(message.errorMsg)) {
                    DialogHelper.showToast(this, message.errorMsg);
                } else {
                    DialogHelper.showToast(this, R.string.unknow_exception);
                }
            }
            // A failed code request re-enables the code text at once instead of waiting for the
            // countdown. A failed registration leaves the timer running.
            if (message.taskId == 3)
                resetCodeButton();
            return;
        }
        // 处理返回数据
        switch (message.taskId) {
            // A null entity with a success code is still treated as a failed send and resets the
            // button.
            case 3:
                codeEntity = (RegisteCodeEntity) message.result;
                if (codeEntity == null) {
                    if (!StringUtils.isEmpty(message.errorMsg)) {
                        DialogHelper.showToast(this, message.errorMsg);
                    } else {
                        DialogHelper.showToast(this, R.string.register_code_send_fail);
                    }
                    resetCodeButton();
                    return;
                }
                DialogHelper.showToast(this, R.string.register_code_send_success);
                break;
            // Same success path as email registration, but with login_type 0 and the phone saved
            // in place of the email.
            case 2:
                LoginEntity result = (LoginEntity) message.result;
                if (result == null || result.getUser() == null) {
                    if (!StringUtils.isEmpty(message.errorMsg)) {
                        DialogHelper.showToast(this, message.errorMsg);
                    } else {
                        DialogHelper.showToast(this, R.string.register_phone_fail);
                    }
                    return;
                }
                // 存储sessionId和用户信息
                MainApplication.getInstance().setSessionId(result.getSessionId());
                // Order matters: saveLoginState reads the old id into lastUserId before storing
                // the new one, and handleUserChange then compares the two.
                saveLoginState(result.getUser(), password);
                handleUserChange(result.getUser());// 判断用户是否有改变
                PrefsUtils.put(this, "login_type", 0);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userId", result.getUser().getId() + "");
                hashMap.put("name", result.getUser().getName());
                hashMap.put("date", DateUtils.formatDate(System.currentTimeMillis()));
                MobclickAgent.onEvent(this, "user", hashMap);
                if (BaseApplication.activityStack.size() > 1) {
                    // 关闭当前界面之前的所有界面
                    try {
                        // Finishes every stack entry except the last, from index size-2 down to 0.
                        // Exceptions are ignored so navigation to MainActivity continues.
                        for (int i = BaseApplication.activityStack.size() - 2; i >= 0; i--) {
                            BaseApplication.activityStack.get(i).finish();
                        }
                    } catch (Exception e) {
                    }
                }
                MainApplication.setActive(true);
                openActivity(MainActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void initListeners() {
        mCountTimer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59500 ms remaining gives "59".
                mTvGetCode.setText(getResources().getString(R.string.register_later, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                resetCodeButton();
            }
        });
        mEtPwdRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Same submit path as the Next button; the action is consumed whether or not
                    // the form is valid.
                    submitRegistration();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initContentView() {
        // 设置主布局
        setContentView(R.layout.activity_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv_code:// 获取短信验证码
                if (!NetStateUtils.isNetworkAvailable(this)) {
                    DialogHelper.showToast(this, R.string.net_error);
                    return;
                }
                // 验证手机号码
                if (!checkPhoneInput()) {
                    return;
                }
                // While a countdown runs isFinish is false, so repeated taps send no further
                // requests. Calling cancel before start restarts the timer from its full duration.
                if (isFinish) {
                    isFinish = false;
                    mCountTimer.cancel();
                    mCountTimer.start();
                    // The number the code is sent for is frozen here. validateRegisterForm later
                    // rejects the form if the phone field no longer matches it.
                    originalPhone = phone;
                    RequestHelper.requestPhoneCode(this, countryCode, originalPhone);
                    mTvGetCode.setEnabled(false);
                }
                break;
            case R.id.register_bt_next:// 提交注册
                submitRegistration();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register_phone_oversea, menu);
        // Forces the email-registration item to always appear in the action bar.
        menu.findItem(R.id.menu_register_by_email).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped first so no further ticks reach the listener once the activity
        // is destroyed.
        mCountTimer.cancel();
        super.onDestroy();
    }

    // 读取短信事件
    public void onEventMainThread(RefreshEvent event) {
        // Receives RefreshEvent on the main thread under EventBus's onEventMainThread naming. Only
        // READ_SMS is acted on, and only once codeEntity holds a code reply.
        if (event != null) {
            switch (event.type) {
                case READ_SMS:
                    if (codeEntity != null)
                        mEtCode.setText(codeEntity.getValidateCode());
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Switching to email registration finishes this screen before opening
            // RegisterActivity; the call still returns the superclass result.
            case R.id.menu_register_by_email:
                finish();
                openActivity(RegisterActivity.class);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    /**
     * @return void 返回类型
     * @description: 获取国家代号
     */
    private void initCountryPicker() {
        // The stored country_code is read back as an integer phone code, so "86" becomes
        // setDefaultCountryUsingPhoneCode(86). When nothing is stored, the locale's country, or US
        // if the locale has none, picks the default, and its phone code is saved for next time.
        String savedCode = PrefsUtils.get(this, "country_code", "");
        if (StringUtils.isEmpty(savedCode)) {
            Locale locale = Locale.getDefault();
            if (!StringUtils.isEmpty(locale.getCountry())) {
                mCodePicker.setDefaultCountryUsingNameCode(locale.getCountry());
            } else {
                // 默认美国
                mCodePicker.setDefaultCountryUsingNameCode("US");
            }
            PrefsUtils.put(this, "country_code", mCodePicker.getDefaultCountryCode());
        } else {
            // 如果保存过，直接使用本地保存的
            mCodePicker.setDefaultCountryUsingPhoneCode(Integer.parseInt(savedCode));
        }
        // 区域优先显示
        mCodePicker.setCountryPreference("US,CN,HK,TW,MO");
        mCodePicker.setDialogKeyboardAutoPopup(false);
        // 监听事件
        mCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // 可用countryCodePicker.getSelectedCountryCode获取到
                countryCode = mCodePicker.getSelectedCountryCode();
                // A user's pick replaces countryCode and is persisted, so the next visit starts
                // from that country.
                PrefsUtils.put(RegisterPhoneActivity.this, "country_code", countryCode);
            }
        });
        mCodePicker.changeDefaultLanguage(LanguageUtils.getCountryCodeLanguage(RegisterPhoneActivity.this));
        // countryCode starts from the default and changes only through the listener above;
        // resetToDefaultCountry shows that default in the picker.
        countryCode = mCodePicker.getDefaultCountryCode();
        mCodePicker.resetToDefaultCountry();
    }

    /**
     * @return boolean 返回类型
     * @description: 验证手机号码
     */
    private boolean checkPhoneInput() {
        // Stores the trimmed number in phone as a side effect; the code-request branch in onClick
        // copies it into originalPhone.
        phone = mEtPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.register_phone_null),
                    errorIcon());
            return false;
        }
        if (!PhoneValidator.isValid(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.login_phone_error),
                    errorIcon());
            return false;
        }
        return true;
    }

    /**
     * @return void 返回类型
     * @description: 重置短信验证码
     */
    private void resetCodeButton() {
        // Makes the code text tappable again and restores its label. It is also called when a
        // request fails, so the user can retry before the timer ends.
        isFinish = true;
        mCountTimer.cancel();
        mTvGetCode.setEnabled(true);
        mTvGetCode.setText(getString(R.string.register_get_code));
    }

    /**
     * @return void 返回类型
     * @description: 提交注册
     */
    private void submitRegistration() {
        // 验证全部输入信息
        if (validateRegisterForm()) {
            // Sends originalPhone, the number the code was requested for, which validation has
            // just confirmed equals the field.
            RequestHelper.registByPhone(RegisterPhoneActivity.this, countryCode, originalPhone, code, password);
            DialogHelper.showLoadingDialog(this, getString(R.string.register_phone_loading));
        }
    }

    /**
     * @return boolean 返回类型
     * @description: 验证注册信息
     */
    private boolean validateRegisterForm() {
        // Checks stop at the first failure, in this order: phone or code empty, phone format, code
        // not exactly 4 characters ("1234" passes, "123" fails), empty password, repeat mismatch,
        // then password under 6 characters. After those come a missing code request and a number
        // changed since the request.
        phone = mEtPhone.getText().toString().trim();
        code = mEtCode.getText().toString().trim();
        password = mEtPwd.getText().toString().trim();
        String passwordRepeat = mEtPwdRepeat.getText().toString().trim();
        // 非空验证
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
            DialogHelper.showToast(this, R.string.register_code_null);
            return false;
        }
        // 格式验证
        if (!PhoneValidator.isValid(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.login_phone_error),
                    errorIcon());
            return false;
        }
        if (StringUtils.isEmpty(code) || code.length() != 4) {
            mEtCode.requestFocus();
            mEtCode.setError(getString(R.string.register_code_formate_error),
                    errorIcon());
            return false;
        }
        // 密码验证
        if (StringUtils.isEmpty(password)) {
            DialogHelper.showToast(this, R.string.setting_pwd_not_null);
            return false;
        }
        if (!password.equals(passwordRepeat)) {
            mEtPwdRepeat.requestFocus();
            mEtPwdRepeat.setError(getString(R.string.setting_pwd_not_equal),
                    errorIcon());
            return false;
        }
        if (password.length() < 6) {
            mEtPwd.requestFocus();
            mEtPwd.setError(getString(R.string.setting_pwd_length_short),
                    errorIcon());
            return false;
        }
        // 手机验证
        if (StringUtils.isEmpty(originalPhone)) {
            // originalPhone stays empty until a code has been requested, so registration cannot be
            // sent before that.
            DialogHelper.showToast(this, R.string.register_code_first_get);
            return false;
        }
        // 再次判断手机一致性,并提示重新输入
        if (!originalPhone.equals(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.register_code_phone_change),
                    errorIcon());
            return false;
        }
        return true;
    }

    /**
     * @param ue 用户信息
     * @return void 返回类型
     * @description: 登录时判断是否切换了用户
     */
    private void handleUserChange(UserInfoEntity ue) {
        // Stored id 7 and new id 9 differ, so stats are cleared and USER_SWITCH and
        // UPDATE_BABY_INFO are posted. When nothing was stored, lastUserId is -1.
        if (lastUserId != ue.getId()) { // 用户改变
            clearDiaperStats();
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.USER_SWITCH));
            // 更新宝宝的信息
            BabyEntity be = MainApplication.getInstance().getBaby(ue.getBabyId());
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, be));
        }
    }

    /**
     * @param ue 用户信息
     * @return void 返回类型
     * @description: 登录时保存用户信息
     */
    private void saveLoginState(UserInfoEntity ue, String password) {
        // Posts LOGIN_NOTICE first, then captures the prior id before overwriting it. The
        // remaining steps store the ids, the user info, a new PersonConfigEntity row and the
        // profile keys, with the phone in place of the email screen's email.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.LOGIN_NOTICE));
        // 保存更新的lastUserId
        lastUserId = PrefsUtils.get(getApplicationContext(), "id", -1);
        // 记录用户ID
        PrefsUtils.put(RegisterPhoneActivity.this, "baby_id", ue.getBabyId());
        PrefsUtils.put(getApplicationContext(), "id", ue.getId());
        // 存储用户信息
        MainApplication.getInstance().saveUserInfo(ue);
        // 激活用户
        MainApplication.setActive(true);
        MainApplication.getInstance().cancelTasks();
        // 为数据库设置新的babyId
        PersonConfigEntity pc = new PersonConfigEntity();
        pc.setBabyId(ue.getBabyId());
        pc.setUserId(ue.getId());
        MainApplication.getInstance().getPersonConfigDao().insert(pc);
        // 记录用户偏好
        PrefsUtils.put(getApplicationContext(), "mid", password);
        PrefsUtils.put(getApplicationContext(), "phone", ue.getPhone());
        PrefsUtils.put(getApplicationContext(), "nickname", ue.getName());
        PrefsUtils.put(getApplicationContext(), "head", ue.getHeadPic());
        PrefsUtils.put(getApplicationContext(), "is_outline_login", true);
    }

    /**
     * @return void 返回类型
     * @description: 清除尿不湿数据
     */
    private void clearDiaperStats() {
        // The three diaper stat keys are reset to "--" when a different user logs in.
        PrefsUtils.put(this, "waterAbsorption", "--");
        PrefsUtils.put(this, "airPermeability", "--");
        PrefsUtils.put(this, "comfortable", "--");
    }
}
