/*
 * Resets an account password through phone verification: the user picks a country code, requests
 * an SMS code, then submits the code with a new password typed twice. Clicking the code button
 * validates the phone, locks the button behind a countdown and records the number as
 * originalPhone, and a later submission must use that same number. Server replies arrive in
 * onMessage keyed by task id, where a failed code request unlocks the button and a successful
 * reset stores the phone and password in preferences and closes the screen. A menu item swaps to
 * the email-based ForgotPwdActivity.
 */
package com.calbenex.diapersapp.activity.start.oversea;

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
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.RegisteCodeEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.MessageBroadcast;
import com.calbenex.diapersapp.util.LanguageUtils;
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

import java.util.Locale;

/**
 * Activity of 找回密码
 */
public class ForgotPhonePwdActivity extends BaseActivity {
    @ViewInject(id = R.id.login_view_cpp)
    private CountryCodePicker mCodePicker;
    @ViewInject(id = R.id.login_forgot_et_phone)
    private EditText mEtPhone;
    @ViewInject(id = R.id.login_view_code)
    private View mCodeView;
    @ViewInject(id = R.id.login_forgot_et_code)
    private EditText mEtCode;
    @ViewInject(id = R.id.login_forgot_et_password)
    private EditText mEtPwd1;
    @ViewInject(id = R.id.login_forgot_et_password_repeat)
    private EditText mEtPwd2;

    @ViewInject(id = R.id.login_forgot_tv_code, click = true)
    private Button mBtGetCode;
    @ViewInject(id = R.id.login_forgot_bt_modify, click = true)
    private Button mBtModify;

    /**
     * Dial code sent with both requests; set from the picker's default in initCountryPicker and
     * updated whenever the user picks another country.
     */
    private String countryCode;
    /**
     * Trimmed text of the phone field, refreshed each time validatePhone or validateForm runs.
     */
    private String phone;
    /**
     * Number captured when a code was requested; validateForm rejects a submission if it is empty
     * or differs from the current field, and it is the value saved on success.
     */
    private String originalPhone;
    /**
     * Filled by validateForm; pwd is also the value stored on a successful reset.
     */
    private String code;
    private String pwd;

    /**
     * Reply to the latest code request, kept so a READ_SMS refresh event can fill the code field
     * from it; stays null until a code request succeeds.
     */
    private RegisteCodeEntity codeEntity = null;
    private MessageBroadcast receiver;

    /**
     * True when a new code may be requested; cleared when a request is sent and set again only by
     * resetCodeButton.
     */
    private boolean isFinish = true;
    private CountdownTimer mCountTimer;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_pwd_forgot);
    }

    @Override
    public void initView() {
        // Ticks once per second over AppConfig.codeCountdownMs; its listener is attached later in
        // initListeners.
        mCountTimer = new CountdownTimer(AppConfig.codeCountdownMs, 1000);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.login_forgot_pwd_title));

        // Prefills with the last number saved under "phone", which a successful reset also writes.
        phone = PrefsUtils.getString(this, "phone", "");
        mEtPhone.setText(phone);

        mCodeView.setVisibility(View.VISIBLE);
        mBtModify.setVisibility(View.VISIBLE);

        initCountryPicker();
    }

    @Override
    public void initListeners() {
        // 设置倒计时监听
        mCountTimer.setListener(new CountdownTimer.TickListener() {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; integer division truncates, so 59500 ms displays as
                // 59.
                mBtGetCode.setText(getString(R.string.register_later, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                resetCodeButton();
            }
        });

        mEtPwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send or Done from the keyboard, or a hardware Enter key-down, submits the form;
                // returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitModify();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onMessage(TaskMessage msg, Object... objs) {
        super.onMessage(msg, objs);

        // Closed before any branch so every reply, success or failure, ends the loading state.
        DialogHelper.dismissLoadingDialog();

        if (msg.resultCode != 1000) { // 出现异常
            // Network state is checked first, so a failure while offline shows the network message
            // rather than the server's errorMsg.
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);
            } else {
                if (!StringUtils.isEmpty(msg.errorMsg)) {
                    DialogHelper.showToast(this, msg.errorMsg);
                } else {
                    DialogHelper.showToast(this, R.string.unknow_exception);
                }
            }

            // 获取验证码失败，重置发送按钮
            if (msg.taskId == 6) {
                resetCodeButton();
            }

            return;
        }

        switch (msg.taskId) {
            case 6: // 获取验证码
                codeEntity = (RegisteCodeEntity) msg.result;
                // A success code with no parsed entity is still treated as a failed send.
                if (codeEntity != null ) {
                    DialogHelper.showToast(this, R.string.register_code_send_success);
                } else {
                    if (!StringUtils.isEmpty(msg.errorMsg)) {
                        DialogHelper.showToast(this, msg.errorMsg);
                    } else {
                        DialogHelper.showToast(this, R.string.register_code_send_fail);
                    }
                }
                break;
            case 5: // 修改密码
                SimpleResultEntity simpleResultEntity = (SimpleResultEntity) msg.result;
                // Only an explicit OK result counts; the number saved is the one the code was
                // requested for, and the new password goes under "mid".
                if (simpleResultEntity != null && simpleResultEntity.isResultOk()) {
                    DialogHelper.showToast(this, R.string.setting_modify_success);
                    PrefsUtils.putString(this, "phone", originalPhone);
                    PrefsUtils.putString(this, "mid", pwd);
                    finish();
                } else {
                    if (!StringUtils.isEmpty(msg.errorMsg)) {
                        DialogHelper.showToast(this, msg.errorMsg);
                    } else {
                        DialogHelper.showToast(this, R.string.login_forgot_modify_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initCountryPicker() {
        String countryCodeValue = PrefsUtils.getString(this, "country_code", "");
        if (StringUtils.isEmpty(countryCodeValue)) { // 第一次启动
            Locale locale = Locale.getDefault();
            if (!StringUtils.isEmpty(locale.getCountry())) {
                mCodePicker.setDefaultCountryUsingNameCode(locale.getCountry());
            } else {
                mCodePicker.setDefaultCountryUsingNameCode("US"); // 默认值是美国
            }
            // The chosen default is saved at once, so later launches take the else branch.
            PrefsUtils.putString(this, "country_code", mCodePicker.getDefaultCountryCode());
        } else {
            // Saved values are dial codes, so they are parsed as integers; a saved "1" selects the
            // country with phone code 1. A non-numeric value would throw NumberFormatException
            // here.
            mCodePicker.setDefaultCountryUsingPhoneCode(Integer.parseInt(countryCodeValue));
        }

        // 设置常用国家/地区
        mCodePicker.setCountryPreference("US,CN,HK,TW,MO");
        mCodePicker.setDialogKeyboardAutoPopup(false);

        // 注册国码切换监听
        mCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {

            @Override
            public void onCountrySelected() {
                // Keeps the field and the preference in step so the next launch restores this
                // choice.
                countryCode = mCodePicker.getSelectedCountryCode();
                PrefsUtils.putString(ForgotPhonePwdActivity.this, "country_code", countryCode);
            }
        });

        mCodePicker.changeDefaultLanguage(LanguageUtils.getCountryCodeLanguage(this));

        // 初始国码
        countryCode = mCodePicker.getDefaultCountryCode();

        mCodePicker.resetToDefaultCountry();
    }

    /**
     * Checks only the phone field, for the code request; on empty or invalid input it focuses the
     * field, shows the error there and returns false.
     */
    private boolean validatePhone() {
        phone = mEtPhone.getText().toString().trim();

        if (StringUtils.isEmpty(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.register_phone_null), errorIcon());
            return false;
        } else if (!PhoneValidator.isValid(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.login_phone_error), errorIcon());
            return false;
        }

        return true;
    }

    /**
     * 重置客户端发送验证码的时间限制<br/>
     * 1、当后台返回错误码时立即重置时间限制<br/>
     * 2、当倒计时结束后显示可获取验证码
     */
    private void resetCodeButton() {
        isFinish = true;
        mCountTimer.cancel();
        mBtGetCode.setEnabled(true);
        mBtGetCode.setText(getString(R.string.register_get_code));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forgot_tv_code: //获取手机验证码
                // isFinish blocks repeat requests while the countdown runs, in addition to the
                // disabled button.
                if (validatePhone() && isFinish) {
                    isFinish = false;
                    // Cancel then start restarts the countdown from its full length.
                    mCountTimer.cancel();
                    mCountTimer.start();

                    originalPhone = phone;

                    RequestHelper.requestResetCode(this, countryCode, originalPhone);
                    // Stays disabled until resetCodeButton runs after the countdown ends or the
                    // code request fails.
                    mBtGetCode.setEnabled(false); // 获取验证码后设置按钮状态为不可获取
                }
                break;
            case R.id.login_forgot_bt_modify: //点击确认修改
                submitModify();
                break;
            default:
                break;
        }
    }

    /**
     * 提交修改密码
     */
    private void submitModify() {
        // The request and loading dialog follow only a fully valid form; onMessage closes the
        // dialog.
        if (validateForm()) {
            RequestHelper.resetPassword(this, countryCode, phone, code, pwd);
            DialogHelper.showLoadingDialog(this, getString(R.string.setting_pwd_modify_loading));
        }
    }

    /**
     * Reads all four fields, then checks in order: phone and code present, both passwords present,
     * phone format, a code of exactly 4 characters, a code requested earlier, the same phone as
     * that request, matching passwords, and a password of at least 6 characters. The first failure
     * stops the check, so a 3-character code, for example, is reported before a password mismatch.
     */
    private boolean validateForm() {
        phone = mEtPhone.getText().toString().trim();
        code = mEtCode.getText().toString().trim();
        pwd = mEtPwd1.getText().toString().trim();
        String member_password_again = mEtPwd2.getText().toString().trim();

        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
            DialogHelper.showToast(this, R.string.register_code_null);
            return false;
        } else if (StringUtils.isEmpty(member_password_again) || StringUtils.isEmpty(pwd)) {
            DialogHelper.showToast(this, R.string.setting_pwd_not_null);
            return false;
        }
        if (!PhoneValidator.isValid(phone)) {
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.login_phone_error), errorIcon());
            return false;
        } else if (StringUtils.isEmpty(code) || code.length() != 4) {
            mEtCode.requestFocus();
            mEtCode.setError(getString(R.string.register_code_formate_error), errorIcon());
            return false;
        } else if (StringUtils.isEmpty(originalPhone)) { // 需要先申请验证码
            DialogHelper.showToast(this, R.string.register_code_first_get);
            return false;
        } else if (!originalPhone.equals(phone)) { // 手机号码不和申请时一致
            mEtPhone.requestFocus();
            mEtPhone.setError(getString(R.string.register_code_phone_change), errorIcon());
            return false;
        } else if (!pwd.equals(member_password_again)) { // 密码不一致
            mEtPwd2.requestFocus();
            mEtPwd2.setError(getString(R.string.setting_pwd_not_equal), errorIcon());
            return false;
        } else if (pwd.length() < 6) {
            mEtPwd1.requestFocus();
            mEtPwd1.setError(getString(R.string.setting_pwd_length_short), errorIcon());
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the button once the screen is gone.
        mCountTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.menu_modify_pwd:
                // This screen finishes and opens the email reset screen, whose own menu item leads
                // back here.
                finish();
                openActivity(ForgotPwdActivity.class);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        getMenuInflater().inflate(R.menu.modify_pwd_oversea, menu);

        menuItem = menu.findItem(R.id.menu_modify_pwd);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * 接收刷新事件
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }

        switch (event.type) {
            case READ_SMS:
                if (codeEntity != null) {
                    mEtCode.setText(codeEntity.getValidateCode());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and session resume to the analytics agent, paired with the calls in
        // onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
}
