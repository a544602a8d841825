/*
 * Collects a feedback type, text and optional contact, sends them through RequestHelper, and
 * handles the asynchronous replies in onMessage by task id. For type 2 with an existing log file,
 * the log is uploaded first as task 100. The message returned from that upload becomes filePath,
 * which is then passed to the two feedback requests. All other cases send the feedback requests at
 * once. A result code other than 1000 shows an error toast and closes the loading dialog, and a
 * successful task 61 closes the screen. Leaving with unsent text asks for confirmation first.
 */
package com.calbenex.diapersapp.activity.setting;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.util.ToastUtils;
import com.calbenex.lib.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Description : 反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    @ViewInject(id = R.id.feedback_group)
    private RadioGroup mRadioGroup;

    @ViewInject(id = R.id.feedback_et_advice)
    private EditText mEtContent;

    @ViewInject(id = R.id.feedback_et_phone)
    private EditText mEtPhone;

    @ViewInject(id = R.id.feedback_tv_limit_text)
    private TextView mTvLimit;

    @ViewInject(id = R.id.feedback_cb_error)
    private CheckBox mCbUpload;

    /**
     * Set to 1, 2 or 3 by the radio group and starts at 1. Unknown radio ids keep the previous
     * value.
     */
    private int type = 1;
    private String content;
    private String contact;
    /**
     * Stays 0 when there is no current user.
     */
    private int userId;
    /**
     * Null until a successful task 100 sets it. On the direct path it is sent as it stands.
     */
    private String filePath;// 上传日志返回的地址

    private UserInfoEntity user;// 用户信息

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.feedback));

        user = MainApplication.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getId();
        }
    }

    @Override
    public void initListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.feedback_radio1:
                        type = 1;
                        break;
                    case R.id.feedback_radio2:
                        type = 2;
                        break;
                    case R.id.feedback_radio3:
                        type = 3;
                        break;
                    default:
                        break;
                }

                // The checkbox is shown only for type 2, the one type for which submitFeedback
                // tries a log upload.
                if (type == 2) {
                    mCbUpload.setVisibility(View.VISIBLE);
                } else {
                    mCbUpload.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The length filter stops input at 200 characters, the same number the counter below
        // counts down from.
        mEtContent.setFilters(new InputFilter[]{AppConfig.createEmojiFilter(), new InputFilter.LengthFilter(200)});
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the characters left. Example: 150 typed gives "50". Negative values are
                // clamped to "0".
                if (charSequence.length() == 0) {
                    mTvLimit.setText("200");
                } else {
                    int len = 200 - mEtContent.getText().toString().length();
                    if (len >= 0) {
                        mTvLimit.setText(len + "");
                    } else {
                        mTvLimit.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME actions usually arrive with a null keyEvent, hence the null check. A
                // hardware Enter counts only on key down, so one press submits once.
                if (i == EditorInfo.IME_ACTION_SEND
                        || i == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitFeedback();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        menu.findItem(R.id.menu_feedback).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The text is trimmed, so whitespace-only input counts as empty and the screen
                // closes without asking.
                content = mEtContent.getText().toString().trim();
                if (!StringUtils.isEmpty(content)) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.menu_feedback:
                submitFeedback();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, either by asking first or by finishing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            content = mEtContent.getText().toString().trim();
            if (!StringUtils.isEmpty(content)) {
                showExitConfirmDialog();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {
        super.onMessage(msg, params);
        // 1000 is treated as success. The error toast is chosen in this order: no network, then an
        // empty server message, then the server's own message.
        if (msg.resultCode != 1000) {
            if (!NetStateUtils.isNetworkAvailable(this)) {
                DialogHelper.showToast(this, R.string.net_error);
            } else if (StringUtils.isEmpty(msg.errorMsg)) {
                DialogHelper.showToast(this, R.string.feedback_upload_fail);
            } else {
                DialogHelper.showToast(this, msg.errorMsg);
            }
            DialogHelper.dismissLoadingDialog();
            return;
        }
        SimpleResultEntity result = null;
        switch (msg.taskId) {
            // On success both feedback requests go out, and the loading dialog stays up until a
            // later message. On failure the flow stops here, and filePath is reset to null.
            case 100:// 上传日志
                result = (SimpleResultEntity) msg.result;
                if (result != null && result.isResultOk()) {
                    filePath = result.getMessage();
                    RequestHelper.sendPersonalSuggest(this, type, content, contact, userId, filePath);
                    RequestHelper.sendSuggestReport(this, type, content, contact, user, filePath);
                } else {
                    DialogHelper.showToast(this, R.string.feedback_upload_fail);
                    DialogHelper.dismissLoadingDialog();
                    filePath = null;
                }
                break;
            // Only a successful task 61 finishes the screen. Other task ids fall through to
            // default without dismissing anything.
            case 61:// 提交反馈结果
                DialogHelper.dismissLoadingDialog();
                result = (SimpleResultEntity) msg.result;
                if (result != null && result.isResultOk()) {
                    filePath = result.getMessage();
                    DialogHelper.showToast(this, R.string.feedback_upload_success);
                    finish();
                } else {
                    DialogHelper.showToast(this, R.string.feedback_upload_fail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    private void showExitConfirmDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(this,
                getResources().getString(R.string.feedback), getResources()
                        .getString(R.string.feedback_notice),
                getResources().getString(R.string.feedback_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }, getResources().getString(R.string.feedback_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitFeedback();
                        dialogInterface.dismiss();
                    }
                });
        dialog.setThemeColor(R.color.common_color);
        dialog.show();
    }

    private void submitFeedback() {
        // validateInput also fills content and contact, which the requests below read.
        if (!validateInput()) {
            return;
        }
        if (type == 2) {
            submitFeedbackWithLogFile();
        } else {
            RequestHelper.sendPersonalSuggest(this, type, content, contact, userId, filePath);
            RequestHelper.sendSuggestReport(this, type, content, contact, user, filePath);
        }

        // The loading dialog is opened after the requests are started. onMessage is what
        // dismisses it.
        DialogHelper.showLoadingDialog(this,
                getString(R.string.setting_upload_file));
    }

    /**
     * 检测输入值
     */
    private boolean validateInput() {
        content = mEtContent.getText().toString().trim();
        contact = mEtPhone.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.feedback_not_content);
            return false;
        }
        // 联系方式为空时默认取当前用户的信息
        if (StringUtils.isEmpty(contact) && user != null) {
            // Fallback contact. Example: a user with phone P and id 7 gives "phone:P userId:7".
            // With no user, the contact stays empty.
            contact = "phone:" + user.getPhone() + " userId:" + user.getId();
        }
        return true;
    }

    /**
     * 上传日志文件
     */
    private void submitFeedbackWithLogFile() {
        String logFilePath = MainApplication.getInstance().getLogFilePath();
        File logFile = new File(logFilePath);
        // Without the file the flow drops back to the direct send, using whatever filePath
        // currently holds.
        if (logFile.exists()) {// 判断文件存不存在
            RequestHelper.uploadFile(this, logFilePath);
        } else {
            RequestHelper.sendPersonalSuggest(this, type, content, contact, userId, filePath);
            RequestHelper.sendSuggestReport(this, type, content, contact, user, filePath);
        }
    }

}
