/*
 * Changes the user's password. Three fields are checked locally, a change request is sent, and the
 * reply comes back through onMessage. The same validate-then-request sequence runs from the
 * keyboard action on the repeat field, from a button click and from an action-bar menu item.
 * validateInput fills pwd1, pwd2 and pwd3, which the request and then the success handler read. On
 * success the new password is saved under the "mid" preference and the screen closes.
 */
package com.calbenex.diapersapp.activity.setting;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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

public class PwdModifyActivity extends BaseActivity {
  @ViewInject(id = R.id.setting_pwd_et_new)
  private EditText mEtNew;
  @ViewInject(id = R.id.setting_pwd_et_original)
  private EditText mEtOriginal;
  @ViewInject(id = R.id.setting_pwd_et_repeat_new)
  private EditText mEtNewRepeat;

  /**
   * pwd1 is the original password, pwd2 the new one and pwd3 its repeat, all trimmed. They are
   * written only by validateInput. onMessage reads pwd2 after the asynchronous reply, so it holds
   * the value that was sent unless validation ran again in between.
   */
  private String pwd1;
  private String pwd2;
  private String pwd3;

  @Override
  public void initData() {
    ActionBar actionBar = getSupportActionBar();
    // The action bar is used without a null check, so this screen requires a theme that supplies
    // one.
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(R.string.setting_pwd_modify);
  }

  @Override
  public void onMessage(TaskMessage msg, Object... param) {
    super.onMessage(msg, param);
    // The loading dialog is dismissed for every message, before the result is examined.
    DialogHelper.dismissLoadingDialog();
    // Only result code 1000 with task 4 is handled as the reply. Code 1000 with any other task
    // does nothing beyond closing the dialog. Any other code shows the network error if the device
    // is offline, and otherwise the generic failure toast.
    if (msg.resultCode == 1000) {
      SimpleResultEntity data = (SimpleResultEntity) msg.result;
      if (msg.taskId == 4) {
        // A null or not-OK result counts as failure. The server's errorMsg is shown when present,
        // and otherwise the generic failure text.
        if (null != data && data.isResultOk()) {
          DialogHelper.showToast(this, R.string.setting_pwd_mofidy_success);
          // The stored value becomes the new password, so the next original-password check
          // compares against it.
          PrefsUtils.putString(this, "mid", pwd2);
          finish();
        } else {
          if (!StringUtils.isEmpty(msg.errorMsg)) {
            DialogHelper.showToast(this, msg.errorMsg);
          } else {
            DialogHelper.showToast(this, R.string.setting_pwd_mofidy_fail);
          }
        }
      }
    } else {
      if (!NetStateUtils.isNetworkAvailable(this)) {
        DialogHelper.showToast(this, R.string.net_error);
      } else {
        DialogHelper.showToast(this, R.string.setting_pwd_mofidy_fail);
      }
    }
  }

  private boolean validateInput() {
    // With no stored value the default is empty, and the original-password comparison below is
    // skipped.
    String mid = PrefsUtils.getString(this, "mid", "");
    pwd1 = mEtOriginal.getText().toString().trim();
    pwd2 = mEtNew.getText().toString().trim();
    pwd3 = mEtNewRepeat.getText().toString().trim();
    // Checks run in a fixed order: all fields filled, original equals stored, repeat equals new,
    // and new has at least 6 characters. The first failure focuses its field and stops. For
    // example, new and repeat both "abc12" pass the match check but fail on length (5 < 6) at the
    // new field.
    if (StringUtils.isEmpty(pwd1) || StringUtils.isEmpty(pwd2) || StringUtils.isEmpty(pwd3)) {
      DialogHelper.showToast(PwdModifyActivity.this, R.string.setting_pwd_not_null);
      return false;
    }
    if (!StringUtils.isEmpty(mid) && !mid.equals(pwd1)) {
      mEtOriginal.requestFocus();
      mEtOriginal.setError(
          getString(R.string.setting_pwd_original_not_right),
          errorIcon());
      return false;
    }
    if (!pwd2.equals(pwd3)) {
      mEtNewRepeat.requestFocus();
      mEtNewRepeat.setError(
          getString(R.string.setting_pwd_not_equal),
          errorIcon());
      return false;
    }
    if (pwd2.length() < 6) {
      mEtNew.requestFocus();
      mEtNew.setError(
          getString(R.string.setting_pwd_length_short),
          errorIcon());
      return false;
    }
    return true;
  }

  @Override
  public void initListeners() {
    mEtNewRepeat.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The action fires on Done, on Send, or on a hardware Enter key-down. Returning true
            // consumes the event whether or not validation passed.
            if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null
                    && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
              if (validateInput()) {
                DialogHelper.showLoadingDialog(
                    PwdModifyActivity.this, getString(R.string.setting_pwd_modify_loading));
                RequestHelper.changeUserPassword(PwdModifyActivity.this, pwd1, pwd2);
              }
              return true;
            }
            return false;
          }
        });
  }

  @Override
  public void initContentView() {
    setContentView(R.layout.activity_pwd_modify);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.affirm_change_password:
        if (validateInput()) {
          DialogHelper.showLoadingDialog(
              PwdModifyActivity.this, getString(R.string.setting_pwd_modify_loading));
          RequestHelper.changeUserPassword(PwdModifyActivity.this, pwd1, pwd2);
        }
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu item is forced to always show in the action bar rather than in overflow.
    getMenuInflater().inflate(R.menu.modify_pwd, menu);
    // NOTE 加到 action bar 上面
    MenuItem menuItem = menu.findItem(R.id.menu_modify_pwd);
    menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menu_modify_pwd:
        // This case has no break, but as the last case it simply leaves the switch before the
        // superclass call.
        if (validateInput()) {
          DialogHelper.showLoadingDialog(
              PwdModifyActivity.this, getString(R.string.setting_pwd_modify_loading));
          RequestHelper.changeUserPassword(PwdModifyActivity.this, pwd1, pwd2);
        }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Analytics page and session tracking, paired with the start calls in onResume.
    MobclickAgent.onPageEnd(getClass().getName());
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getName());
    MobclickAgent.onResume(this);
  }
}
