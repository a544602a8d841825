/*
 * Registers a new account by email and password, then logs the user straight in. initView turns
 * the tail of the agreement text into a link and pre-fills the email from the first device account
 * whose name looks like an email. The Next button and the Done/Send/Enter action on the
 * repeat-password field both run validateInput and then send registerByEmail behind a loading
 * dialog. The reply arrives in onMessage, where a successful response with a user stores the
 * session, calls saveLoginState before handleUserChange, records an analytics event, finishes the
 * earlier activities and opens MainActivity.
 */
package com.calbenex.diapersapp.activity.start.oversea;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.PersonConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.LinkSpan;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PhoneValidator;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.diapersapp.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * @description: 注册界面
 */
public class RegisterActivity extends BaseActivity {
    @ViewInject(id = R.id.register_et_email)
    private EditText mEtEmail;
    @ViewInject(id = R.id.register_et_password)
    private EditText mEtPwd;
    @ViewInject(id = R.id.register_et_password_repeat)
    private EditText mEtPwdRepeat;
    @ViewInject(id = R.id.register_tv_agreement)
    private TextView mTvAgreement;
    @ViewInject(id = R.id.register_bt_next, click = true)
    private Button mBtNext;
    private WebViewDialog mWebDialog;
    /**
     * Set by validateInput from the trimmed field text and read again in onMessage, so the
     * password saved after a successful reply is the one last validated.
     */
    private String email, password;

    /**
     * Holds the user id that was stored in preferences before this login. saveLoginState fills it
     * and handleUserChange compares against it, so the two must run in that order.
     */
    private int lastUserId;

    @Override
    public void initView() {
        // 初始化ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.register));
        // 构造窗口
        mWebDialog = new WebViewDialog(this, true);
        // 设置生效的跳转文字
        SpannableString spanString = new SpannableString(mTvAgreement.getText());
        // Only the tail of the agreement text becomes the link. Text of 25 characters or fewer
        // links its last 7 characters (length 20 gives start 13), and longer text links its last
        // 24 (length 40 gives start 16).
        int len = spanString.length(), start;
        if (len <= 25)
            start = len - 7;
        else
            start = len - 24;
        spanString.setSpan(new LinkSpan(new View.OnClickListener() {
            // 点击跳转事件
            @Override
            public void onClick(View v) {
                // Title, button and URL are set again on every tap, so each click reloads the
                // agreement page; the agree button only dismisses the dialog.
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
        // LinkMovementMethod is needed for the LinkSpan inside the TextView to receive clicks.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccounts();
        // email is still null at this point because only validateInput assigns it. The first
        // account whose name passes PhoneValidator.isEmail is copied into the field and the loop
        // stops; with no such account the field keeps its layout text.
        for (Account account : accounts) {
            if (StringUtils.isEmpty(email) && PhoneValidator.isEmail(account.name)) {
                mEtEmail.setText(account.name);
                break;
            }
        }
    }

    @Override
    public void onMessage(TaskMessage message, Object... results) {
        super.onMessage(message, results);
        // The loading dialog shown when the request was sent is closed for every reply. Any result
        // code other than 1000 is handled as a failure, and the toast prefers the network-down
        // message, then the server's error text, then a generic message.
        DialogHelper.dismissLoadingDialog();
        // 判断返回活动
        if (message.resultCode != 1000) {
            // 提示错误
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);
            } else if (!StringUtils.isEmpty(message.errorMsg)) {
                DialogHelper.showToast(this, message.errorMsg);
            } else {
                DialogHelper.showToast(this, R.string.unknow_exception);
            }
            return;
        }
        // 处理返回数据
        if (message.taskId == 180) {
            // Only task id 180 is handled here; replies with any other id fall through with
            // nothing done.
            LoginEntity result = (LoginEntity) message.result;
            // A success code without a user object is still reported as a failed registration.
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
            // saveLoginState must come first because it reads the old stored id into lastUserId
            // before overwriting it, and handleUserChange then compares against that value.
            saveLoginState(result.getUser(), password);
            handleUserChange(result.getUser());// 判断用户是否有改变
            // login_type 1 marks an email registration; the phone screen writes 0 instead.
            PrefsUtils.put(this, "login_type", 1);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("userId", result.getUser().getId() + "");
            hashMap.put("name", result.getUser().getName());
            hashMap.put("date", DateUtils.formatDate(System.currentTimeMillis()));
            MobclickAgent.onEvent(this, "user", hashMap);
            if (BaseApplication.activityStack.size() > 1) {
                //finish当前所在的act之前的所有act，即登陆和欢迎界面
                try {
                    // Finishes every stack entry except the last one, walking from index size-2
                    // down to 0. Any exception here is swallowed, so the switch to MainActivity
                    // still happens.
                    for (int i = BaseApplication.activityStack.size() - 2; i >= 0; i--) {
                        BaseApplication.activityStack.get(i).finish();
                    }
                } catch (Exception e) {
                }
            }
            MainApplication.setActive(true);
            openActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void initListeners() {
        mEtPwdRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send or a hardware Enter key-down all submit. Returning true consumes the
                // action even when validation fails.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (validateInput()) {
                        // 提交注册
                        RequestHelper.registerByEmail(RegisterActivity.this, email, password);
                        DialogHelper.showLoadingDialog(RegisterActivity.this,
                                getString(R.string.register_phone_loading));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_register_oversea);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // The home case finishes the activity but still returns the superclass result.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_bt_next:
                if (validateInput()) {
                    // 提交注册
                    RequestHelper.registerByEmail(this, email, password);
                    DialogHelper.showLoadingDialog(this, getString(R.string.register_phone_loading));
                }
                break;
        }
    }

    /**
     * @param ue 用户信息
     * @return void 返回类型
     * @description: 登录时判断是否切换了用户
     */
    private void handleUserChange(UserInfoEntity ue) {
        // Example: stored id 7 and new id 9 differ, so diaper stats are cleared and USER_SWITCH
        // and UPDATE_BABY_INFO are posted. When no id was stored, lastUserId is -1. When the ids
        // match, nothing is posted.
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
        // Posts LOGIN_NOTICE and captures the previous id, then overwrites id and baby_id and
        // saves the user info. It also inserts a PersonConfigEntity pairing the user with the
        // baby, and stores the profile keys including the email.
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.LOGIN_NOTICE));
        // 保存更新的lastUserId
        lastUserId = PrefsUtils.get(getApplicationContext(), "id", -1);
        // 记录用户ID
        PrefsUtils.put(RegisterActivity.this, "baby_id", ue.getBabyId());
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
        PrefsUtils.put(getApplicationContext(), "email", ue.getEmail());
        PrefsUtils.put(getApplicationContext(), "nickname", ue.getName());
        PrefsUtils.put(getApplicationContext(), "head", ue.getHeadPic());
        PrefsUtils.put(getApplicationContext(), "is_outline_login", true);
    }

    /**
     * @return boolean 返回类型
     * @description: 验证用户输入信息
     */
    private boolean validateInput() {
        // Assigns the email and password fields as a side effect; the caller then passes them to
        // registerByEmail.
        email = mEtEmail.getText().toString().trim();
        password = mEtPwd.getText().toString().trim();
        String passwordRepeat = mEtPwdRepeat.getText().toString().trim();
        // Checks stop at the first failure, in this order: empty email, empty password, mismatch
        // with the repeat field, then a length under 6 ("abc12" fails, "abc123" passes). The email
        // is only checked for emptiness here.
        if (StringUtils.isEmpty(email)) {
            DialogHelper.showToast(this, R.string.register_email_error);
            return false;
        }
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
        return true;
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
