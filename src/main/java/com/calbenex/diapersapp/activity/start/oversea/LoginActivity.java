/*
 * Drives the overseas sign-in screen, where a user logs in by phone number with a country code, by
 * email, or through Facebook, Twitter or Instagram via ShareSDK. Password logins run doLogin,
 * which validates the inputs with checkInput and fires an async request; third-party logins run
 * authorizeThirdParty, whose ShareSDK callbacks are forwarded through UIHandler into
 * handleMessage. Both paths end in onMessage, which stores the session and user through
 * saveLoginInfo, then calls refreshUserState to broadcast user or baby changes before opening
 * MainActivity. Preferences carry state across launches: the selected login tab, the country code,
 * the last user and baby ids, and the saved credentials that onResume puts back into the fields.
 */
package com.calbenex.diapersapp.activity.start.oversea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.twitter.Twitter;

import com.hbb20.CountryCodePicker;
import com.mob.tools.utils.UIHandler;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.setting.LanguageActivity;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.LanguageUtils;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    private final static int LOGIN_OTHER = 1;
    /**
     * Message codes sent through UIHandler to handleMessage; they are a separate set from
     * LOGIN_OTHER, so sharing the value 1 with it causes no clash.
     */
    private final static int MSG_USERID_FOUND = 1;
    private final static int MSG_LOGIN = 2;
    private final static int MSG_AUTH_CANCEL = 3;
    private final static int MSG_AUTH_ERROR = 4;
    private final static int MSG_AUTH_COMPLETE = 5;
    /**
     * Id of the user stored before this login, read in saveLoginInfo just before the stored id is
     * overwritten and compared in refreshUserState.
     */
    private int lastUserId;
    @ViewInject(id=R.id.login_bt_login,click=true)
    private Button mBtLogin;
    @ViewInject(id=R.id.login_view_use_phone)
    private View mPhoneView;
    @ViewInject(id=R.id.login_view_use_email)
    private View mEmailView;
    @ViewInject(id=R.id.login_iv_phone)
    private ImageView mIvPhoneTag;
    @ViewInject(id=R.id.login_iv_email)
    private ImageView mIvEmailTag;
    @ViewInject(id=R.id.login_tv_login_by_phone,click=true)
    private TextView mTvLoginByPhoneTab;
    @ViewInject(id=R.id.login_tv_login_by_email,click=true)
    private TextView mTvLoginByEmailTab;
    @ViewInject(id=R.id.login_et_phone)
    private EditText mEtPhone;
    @ViewInject(id=R.id.login_et_pwd_phone)
    private EditText mEtPhonePwd;
    @ViewInject(id=R.id.login_et_pwd)
    private EditText mEtEmailPwd;
    @ViewInject(id=R.id.login_et_email)
    private EditText mEtEmail;
    @ViewInject(id=R.id.login_tv_language,click=true)
    private TextView mTvLanguge;
    @ViewInject(id=R.id.login_tv_forgot_pwd,click=true)
    private TextView mTvForgotPwd;
    @ViewInject(id=R.id.login_tv_register,click=true)
    private TextView mTvRegister;
    @ViewInject(id=R.id.share_invite_iv_instagram,click=true)
    private ImageView mIvInstagram;
    @ViewInject(id=R.id.share_invite_iv_twitter,click=true)
    private ImageView mIvWeTwitter;
    @ViewInject(id=R.id.share_invite_iv_facebook,click=true)
    private ImageView mIvFacebook;
    @ViewInject(id = R.id.login_view_cpp)
    private CountryCodePicker mCodePicker;
    /**
     * Set when a third-party authorization starts and cleared on cancel or by the first
     * LOGIN_THIRD event, so that event changes the loading text only once per attempt.
     */
    private boolean isShowLoading = false;

    /**
     * Filled by checkInput from the text fields and reloaded from preferences in onResume;
     * saveLoginInfo stores the password matching loginType under "mid".
     */
    private String email,pwdForEmail,phone,pwdForPhone;

    /**
     * Phone calling code of the chosen country, sent with phone logins and saved under
     * "country_code" on every change.
     */
    private String countryCode;

    /**
     * 0是手机登录，1邮箱登录
     */
    private int loginType = 0;
    /**
     * Baby id stored before this login, read in saveLoginInfo alongside lastUserId.
     */
    private int lastBabyId;

    @Override
    public void initData() {
        setTitle("");
        ShareSDK.initSDK(getApplicationContext());
        // An intent extra "login" of 1 shows the other-phone notice, whose relogin button calls
        // doLogin with whatever the fields hold by then.
        if (getIntent().getIntExtra("login", 0) == 1) {
            showOtherPhoneDialog();
        }

        // The saved value is a phone code written by this method or the listener below, so
        // Integer.parseInt can read it; a non-numeric value would throw NumberFormatException.
        String savedCountryCode = PrefsUtils.get(LoginActivity.this, "country_code", "");
        // On first launch the country comes from the device locale, falling back to name code "US"
        // when the locale has no country, and the resulting default phone code is saved so later
        // launches skip this branch.
        if (StringUtils.isEmpty(savedCountryCode)) {
            Locale locale = Locale.getDefault();
            String cCode = locale.getCountry();
            if (!StringUtils.isEmpty(cCode)) {
                mCodePicker.setDefaultCountryUsingNameCode(locale.getCountry());
            } else {
                mCodePicker.setDefaultCountryUsingNameCode("US");
            }
            PrefsUtils.put(LoginActivity.this, "country_code", mCodePicker.getDefaultCountryCode());
        } else {
            mCodePicker.setDefaultCountryUsingPhoneCode(Integer.parseInt(savedCountryCode));
        }

        mCodePicker.setCountryPreference("US,CN,HK,TW,MO");
        mCodePicker.setDialogKeyboardAutoPopup(false);
        mCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = mCodePicker.getSelectedCountryCode();
                PrefsUtils.put(LoginActivity.this, "country_code", countryCode);
            }
        });
        mCodePicker.changeDefaultLanguage(LanguageUtils.getCountryCodeLanguage(this));

        // Takes the code from the default country and resets the picker to it, so the field and
        // the displayed country agree even if the user never opens the picker.
        countryCode = mCodePicker.getDefaultCountryCode();
        mCodePicker.resetToDefaultCountry();

        // Restores the tab used for the last login attempt; doLogin saves this value before
        // sending a request.
        loginType = PrefsUtils.get(this, "login_type", 0);
        switchLoginType(loginType);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_login_oversea);
    }

    @Override
    public void initListeners() {
        mEtPhonePwd.setOnEditorActionListener(editorActionListener);
        mEtEmailPwd.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Lets the keyboard submit the form: Send or Done, or an Enter key-down from a hardware
     * keyboard, runs doLogin, and returning true consumes the event so the keyboard action does
     * nothing more.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
                    .getAction() == KeyEvent.ACTION_DOWN)) {
                doLogin();
                return true;
            }
            return false;
        }
    };

    /**
     * 切换登陆类型
     * @param loginType 0 手机，1 邮箱
     */
    private void switchLoginType(int loginType){
        if(loginType == 0){
            mEmailView.setVisibility(View.GONE);
            mPhoneView.setVisibility(View.VISIBLE);
            mIvEmailTag.setVisibility(View.INVISIBLE);
            mIvPhoneTag.setVisibility(View.VISIBLE);
        }else{
            mPhoneView.setVisibility(View.GONE);
            mEmailView.setVisibility(View.VISIBLE);
            mIvEmailTag.setVisibility(View.VISIBLE);
            mIvPhoneTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 登陆成功后，切换用户，则宝宝的信息应该相应的刷新
     */
    private void refreshUserState(UserInfoEntity user) {
        if (lastUserId != user.getId()) {
            resetDiaperSettings();
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.USER_SWITCH));
            BabyEntity baby = MainApplication.getInstance().getBaby(user.getBabyId());
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
        } else {
            if (lastBabyId != user.getBabyId()) {
                BabyEntity baby = MainApplication.getInstance().getBaby(user.getBabyId());
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
            }
        }

    }

    /**
     * 切换用户时清空吸水性、透气性、舒适度的设置
     */
    private void resetDiaperSettings() {
        // "--" is written in place of the three stored values, so the new user's screens start
        // without the previous user's values.
        PrefsUtils.put(this, "waterAbsorption", "--");
        PrefsUtils.put(this, "airPermeability", "--");
        PrefsUtils.put(this, "comfortable", "--");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_login_by_phone:
                loginType = 0;
                switchLoginType(0);
                break;
            case R.id.login_tv_login_by_email:
                loginType = 1;
                switchLoginType(1);
                break;
            case R.id.login_bt_login:
                doLogin();
                break;
            case R.id.login_tv_language:
                Intent intent = new Intent(this, LanguageActivity.class);
                // Extra "flag" 1 is passed to the language screen when it is opened from login.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.login_tv_register:
                openActivity(RegisterPhoneActivity.class);
                break;
            case R.id.login_tv_forgot_pwd:
                // The forgot-password screen follows the active tab: phone recovery for 0, email
                // recovery otherwise.
                Class forgotPwdActivity = loginType == 0 ? ForgotPhonePwdActivity.class : ForgotPwdActivity.class;
                openActivity(forgotPwdActivity);
                break;
            case R.id.share_invite_iv_facebook:
                authorizeThirdParty(Facebook.NAME);
                break;
            case R.id.share_invite_iv_twitter:
                authorizeThirdParty(Twitter.NAME);
                break;
            case R.id.share_invite_iv_instagram:
                authorizeThirdParty(Instagram.NAME);
                break;
            default:
                break;
        }
    }

    /**
     * 第三方授权登录
     *
     * @param name 平台名称
     */
    private void authorizeThirdParty(String name) {
        isShowLoading = true;
        DialogHelper.showLoadingDialog(this, getString(R.string.authorize_request));
        Platform platform = ShareSDK.getPlatform(this, name);

        // 已授权过则直接用已有的用户信息登录
        if (platform.isValid() && !StringUtils.isEmpty(platform.getDb().getUserId())) {
            UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
            return;
        }
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);

        platform.showUser(null);
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(UserInfoEntity user) {
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.LOGIN_NOTICE));
        lastUserId = PrefsUtils.get(getApplicationContext(), "id", -1);
        lastBabyId = PrefsUtils.get(getApplicationContext(), "baby_id", 0);
        PrefsUtils.put(getApplicationContext(), "baby_id", user.getBabyId());
        PrefsUtils.put(getApplicationContext(), "id", user.getId());
        MainApplication.getInstance().saveUserInfo(user);
        MainApplication.setActive(true);
        MainApplication.getInstance().cancelTasks();

        // 初始化个人配置
        PersonConfigEntity personConfigEntity = new PersonConfigEntity();
        personConfigEntity.setBabyId(user.getBabyId());
        personConfigEntity.setUserId(user.getId());
        MainApplication.getInstance().getPersonConfigDao().insert(personConfigEntity);

        PrefsUtils.put(getApplicationContext(), "phone", user.getPhone());
        PrefsUtils.put(getApplicationContext(), "email", user.getEmail());
        PrefsUtils.put(getApplicationContext(), "nickname", user.getName());
        // Saves the password from the active tab; onResume later loads this single value into both
        // password variables.
        PrefsUtils.put(getApplicationContext(), "mid", loginType == 0 ? pwdForPhone : pwdForEmail);
        PrefsUtils.put(getApplicationContext(), "head", user.getHeadPic());
        PrefsUtils.put(getApplicationContext(), "is_outline_login", true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
                LogUtils.debug(TAG, "MSG_USERID_FOUND");
                break;
            case MSG_LOGIN:
                LogUtils.debug(TAG, "MSG_LOGIND_SUCCESS");
                // Binds the platform's user id, name, icon and platform name to an account on the
                // server, then switches the loading dialog to the login text until onMessage
                // dismisses it.
                Platform platform = (Platform) msg.obj;
                if (null != platform) {
                    RequestHelper.bindThirdPlatform(this, platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getUserIcon(), platform.getDb().getPlatformNname());
                    DialogHelper.showLoadingDialog(this, getString(R.string.login_loading));
                }
                break;
            case MSG_AUTH_CANCEL:

                // Only clears the flag, so a later LOGIN_THIRD event no longer changes the loading
                // text.
                isShowLoading = false;
                //取消授权
                LogUtils.debug(TAG, "MSG_AUTH_CANCEL " + isShowLoading);
                break;
            case MSG_AUTH_ERROR:
                DialogHelper.dismissLoadingDialog();

                //授权失败
                final String exceptionName = msg.obj.getClass().getSimpleName();
                LogUtils.debug(TAG, "MSG_AUTH_ERROR " + exceptionName);
                int resId = R.string.name_sharesdk_fail;
                if ("WechatClientNotExistException".equals(exceptionName) ||
                        "WechatTimelineNotSupportedException".equals(exceptionName)) {
                    resId = R.string.name_sharesdk_wechat;
                }
                String tips = getString(resId);

                DialogHelper.showToast(this, tips);
                break;
            case MSG_AUTH_COMPLETE:
                //授权成功
                LogUtils.debug(TAG, "MSG_AUTH_COMPLETE");
                break;
        }
        return false;
    }

    @Override
    public void onMessage(TaskMessage msg, Object... res) {
        super.onMessage(msg, res);
        DialogHelper.dismissLoadingDialog();
        // 1000 为请求成功
        if (msg.resultCode == 1000) {
            // 1 为登录请求
            if (msg.taskId == 1) {
                LoginEntity login = (LoginEntity) msg.result;
                if (login != null && login.getUser() != null) {
                    // Logins marked with "third" equal to "1" save the platform name, icon and
                    // user id so later screens know it was a social login; onResume also checks
                    // "login_third" to leave the password fields empty.
                    if (msg.params.getString("third").equals("1")) {
                        PrefsUtils.put(this, "login_third", true);
                        PrefsUtils.put(this, "third_icon",
                                msg.params.getString("headPic"));
                        PrefsUtils.put(this, "third_name",
                                msg.params.getString("userName"));
                        PrefsUtils.put(this, "third_userid",
                                msg.params.getString("userId"));
                        PrefsUtils.put(this, "plat", msg.params.getString("plat"));
                    } else {
                        PrefsUtils.put(this, "login_third", false);
                    }

                    // Session first, then saveLoginInfo, then refreshUserState: refreshUserState
                    // compares against the previous ids that saveLoginInfo records, so swapping
                    // the last two would compare against stale values.
                    MainApplication.getInstance().setSessionId(login.getSessionId());
                    saveLoginInfo(login.getUser());

                    refreshUserState(login.getUser());

                    MainApplication.setActive(true);
                    openActivity(MainActivity.class);
                    finish();
                } else {
                    if (StringUtils.isEmpty(msg.errorMsg)) {
                        DialogHelper.showToast(this, R.string.login_fail);
                    } else {
                        DialogHelper.showToast(this, msg.errorMsg);
                    }
                }
            }
        } else {
            // Without a network, a user who has logged in before, meaning the stored id is not the
            // default -1, still goes straight to the main screen after the toast.
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);

                // 无网络时已登录过的用户直接进入主页
                if (PrefsUtils.get(getApplicationContext(), "id", -1) != -1) {
                    MainApplication.setActive(true);
                    openActivity(MainActivity.class);
                    finish();
                }
            } else {
                if (StringUtils.isEmpty(msg.errorMsg)) {
                    DialogHelper.showToast(this, R.string.unknow_exception);
                } else {
                    DialogHelper.showToast(this, msg.errorMsg);
                }
            }
        }
    }

    private void showExitDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(this,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.login_exit_app),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getResources().getString(R.string.ble_exit_app),
                new DialogInterface.OnClickListener() {
                    // Confirming closes this screen and then calls MainApplication.exit with the
                    // application context.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        MainApplication.exit(LoginActivity.this.getApplicationContext());
                    }
                });

        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * Warns that the account was signed in on another phone; relogin retries with the current
     * fields.
     */
    private void showOtherPhoneDialog() {

        ConfirmDialog dialog = ConfirmDialog.create(this,
                getResources().getString(R.string.baby_notice),
                getResources().getString(R.string.login_other_phone),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getResources().getString(R.string.login_relogin),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doLogin();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    /**
     * Checks the network before the inputs, so an offline tap shows only the network toast. The
     * tab is saved only once inputs pass, and the loading dialog opens after the request is sent;
     * onMessage dismisses it.
     */
    private void doLogin() {

        // 判断网络状态
        if (!NetStateUtils.isNetworkAvailable(this)) {
            DialogHelper.showToast(this, R.string.net_error);
            return;
        }

        if (!checkInput()) {
            return;
        }
        PrefsUtils.put(this, "login_type", loginType);

        if (loginType == 0) {

            RequestHelper.loginByPhone(this,countryCode, phone, pwdForPhone);
        } else {
            RequestHelper.loginByEmail(this, email, pwdForEmail);
        }
        DialogHelper.showLoadingDialog(this, getString(R.string.login_loading));
    }

    /**
     * 检查输入
     *
     * @return true 合法，false 非法
     */
    private boolean checkInput() {
        if(loginType == 0){
            phone = mEtPhone.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                DialogHelper.showToast(this, R.string.login_is_null);
                return false;
            }
            pwdForPhone = mEtPhonePwd.getText().toString().trim();
            if (pwdForPhone.length() < 6) {
                mEtPhonePwd.requestFocus();
                mEtPhonePwd.setError(getString(R.string.login_pwd_error), errorIcon());
                return false;
            }
        }else{
            email = mEtEmail.getText().toString().trim();
            if(StringUtils.isEmpty(email)){
                DialogHelper.showToast(this, R.string.login_email_null);
                return false;
            }
            pwdForEmail = mEtEmailPwd.getText().toString().trim();
            if(pwdForEmail.length() < 6){
                mEtEmailPwd.requestFocus();
                mEtEmailPwd.setError(getString(R.string.login_pwd_error), errorIcon());
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        phone = PrefsUtils.get(this, "phone", "");
        email = PrefsUtils.get(this, "email","");

        pwdForEmail = pwdForPhone = PrefsUtils.get(this, "mid", "");
        if (!PrefsUtils.get(this, "login_third", false)) {
            if(loginType == 0){
                mEtPhone.setText(phone);
                mEtPhonePwd.setText(pwdForPhone);
            }else {
                mEtEmail.setText(email);
                mEtEmailPwd.setText(pwdForEmail);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ShareSDK that initData started with the same application context.
        ShareSDK.stopSDK(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        // Closes any loading dialog so it does not stay shown while the screen is in the
        // background.
        DialogHelper.dismissLoadingDialog();
    }

    // 8 为获取用户信息的操作
    @Override
    public void onCancel(Platform platform, int actioin) {
        // Only cancellations of that action are forwarded; others are ignored.
        if (actioin == 8) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform platform, int actioin,
                           HashMap<String, Object> res) {
        // After MSG_AUTH_COMPLETE it posts MSG_LOGIN with the platform, the same message the
        // cached-token branch in authorizeThirdParty sends, so both paths bind the same way.
        if (actioin == 8) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int actioin, Throwable err) {
        // Errors of that action reach handleMessage with the throwable as obj, which is where the
        // tip text is chosen; every error, whatever the action, has its stack trace printed.
        if (actioin == 8) {
            Message msg = new Message();
            msg.what = MSG_AUTH_ERROR;
            msg.arg1 = actioin;
            msg.obj = err;
            UIHandler.sendMessage(msg, this);
        }
        err.printStackTrace();
    }

    /**
     * EventBus calls this method on the main thread; only LOGIN_THIRD is handled, and it changes
     * the loading text once while a third-party authorization is pending.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            switch (event.type) {
                case LOGIN_THIRD:
                    if (isShowLoading) {
                        isShowLoading = false;
                        DialogHelper.showLoadingDialog(this, getString(R.string.authorize_login));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
