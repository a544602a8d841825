/*
 * Requests a password-reset email for the address the user enters. The field is prefilled from the
 * saved "email" preference; the confirm button checks only that the address is non-empty, sends
 * the request and shows a loading dialog. onMessage closes the dialog, reports failures, and on a
 * successful reply to task 181 shows a confirmation and finishes. A menu item switches to the
 * phone-based ForgotPhonePwdActivity.
 */
package com.calbenex.diapersapp.activity.start.oversea;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity of 找回密码
 */
public class ForgotPwdActivity extends BaseActivity {
    @ViewInject(id = R.id.login_forgot_et_email)
    private EditText mEtEmail;

    @ViewInject(id = R.id.login_forgot_bt_modify, click = true)
    private Button mBtModify;

    /**
     * Trimmed field text, refreshed by validateEmail before each send.
     */
    private String email;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_pwd_forgot_oversea);
    }

    @Override
    public void initView() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.login_forgot_pwd_title));

        email = PrefsUtils.getString(this, "email", "");
        mEtEmail.setText(email);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onMessage(TaskMessage msg, Object... objs) {
        super.onMessage(msg, objs);

        DialogHelper.dismissLoadingDialog();

        // Any result code other than 1000 is a failure; offline state is reported ahead of the
        // server's message.
        if (msg.resultCode != 1000) { // 出现异常
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);
            } else {
                if (!StringUtils.isEmpty(msg.errorMsg)) {
                    DialogHelper.showToast(this, msg.errorMsg);
                } else {
                    DialogHelper.showToast(this, R.string.unknow_exception);
                }
            }

            return;
        }

        switch (msg.taskId) {
            case 181: // 发送找回密码邮件
                SimpleResultEntity simpleResultEntity = (SimpleResultEntity) msg.result;
                // A success code with a missing or non-OK entity still counts as a failed send,
                // and the server's errorMsg is shown when present.
                if (simpleResultEntity != null && simpleResultEntity.isResultOk()) {
                    DialogHelper.showToast(this, R.string.find_pwd_en_send_email_success);
                    finish();
                } else {
                    if (!StringUtils.isEmpty(msg.errorMsg)) {
                        DialogHelper.showToast(this, msg.errorMsg);
                    } else {
                        DialogHelper.showToast(this, R.string.find_pwd_en_send_email_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean validateEmail() {
        // Only emptiness is checked, so any non-blank text is sent as the address.
        email = mEtEmail.getText().toString().trim();

        if (StringUtils.isEmpty(email)) {
            DialogHelper.showToast(this, R.string.register_email_error);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forgot_bt_modify: //点击确定
                if (validateEmail()) {
                    // The loading dialog opened here is closed by onMessage when the reply
                    // arrives.
                    RequestHelper.sendPasswordResetEmail(this, email);
                    DialogHelper.showLoadingDialog(this, getString(R.string.find_pwd_en_loading));
                }
                break;
            default:
                break;
        }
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
            case R.id.menu_modify_pwd:
                // Finishes and opens the phone reset screen, whose own menu item leads back here.
                finish();
                openActivity(ForgotPhonePwdActivity.class);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // Reuses the modify_pwd menu and retitles its item, whereas the phone screen inflates
        // modify_pwd_oversea without a new title.
        getMenuInflater().inflate(R.menu.modify_pwd, menu);

        menuItem = menu.findItem(R.id.menu_modify_pwd);
        menuItem.setTitle(getString(R.string.login_find_password_by_phone));
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session tracking for the analytics agent, paired with the calls in onPause.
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
