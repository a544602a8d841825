/*
 * Creates a baby when none is stored under "baby_id", otherwise edits that baby. Save checks name,
 * birthday and relation, then sends request 7. A picked head picture is scaled, saved locally and
 * uploaded (101). onMessage dispatches replies by task id: 101 keeps the picture address and, for
 * an existing baby, sends a picture-only 7. A full 7 stores the returned user and baby id and
 * fetches the baby (8). 8 stores the baby, posts a refresh event and closes the screen.
 */
package com.calbenex.diapersapp.activity.setting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.diapersapp.view.DialogHelper;
import com.calbenex.diapersapp.view.popup.OptionsPickerPopup;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * 宝宝资料：没有宝宝时新建，有宝宝时（创建者）编辑。保存为请求 7，头像先上传（101）。
 */
public class BabyInfoEditActivity extends BaseActivity {

    @ViewInject(id = R.id.baby_edit_iv_head, click = true)
    private CircleImageView mIvHead;
    @ViewInject(id = R.id.baby_edit_et_name)
    private EditText mEtName;
    @ViewInject(id = R.id.baby_edit_rb_boy)
    private RadioButton mRbBoy;
    @ViewInject(id = R.id.baby_edit_rb_girl)
    private RadioButton mRbGirl;
    @ViewInject(id = R.id.baby_edit_tv_birthday, click = true)
    private TextView mTvBirthday;
    @ViewInject(id = R.id.baby_edit_tv_relation, click = true)
    private TextView mTvRelation;
    @ViewInject(id = R.id.baby_edit_bt_save, click = true)
    private Button mBtSave;

    /**
     * The baby being edited; null while a new one is created.
     */
    private BabyEntity baby;
    private Date birthday;
    private Relation relation;
    private String headPic;
    private OptionsPickerPopup relationPopup;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_baby_info_edit);
    }

    @Override
    public void initParams() {
        // The result decides the title in initView and the prefilled fields in initData.
        baby = MainApplication.getInstance().getBaby(PrefsUtils.getInt(this, "baby_id", 0));
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(baby != null ? R.string.baby_edit_title : R.string.stat_baby_add);
        }
        relationPopup = new OptionsPickerPopup(this);
        // Rows come from the relation_name array, and the picked row index goes to
        // Relation.getRelation(int), so the array's order must match that mapping.
        relationPopup.setPickerData(relationPopup.toList(getResources().getStringArray(R.array.relation_name)));
    }

    @Override
    public void initData() {
        UserInfoEntity user = MainApplication.getInstance().getCurrentUser();
        // The relation is prefilled from the current user unless it is Default, which save
        // rejects.
        if (user != null && user.getRelation() != Relation.Default) {
            relation = user.getRelation();
            mTvRelation.setText(Relation.getRelation(this, relation));
        }
        if (baby != null) {
            mEtName.setText(baby.getName());
            // Both buttons are set explicitly so exactly one matches the stored sex.
            mRbBoy.setChecked(baby.getSex());
            mRbGirl.setChecked(!baby.getSex());
            if (baby.getBirthday() > 0) {
                // The birthday is kept as a Date for the picker and for save; a stored value of 0
                // or less leaves it null, so save asks for one.
                birthday = new Date(baby.getBirthday());
                mTvBirthday.setText(DateUtils.formatDate(baby.getBirthday()));
            }
            // The existing picture address is kept, so save sends it again unless a new upload
            // replaces it.
            headPic = baby.getHeadPic();
            MainApplication.getInstance().getImageLoader().displayImage(headPic, mIvHead,
                    AppConfig.buildBabyOptions());
        }
    }

    @Override
    public void initListeners() {
        relationPopup.setOnOptionsSelectListener(new OptionsPickerPopup.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                relation = Relation.getRelation(options1);
                mTvRelation.setText(Relation.getRelation(BabyInfoEditActivity.this, relation));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_edit_iv_head:
                // pickPicture starts the picker for result on this activity, so the image comes
                // back to this class's onActivityResult.
                UserInfoEditActivity.pickPicture(this);
                break;
            case R.id.baby_edit_tv_birthday:
                showDateDialog();
                break;
            case R.id.baby_edit_tv_relation:
                // Shows the relation picker anchored to the bottom of the window.
                relationPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.baby_edit_bt_save:
                save();
                break;
            default:
                break;
        }
    }

    private void showDateDialog() {
        // The dialog opens on the current birthday, or on today when none is set.
        Calendar calendar = Calendar.getInstance();
        if (birthday != null) {
            calendar.setTime(birthday);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so the birthday is midnight of the picked day in
                // the default time zone instead of keeping the current time of day.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                birthday = picked.getTime();
                mTvBirthday.setText(DateUtils.formatDate(birthday.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after today cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void save() {
        // Trimming makes a name of only spaces count as empty.
        String name = mEtName.getText().toString().trim();
        // Checks run in this order and only the first failure is shown.
        if (StringUtils.isEmpty(name)) {
            DialogHelper.showToast(this, R.string.baby_edit_name_empty);
        } else if (birthday == null) {
            DialogHelper.showToast(this, R.string.baby_edit_birthday_empty);
        } else if (relation == null || relation == Relation.Default) {
            DialogHelper.showToast(this, R.string.setting_user_not_relation);
        } else {
            // onMessage dismisses this dialog when the reply arrives.
            DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
            // Id 0 asks the server for a new baby. The sex code 1 is a boy (BabyEntity.getSex).
            RequestHelper.updateBabyInfo(this, baby != null ? baby.getId() : 0, mRbBoy.isChecked() ? 1 : 0,
                    birthday, name, headPic, relation.getInfo());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored.
        if (requestCode == UserInfoEditActivity.PICK_PICTURE && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            String path = UserInfoEditActivity.saveHeadPicture(this, data.getData());
            if (path == null) {
                DialogHelper.showToast(this, R.string.user_edit_picture_fail);
                return;
            }
            // The loading dialog stays up until the upload reply (101) reaches onMessage.
            DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
            RequestHelper.uploadPicture(this, path);
        }
    }

    @Override
    public void onMessage(TaskMessage msg, Object... params) {
        // Every reply dismisses the dialog first, failures included.
        DialogHelper.dismissLoadingDialog();
        if (msg.resultCode != TaskMessage.SUCCESS) {
            // Shows the server's error text, or a generic network error when it is empty.
            DialogHelper.showToast(this, StringUtils.isEmpty(msg.errorMsg) ? getString(R.string.net_error) : msg.errorMsg);
            return;
        }
        switch (msg.taskId) {
            case 101:
                SimpleResultEntity upload = (SimpleResultEntity) msg.result;
                // A missing or not-ok upload result keeps the previous picture.
                if (upload == null || !upload.isResultOk()) {
                    DialogHelper.showToast(this, R.string.user_edit_picture_fail);
                    return;
                }
                // The reply's message is the address of the uploaded picture. A baby that exists
                // gets it at once (7 with flag false); a new one sends it on save.
                headPic = upload.getMessage();
                MainApplication.getInstance().getImageLoader().displayImage(headPic, mIvHead,
                        AppConfig.buildBabyOptions());
                // For a new baby nothing is sent yet; headPic goes out with the next save.
                if (baby != null) {
                    DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
                    RequestHelper.updateBabyHead(this, headPic, baby.getId(), baby.getName());
                }
                break;
            case 7:
                LoginEntity saved = (LoginEntity) msg.result;
                // A 7 reply is only usable when it carries a user.
                if (saved == null || saved.getUser() == null) {
                    DialogHelper.showToast(this, StringUtils.isEmpty(msg.errorMsg) ? getString(R.string.baby_edit_fail) : msg.errorMsg);
                    return;
                }
                // The request's "flag" param separates the picture-only call from a full save.
                if (!msg.params.getBoolean("flag")) {
                    // Head picture only.
                    baby.setHeadPic(headPic);
                    baby.setHeadPicMid(headPic);
                    baby.setHeadPicLit(headPic);
                    MainApplication.getInstance().getBabyDao().insert(baby);
                    // Lets BabyInfoActivity redraw; this screen stays open after a picture-only
                    // change.
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, baby));
                    return;
                }
                // The reply is the user, now with the baby's id; the baby itself is fetched (8).
                UserInfoEntity user = saved.getUser();
                MainApplication.getInstance().saveUserInfo(user);
                // Stores the baby id returned with the user so later lookups find the baby.
                PrefsUtils.putInt(this, "baby_id", user.getBabyId());
                MainApplication.getInstance().cancelTasks();
                DialogHelper.showLoadingDialog(this, getString(R.string.request_data_loading));
                // The reply comes back as task 8.
                RequestHelper.getBabyDetail(this, null);
                break;
            case 8:
                BabyEntity newBaby = (BabyEntity) msg.result;
                // A missing baby or id 0 stores nothing, but the saved toast and finish below
                // still happen.
                if (newBaby != null && newBaby.getId() != 0) {
                    MainApplication.getInstance().getBabyDao().insert(newBaby);
                    PrefsUtils.putInt(this, "baby_id", newBaby.getId());
                    MainApplication.getInstance().cancelTasks();
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, newBaby));
                }
                DialogHelper.showToast(this, R.string.user_edit_saved);
                finish();
                break;
            default:
                break;
        }
    }
}
