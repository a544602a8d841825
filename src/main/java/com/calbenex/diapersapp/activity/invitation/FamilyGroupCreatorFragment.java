/*
 * Page 0 of FamilyGroupJoinActivity, shown to the user who is the baby's host. It inflates the
 * creator layout and hides the delete button when initData runs. It starts no requests, and
 * onMessage does nothing with replies.
 */
package com.calbenex.diapersapp.activity.invitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TaskMessage;

/**
 * 加入已有家庭-创建者模式
 * 
 */
public class FamilyGroupCreatorFragment extends BaseFragment {

	@ViewInject(id = R.id.family_group_bt_delete, click = true)
	private Button mBtDelete;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_family_group_creator, null);
	}

	@Override
	protected void initView(View view) {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initData() {
		// The button is still registered for clicks but stays GONE, so it cannot be tapped.
		mBtDelete.setVisibility(View.GONE);
	}

	@Override
	public void onMessage(TaskMessage msg, Object... args) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_group_bt_delete:

			break;
		}
	}

}
