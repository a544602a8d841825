/*
 * Offers two ways to add a baby: one button opens the baby editor to create a new baby, the other
 * opens the invitation screen to join an existing one by code. Both buttons are declared with
 * click = true, and onClick tells them apart by view id.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.setting.BabyInfoEditActivity;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.annotation.ViewInject;

/**
 * 添加宝宝：新建宝宝资料，或输入邀请码加入宝宝的家庭
 */
public class BabyAddActivity extends BaseActivity {

    @ViewInject(id = R.id.baby_add_bt_add, click = true)
    private Button mBtAdd;
    @ViewInject(id = R.id.baby_add_bt_code, click = true)
    private Button mBtCode;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_baby_add);
    }

    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The same title string is the one the baby editor uses when it creates a new baby.
            actionBar.setTitle(R.string.stat_baby_add);
        }
    }

    /**
     * The chosen screen takes this one's place, so finishing it there returns to the caller.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_add_bt_add:
                openActivity(BabyInfoEditActivity.class);
                finish();
                break;
            case R.id.baby_add_bt_code:
                openActivity(BabyInvitationActivity.class);
                finish();
                break;
            default:
                break;
        }
    }
}
