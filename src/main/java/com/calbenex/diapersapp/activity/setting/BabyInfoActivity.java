/*
 * Shows the current baby read-only, looking it up by the id stored in preferences under "baby_id".
 * The edit button appears only when the signed-in user's id equals the baby's host id.
 * UPDATE_BABY_INFO refresh events either redraw the screen with the new baby or close it when the
 * event carries no valid baby.
 */
package com.calbenex.diapersapp.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.CircleImageView;

/**
 * 宝宝信息（只读）；宝宝的创建者可由此进入编辑
 */
public class BabyInfoActivity extends BaseActivity {

    @ViewInject(id = R.id.baby_info_iv_head)
    private CircleImageView mIvHead;
    @ViewInject(id = R.id.baby_info_tv_name)
    private TextView mTvName;
    @ViewInject(id = R.id.baby_info_tv_sex)
    private TextView mTvSex;
    @ViewInject(id = R.id.baby_info_tv_birthday)
    private TextView mTvBirthday;
    @ViewInject(id = R.id.baby_info_tv_relation)
    private TextView mTvRelation;
    @ViewInject(id = R.id.baby_info_tv_code)
    private TextView mTvCode;
    @ViewInject(id = R.id.baby_info_bt_edit, click = true)
    private Button mBtEdit;

    private BabyEntity baby;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_baby_info);
    }

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.baby_info_title);
        }
        // The id defaults to 0 when nothing is stored; showBaby leaves the views empty if no baby
        // comes back.
        baby = MainApplication.getInstance().getBaby(PrefsUtils.getInt(this, "baby_id", 0));
        showBaby();
    }

    private void showBaby() {
        if (baby == null) {
            return;
        }
        MainApplication.getInstance().getImageLoader().displayImage(baby.getHeadPic(), mIvHead,
                AppConfig.buildBabyOptions());
        mTvName.setText(baby.getName());
        // true shows boy, which matches the editor sending 1 for a checked boy button.
        mTvSex.setText(baby.getSex() ? R.string.baby_info_boy : R.string.baby_info_girl);
        // A birthday of 0 or less counts as unset and shows blank.
        mTvBirthday.setText(baby.getBirthday() > 0 ? DateUtils.formatDate(baby.getBirthday()) : "");
        mTvCode.setText(baby.getInviteCode());
        UserInfoEntity user = MainApplication.getInstance().getCurrentUser();
        // Without a current user the relation text is left as it is, and the edit button below is
        // hidden.
        if (user != null) {
            mTvRelation.setText(user.getRelation(this));
        }
        // Only the baby's creator may edit it.
        mBtEdit.setVisibility(user != null && user.getId() == baby.getHostId() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.baby_info_bt_edit) {
            // The editor reads the same "baby_id" preference, so no extras are passed.
            openActivity(BabyInfoEditActivity.class);
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // Other refresh types are ignored.
        if (event != null && event.type == RefreshEvent.Type.UPDATE_BABY_INFO) {
            BabyEntity info = (BabyEntity) event.data;
            if (info == null || info.getId() <= 0) {
                // The baby is gone (family left or dropped).
                finish();
                return;
            }
            // Replacing the field means later events and the creator check use the new data.
            baby = info;
            showBaby();
        }
    }
}
